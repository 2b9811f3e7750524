/*
 * Reports the outcome of a transaction-signing request back to the TransactionConfirmFragment that
 * started it. Success clears the progress indicator. Each failure shows an error and then counts a
 * PIN attempt, or sends a transaction error with the fragment's signingActionData and closes the
 * screen.
 */
package account

import app.core.ErrorResponse
import app.core.ResultListener
import app.storage.WebEvents

class TransactionSignCallback(private val fragment: TransactionConfirmFragment) : ResultListener<Boolean>() {
    override fun onSuccess(result: Boolean) {
        fragment.setProgressVisible(false)
    }

    override fun onFailure(errorBody: ErrorResponse) {
        fragment.showError(errorBody.error)
        // Error code "135" counts as a failed PIN attempt; any other error aborts signing
        if (errorBody.responseCode == "135") {
            fragment.attemptCount += 1
        } else {
            WebEvents.sendCurrencyTransactionError(fragment.signingActionData, errorBody)
            fragment.onBack()
        }
    }

    /**
     * Shown only; it neither counts an attempt nor leaves the screen.
     */
    override fun onFailureMessage(message: String) {
        fragment.showError(message)
    }
}
