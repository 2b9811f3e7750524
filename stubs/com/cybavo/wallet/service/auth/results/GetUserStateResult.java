package com.cybavo.wallet.service.auth.results;

import com.cybavo.wallet.service.auth.UserState;

/**
 * Stand-in for the outside wallet service SDK, which no reachable registry serves: a small working
 * replacement that keeps its state in memory.
 */
public final class GetUserStateResult {
    private final UserState userState;

    public GetUserStateResult(UserState userState) {
        this.userState = userState;
    }

    public UserState getUserState() {
        return userState;
    }
}
