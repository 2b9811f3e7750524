/*
 * Receives an asynchronous result, or a failure as either a structured error or plain text.
 */
import app.core.ErrorResponse;

import org.jetbrains.annotations.NotNull;

public interface ResultCallback<T> {
    void onSuccess(T result);

    void onFailure(@NotNull ErrorResponse error);

    void onFailureMessage(@NotNull String error);
}
