package com.cybavo.wallet.service.wallet.results;

import com.cybavo.wallet.service.wallet.Wallet;

/**
 * Stand-in for the outside wallet service SDK, which no reachable registry serves: a small working
 * replacement that keeps its state in memory.
 */
public final class GetWalletsResult {
    private final Wallet[] wallets;

    public GetWalletsResult(Wallet[] wallets) {
        this.wallets = wallets;
    }

    public Wallet[] getWallets() {
        return wallets;
    }
}
