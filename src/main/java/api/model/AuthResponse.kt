/*
 * Authentication token result; each token may be null, expireAt may not.
 */
package api.model

data class AuthResponse(
    val accessToken: String?,
    val expireAt: Long,
    val idToken: String?,
    val refreshToken: String?
)
