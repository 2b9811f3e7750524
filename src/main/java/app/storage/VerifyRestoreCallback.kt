/*
 * Handles the outcome of the security-answer check that WebBridge.createSigning starts for a
 * signature reset. On failure it shows the parsed error and tells the web page the answers were
 * not verified; on success it reports them verified and opens ResetSignatureActivity with the
 * original request JSON.
 */
package app.storage

import android.content.Intent
import app.core.ErrorResponse
import com.cybavo.wallet.service.api.Callback
import com.cybavo.wallet.service.auth.results.VerifyRestoreQuestionsResult
import app.util.ToastUtils.Notifications
import ventures.aag.metaonesdk.M1Application
import ventures.aag.metaonesdk.activities.ResetSignatureActivity

class VerifyRestoreCallback(val webBridge: WebBridge, val data: String) : Callback<VerifyRestoreQuestionsResult> {

    override fun onError(error: Throwable) {
        val errorResponse = ErrorResponse.ErrorParser.fromMessage(error.message)

        Notifications.showError(errorResponse.error)
        WebEvents.sendResetSignature(false, false, errorResponse)
    }

    /**
     * Handles successful answer verification.
     * Reports the verification to web and launches signature reset activity.
     */
    override fun onResult(result: VerifyRestoreQuestionsResult?) {
        // The response flag stays false here, so the web page learns only that the answers passed,
        // not that the reset is done.
        WebEvents.sendResetSignature(true, false, null)

        // Navigate to reset signature screen
        val intent = Intent(M1Application.currentActivity, ResetSignatureActivity::class.java)
        // The request JSON is passed on as the SIGNING_ACTION_DATA extra.
        webBridge.startActivityWithData(intent, data)
    }
}
