package account

import app.core.ErrorResponse
import app.core.ResultListener
import api.model.SsoGetCodeResponse
import app.util.ToastUtils
import java.util.Date
import ventures.aag.metaonesdk.R

/**
* The resend callback is invoked when the backend responds to
* our request for a new verification code.
* The purpose of the callback is to restart the countdown that locks
* the resend button, and to reset the submit button.
* Upon failure, this callback finishes the activity.
**/

internal class ResendCallback(
    private val fragment: TwoFactorFragment
) : ResultListener<SsoGetCodeResponse>() {

    /**
     * This runs when a new code was sent. It replaces the countdown and re-enables submitting.
     */
    override fun onSuccess(result: SsoGetCodeResponse) {
        // Stop the running countdown now that a new code was sent.
        fragment.cancelTimer()
        
        // Reset the timer counter text to be black again.
        fragment.counterText.setTextColor(
            ToastUtils.Notifications.resolveThemeAttribute(
                R.attr.black,
                fragment.requireContext().theme
            )
        )
        
        // Compute the remaining time and restart the countdown.
        fragment.remainingMillis = fragment.remainingUntil(Date(result.expireAt))
        // startTimer disables the counter text again and builds a new countdown from
        // remainingMillis.
        fragment.startTimer()

        // Restore the submit button.
        fragment.resetSubmitButton()
    }

    override fun onFailure(errorBody: ErrorResponse) {
        // Show the error and leave the activity.
        ToastUtils.showToast(fragment.requireContext(), errorBody.error)
        // A failed resend ends the whole activity, while a failed verify only restores the submit
        // button.
        fragment.finishActivity()
    }
}
