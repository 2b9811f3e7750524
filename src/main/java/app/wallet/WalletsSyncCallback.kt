/*
 * Last step of the PIN setup chain. It takes the wallet list from fetchWallets, posts it to the
 * app's backend through ApiClient, and on success asks AuthWalletManager to fetch the user state,
 * giving pinCallback to a UserStateCallback. A failed wallet fetch, a backend error body or a
 * failure message each reach pinCallback as an error.
 */
package app.wallet

import api.model.SyncWalletsRequest
import api.model.SyncWalletsResponse
import app.core.ApiClient
import app.core.ErrorResponse
import app.core.ResultListener
import com.cybavo.wallet.service.api.Callback
import com.cybavo.wallet.service.wallet.results.GetWalletsResult
import ApiCallback

class WalletsSyncCallback(
    private val pinCallback: Callback<Boolean>,
    private val host: AuthWalletManager) : Callback<GetWalletsResult> {

    override fun onError(error: Throwable) {
        pinCallback.onError(error)
    }

    override fun onResult(result: GetWalletsResult) {
        // The request is enqueued, so onResult returns before the backend answers.
        ApiClient.wallets.syncWallet(SyncWalletsRequest(data = result.wallets))
            .enqueue(ApiCallback(object : ResultListener<SyncWalletsResponse>() {

                override fun onFailure(errorBody: ErrorResponse) {
                    // The error field of the error body becomes the message of the Error.
                    pinCallback.onError(Error(errorBody.error))
                }

                override fun onFailureMessage(message: String) {
                    pinCallback.onError(Error(message))
                }

                override fun onSuccess(result: SyncWalletsResponse) {
                    host.fetchUserState(UserStateCallback(pinCallback))
                }
            }))
    }
}
