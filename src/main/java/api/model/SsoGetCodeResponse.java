/*
 * Holds the single value returned by SsoApi.requestCode, with value equality over that field.
 */
package api.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The expiry of the new code, in epoch milliseconds.
 */
public final class SsoGetCodeResponse {
    /**
     * Equality, hashing and the string form all derive from this one field, so two responses with
     * the same expiry compare equal.
     */
    private long expireAt;

    public long getExpireAt() {
        return expireAt;
    }

    @Override
    @NotNull
    public String toString() {
        return "SSOGetCodeResponse(expireAt=" + expireAt + ')';
    }

    @Override
    public int hashCode() {
        return Long.hashCode(expireAt);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) return true;
        if (!(other instanceof SsoGetCodeResponse)) return false;
        return expireAt == ((SsoGetCodeResponse) other).expireAt;
    }

}
