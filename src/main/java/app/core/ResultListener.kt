/*
 * Base listener with empty handlers, so subclasses override only the outcomes they need.
 */
package app.core

import ResultCallback

open class ResultListener<T> : ResultCallback<T> {
    override fun onSuccess(result: T) {}

    override fun onFailure(errorBody: ErrorResponse) {}

    override fun onFailureMessage(message: String) {}
}
