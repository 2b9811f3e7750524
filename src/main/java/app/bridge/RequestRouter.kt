/*
 * Forwards an SSO link request and its verify callback, unchanged, to ApiCalls.sendLink.
 */
package app.bridge

import account.VerifyCallback
import api.model.SSOLinkRequest
import app.wallet.ApiCalls

internal object RequestRouter {
    
    fun route(requestData: SSOLinkRequest, callback: VerifyCallback) {
        ApiCalls.sendLink(requestData, callback)
    }
}
