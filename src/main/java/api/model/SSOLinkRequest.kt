/*
 * Account link request body; realm defaults to SHARE, while token and code are required.
 */
package api.model

data class SSOLinkRequest(
    val realm: String = "SHARE",
    val token: String,
    val code: String
)
