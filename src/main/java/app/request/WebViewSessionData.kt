/*
 * Holds the session state handed to a web view: token, expiry, user state, profile, device id and
 * realm. Token and expiry default to null.
 */
package app.request

import api.model.GetProfileResponse
import com.cybavo.wallet.service.auth.UserState

data class WebViewSessionData(
    val accessToken: String? = null,
    val expireAt: String? = null,
    val userState: UserState?,
    val userProfile: GetProfileResponse?,
    val deviceId: String?,
    val realm: String?
) {
    /**
     * This five-argument form leaves out realm and always sets it to "SHARE"; pass realm to the
     * primary constructor to choose another.
     */
    constructor(
        accessToken: String?,
        expireAt: String?,
        userState: UserState?,
        userProfile: GetProfileResponse?,
        deviceId: String?
    ) : this(
        accessToken = accessToken,
        expireAt = expireAt,
        userState = userState,
        userProfile = userProfile,
        deviceId = deviceId,
        realm = "SHARE"
    )
}
