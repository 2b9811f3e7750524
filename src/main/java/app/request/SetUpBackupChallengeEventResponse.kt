/*
 * Carries a backup challenge setup outcome: the wallet service result and user state, or an error.
 * All three default to null.
 */
package app.request

import app.core.ErrorResponse
import com.cybavo.wallet.service.auth.UserState
import com.cybavo.wallet.service.auth.results.SetupBackupChallengeResult

data class SetUpBackupChallengeEventResponse(
    val response: SetupBackupChallengeResult? = null,
    val userState: UserState? = null,
    val error: ErrorResponse? = null
)
