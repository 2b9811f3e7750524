/*
 * Reports the outcome of a message-signing request back to the MessageSignFragment that started
 * it. Success turns off the progress indicator; each failure shows an error and then counts a PIN
 * attempt or reports the error and leaves.
 */
package account

import app.core.ErrorResponse
import app.core.ResultListener
import app.storage.WebEvents

class MessageSignCallback(private val fragment: MessageSignFragment) : ResultListener<Boolean>() {
    override fun onSuccess(result: Boolean) {
        fragment.setProgressVisible(false)
    }

    override fun onFailure(errorBody: ErrorResponse) {
        fragment.showError(errorBody.error)
        // Error code "135" counts as a failed PIN attempt; any other error aborts signing
        if (errorBody.responseCode == "135") {
            fragment.attemptCount += 1
        } else {
            WebEvents.sendMessage(errorBody)
            fragment.onBack()
        }
    }

    /**
     * A plain failure message is only shown; it neither counts an attempt nor closes the screen.
     */
    override fun onFailureMessage(message: String) {
        fragment.showError(message)
    }
}
