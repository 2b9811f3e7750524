package com.cybavo.wallet.service.wallet;

import java.util.List;

/**
 * Stand-in for the outside wallet service SDK, which no reachable registry serves: a small working
 * replacement that keeps its state in memory. A wallet of one currency and its addresses.
 */
public final class Wallet {
    private long walletId;
    private final String currency;
    private final String tokenAddress;
    private final String name;
    private final List<String> addresses;

    public Wallet(String currency, String tokenAddress, String name, List<String> addresses) {
        this.currency = currency;
        this.tokenAddress = tokenAddress;
        this.name = name;
        this.addresses = addresses;
    }

    Wallet(long walletId, String currency, String name, List<String> addresses) {
        this(currency, null, name, addresses);
        this.walletId = walletId;
    }

    public List<String> getAddresses() {
        return addresses;
    }
}
