package app.storage

import app.core.ErrorResponse

/**
 * Event data for reset signature operation.
 *
 * @property verifiedSecurityAnswers Whether the security answers were verified
 * @property response Success status of the operation
 * @property error Error details if operation failed
 */
data class ResetSignatureEvent(
        val verifiedSecurityAnswers: Boolean,
        val response: Boolean,
        val error: ErrorResponse?
)
