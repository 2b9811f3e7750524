package account

import api.model.AuthResponse
import app.core.ErrorResponse
import app.core.ResultListener
import app.util.ToastUtils

/**
* The verify callback is invoked when the user submits their
* two-factor code.
* The purpose of this callback is to, upon failure, show the error
* and restore the submit button.
* Upon success, we do nothing more than finish the activity.
**/

internal class VerifyCallback 
(private val fragment: TwoFactorFragment) : ResultListener<AuthResponse>() {

    // Only success closes the screen. Both failure paths keep it open for another attempt.
    override fun onSuccess(result: AuthResponse) {
        // The code was accepted, leave the activity.
        fragment.finishActivity()
    }
    
    override fun onFailure(errorBody: ErrorResponse) {
        ToastUtils.showToast(fragment.requireContext(), errorBody.error)
        // This hides the spinner and restores the label so the user can retry with the same
        // screen.
        fragment.resetSubmitButton()
    }

    // A failure that has only a message text is handled the same way as one with an error body.
    override fun onFailureMessage(message: String) {
        ToastUtils.showToast(fragment.requireContext(), message)
        fragment.resetSubmitButton()
    }
}
