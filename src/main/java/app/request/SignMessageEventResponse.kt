/*
 * Carries an untyped sign message result or an error; both default to null.
 */
package app.request

import app.core.ErrorResponse

data class SignMessageEventResponse(
    val response: Any? = null,
    val error: ErrorResponse? = null
)
