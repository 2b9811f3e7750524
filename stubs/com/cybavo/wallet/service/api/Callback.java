package com.cybavo.wallet.service.api;

/**
 * Stand-in for the outside wallet service SDK, which no reachable registry serves: a small working
 * replacement that keeps its state in memory. Receives the outcome of a wallet service call.
 */
public interface Callback<T> {
    void onResult(T result);

    void onError(Throwable error);
}
