/*
 * Relays the backup challenge setup result to an optional caller callback, then resumes the
 * coroutine suspended in AuthWalletManager.setupBackupChallenge with that result. Errors are
 * passed to the caller's callback.
 */
package app.wallet

import com.cybavo.wallet.service.api.Callback
import com.cybavo.wallet.service.auth.results.SetupBackupChallengeResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class BackupChallengeCallback(
    private val callback: Callback<SetupBackupChallengeResult>?,
    private val continuation: Continuation<SetupBackupChallengeResult>)
    : Callback<SetupBackupChallengeResult> {

    override fun onError(error: Throwable) {
        callback?.onError(error)
    }

    override fun onResult(result: SetupBackupChallengeResult) {
        callback?.onResult(result)
        continuation.resume(result)
    }
}
