/*
 * Profile lookup result with terms and privacy acknowledgement flags; profile is untyped.
 */
package api.model

data class GetProfileResponse(
    val profile: Any?,
    val ackTnC: Boolean,
    val ackPrivacy: Boolean
)
