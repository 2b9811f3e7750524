package com.cybavo.wallet.service.auth.results;

/**
 * Stand-in for the outside wallet service SDK, which no reachable registry serves: a small working
 * replacement that keeps its state in memory. The call succeeded; it has nothing more to tell.
 */
public final class SetupPinCodeResult {
}
