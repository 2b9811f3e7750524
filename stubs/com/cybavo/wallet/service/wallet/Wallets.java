package com.cybavo.wallet.service.wallet;

import com.cybavo.wallet.service.api.Callback;
import com.cybavo.wallet.service.auth.Auth;
import com.cybavo.wallet.service.wallet.results.CreateTransactionResult;
import com.cybavo.wallet.service.wallet.results.CreateWalletResult;
import com.cybavo.wallet.service.wallet.results.GetWalletsResult;
import com.cybavo.wallet.service.wallet.results.SignMessageResult;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the outside wallet service SDK, which no reachable registry serves: a small working
 * replacement that keeps its state in memory. Each wallet has its own random key, from which its
 * address comes and with which it signs (HMAC-SHA256); every signing call checks the PIN first.
 */
public final class Wallets {
    private static Wallets instance;
    private final Map<Long, Wallet> wallets = new LinkedHashMap<>();
    private final Map<Long, byte[]> keys = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nonce;

    public static synchronized Wallets getInstance() {
        if (instance == null) instance = new Wallets();
        return instance;
    }

    public void getWallets(Callback<GetWalletsResult> callback) {
        Wallet[] all;
        synchronized (this) {
            all = wallets.values().toArray(new Wallet[0]);
        }
        callback.onResult(new GetWalletsResult(all));
    }

    public void createWallet(String currency, String name, String pinSecret, Callback<CreateWalletResult> callback) {
        Throwable error = Auth.getInstance().checkPin(pinSecret);
        if (error != null) {
            callback.onError(error);
            return;
        }
        long walletId;
        synchronized (this) {
            walletId = wallets.size() + 1;
            byte[] key = new byte[32];
            random.nextBytes(key);
            String address = "0x" + HexFormat.of().formatHex(Auth.hash(HexFormat.of().formatHex(key))).substring(0, 40);
            keys.put(walletId, key);
            wallets.put(walletId, new Wallet(walletId, currency, name, Collections.singletonList(address)));
        }
        callback.onResult(new CreateWalletResult(walletId));
    }

    public void createTransaction(long walletId, String toAddress, String amount, String pinSecret,
                                  Callback<CreateTransactionResult> callback) {
        Throwable error = check(walletId, pinSecret);
        if (error == null && !toAddress.matches("0x[0-9a-fA-F]{40}")) error = new IllegalArgumentException("(402) Invalid address");
        if (error == null) {
            try {
                if (new BigDecimal(amount).signum() <= 0) error = new IllegalArgumentException("(403) Invalid amount");
            } catch (NumberFormatException e) {
                error = new IllegalArgumentException("(403) Invalid amount");
            }
        }
        if (error != null) {
            callback.onError(error);
            return;
        }
        String from;
        long n;
        synchronized (this) {
            from = wallets.get(walletId).getAddresses().get(0);
            n = nonce++;
        }
        String txid = "0x" + sign(walletId, from + ":" + toAddress + ":" + amount + ":" + n);
        callback.onResult(new CreateTransactionResult(txid));
    }

    public void signMessage(long walletId, String message, String pinSecret, Callback<SignMessageResult> callback) {
        Throwable error = check(walletId, pinSecret);
        if (error != null) callback.onError(error);
        else callback.onResult(new SignMessageResult("0x" + sign(walletId, message)));
    }

    private Throwable check(long walletId, String pinSecret) {
        Throwable error = Auth.getInstance().checkPin(pinSecret);
        if (error != null) return error;
        synchronized (this) {
            return wallets.containsKey(walletId) ? null : new IllegalArgumentException("(404) Wallet not found");
        }
    }

    private synchronized String sign(long walletId, String message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(keys.get(walletId), "HmacSHA256"));
            return HexFormat.of().formatHex(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
