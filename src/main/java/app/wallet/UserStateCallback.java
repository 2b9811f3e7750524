/*
 * Adapts a user-state lookup callback into a yes/no callback: any successful result is reported to
 * the delegate as true, and errors are passed through unchanged when a delegate is present.
 */
package app.wallet;

import com.cybavo.wallet.service.api.Callback;
import com.cybavo.wallet.service.auth.results.GetUserStateResult;

import org.jetbrains.annotations.Nullable;

public final class UserStateCallback implements Callback<GetUserStateResult> {

    public final Callback<Boolean> delegate;

    public UserStateCallback(Callback<Boolean> delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onResult(GetUserStateResult result) {
        delegate.onResult(true);
    }

    @Override
    public void onError(@Nullable Throwable throwable) {
        if (delegate != null) {
            delegate.onError(throwable);
        }
    }
}
