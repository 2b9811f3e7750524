package app.storage

import app.core.ErrorResponse
import com.cybavo.wallet.service.auth.results.GetRestoreQuestionsResult

/**
 * Event data for restore questions operation.
 *
 * @property response Security questions if successful
 * @property error Error details if operation failed
 */
data class PostRestoreQuestionsEvent(
        val response: GetRestoreQuestionsResult?,
        val error: ErrorResponse?
)
