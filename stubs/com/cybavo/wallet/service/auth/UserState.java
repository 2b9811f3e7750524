package com.cybavo.wallet.service.auth;

/**
 * Stand-in for the outside wallet service SDK, which no reachable registry serves: a small working
 * replacement that keeps its state in memory. What the service knows of the user.
 */
public final class UserState {
    private final boolean setPin;
    private final boolean setBackupChallenge;

    public UserState(boolean setPin, boolean setBackupChallenge) {
        this.setPin = setPin;
        this.setBackupChallenge = setBackupChallenge;
    }

    public boolean getSetPin() {
        return setPin;
    }
}
