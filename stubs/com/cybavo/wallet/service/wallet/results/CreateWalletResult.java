package com.cybavo.wallet.service.wallet.results;

/**
 * Stand-in for the outside wallet service SDK, which no reachable registry serves: a small working
 * replacement that keeps its state in memory.
 */
public final class CreateWalletResult {
    private final long walletId;

    public CreateWalletResult(long walletId) {
        this.walletId = walletId;
    }

    public long getWalletId() {
        return walletId;
    }
}
