package com.cybavo.wallet.service.auth.results;

import java.util.List;

/**
 * Stand-in for the outside wallet service SDK, which no reachable registry serves: a small working
 * replacement that keeps its state in memory.
 */
public final class GetRestoreQuestionsResult {
    private final List<String> questions;

    public GetRestoreQuestionsResult(List<String> questions) {
        this.questions = questions;
    }

    public List<String> getQuestions() {
        return questions;
    }
}
