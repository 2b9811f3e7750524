/*
 * Starts SSO code and account link requests asynchronously, handing each reply to a callback
 * wrapper; link replies go through AuthCallback, which stores the tokens on success.
 */
package app.wallet

import account.ResendCallback
import account.VerifyCallback
import api.model.SSOGetCodeRequest
import api.model.SSOLinkRequest
import app.core.ApiClient
import app.core.ResponseCallback
import retrofit2.Call

internal object ApiCalls {

    fun sendGetCode(requestData: SSOGetCodeRequest, callback: ResendCallback?) {
        val response = ApiClient.auth.requestCode(requestData) as Call<Any>
        // Returns at once; the outcome arrives later on the callback.
        response.enqueue(ResponseCallback(callback))
    }

    fun sendLink(requestData: SSOLinkRequest, listener: VerifyCallback?) {
        val response = ApiClient.auth.linkAccount(requestData)
        response.enqueue(AuthCallback(listener))
    }
}
