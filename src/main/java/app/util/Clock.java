/*
 * Gives the current wall-clock time in whole epoch seconds, truncating milliseconds.
 */
package app.util;

public final class Clock {

    public static long nowSeconds() {
        return System.currentTimeMillis() / 1000L;
    }
}
