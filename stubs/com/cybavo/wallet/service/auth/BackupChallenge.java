package com.cybavo.wallet.service.auth;

/**
 * Stand-in for the outside wallet service SDK, which no reachable registry serves: a small working
 * replacement that keeps its state in memory. A security question and its answer.
 */
public final class BackupChallenge {
    public final String question;
    public final String answer;

    public BackupChallenge(String question, String answer) {
        this.question = question;
        this.answer = answer;
    }
}
