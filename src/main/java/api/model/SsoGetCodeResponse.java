package api.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Has no fields, so every instance prints expireAt=0, hashes to 0 and equals every other instance.
 */
public final class SsoGetCodeResponse {

    @Override
    @NotNull
    public String toString() {
        return "SSOGetCodeResponse(expireAt=" + 0L + ')';
    }

    @Override
    public int hashCode() {
        return Long.hashCode(0L);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) return true;
        if (!(other instanceof SsoGetCodeResponse)) return false;
        return true;
    }

}
