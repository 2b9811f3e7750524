/*
 * Turns the callback-based user state fetch into a suspend call that notifies the given callback,
 * stores the state, then resumes with the result.
 */
package app.wallet

import com.cybavo.wallet.service.api.Callback
import com.cybavo.wallet.service.auth.results.GetUserStateResult
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class GetUserStateLambda(val callback: Callback<GetUserStateResult>?) {

    suspend operator fun invoke(): GetUserStateResult? = suspendCoroutine { continuation ->

        AuthWalletManager().fetchUserState(object :  Callback<GetUserStateResult> {
            override fun onError(error: Throwable) {
                callback?.onError(error)
            }

            override fun onResult(result: GetUserStateResult?) {
                callback?.onResult(result)

                // Stored before resuming, so code after the call sees it; a null result stores
                // null.
                SecureSessionStore.setUserState(result?.userState)

                continuation.resume(result)
            }

        })
    }
}
