/*
 * Logs SDK errors from setting up a backup challenge and forwards them to an optional
 * ResultListener as a parsed ErrorResponse; results are not handled here.
 */
package app.wallet

import android.util.Log
import app.core.ErrorResponse
import app.core.ResultListener
import com.cybavo.wallet.service.api.Callback
import com.cybavo.wallet.service.auth.results.SetupBackupChallengeResult

class SetupBackupCallback(private val listener: ResultListener<Boolean>?) :
    Callback<SetupBackupChallengeResult> {
    override fun onError(error: Throwable) {
        Log.v("ERRORS", error.message.toString())
        listener?.onFailure(ErrorResponse.ErrorParser.fromMessage(error.message.toString()))
    }

    /**
     * setupBackupChallenge uses the value returned by AuthWalletManager instead of this result.
     */
    override fun onResult(result: SetupBackupChallengeResult?) {
    }
}
