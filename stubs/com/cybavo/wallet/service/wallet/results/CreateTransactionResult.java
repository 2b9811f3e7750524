package com.cybavo.wallet.service.wallet.results;

/**
 * Stand-in for the outside wallet service SDK, which no reachable registry serves: a small working
 * replacement that keeps its state in memory.
 */
public final class CreateTransactionResult {
    private final String txid;

    public CreateTransactionResult(String txid) {
        this.txid = txid;
    }
}
