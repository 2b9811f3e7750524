/*
 * Request body carrying only the login for an SSO code request.
 */
package api.model

data class SSOGetCodeRequest(
    val login: String
)
