package com.cybavo.wallet.service.wallet.results;

/**
 * Stand-in for the outside wallet service SDK, which no reachable registry serves: a small working
 * replacement that keeps its state in memory.
 */
public final class SignMessageResult {
    private final String signedMessage;

    public SignMessageResult(String signedMessage) {
        this.signedMessage = signedMessage;
    }

    public String getSignedMessage() {
        return signedMessage;
    }
}
