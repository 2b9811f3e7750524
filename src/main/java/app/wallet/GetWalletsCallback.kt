/*
 * Forwards SDK errors from a wallet-list fetch to an optional ResultListener as a parsed
 * ErrorResponse; onResult ignores its result.
 */
package app.wallet

import app.core.ErrorResponse
import app.core.ResultListener
import com.cybavo.wallet.service.api.Callback
import com.cybavo.wallet.service.wallet.results.GetWalletsResult

class GetWalletsCallback(private val listener: ResultListener<Boolean>?) :
    Callback<GetWalletsResult> {
    override fun onError(error: Throwable) {
        listener?.onFailure(ErrorResponse.ErrorParser.fromMessage(error.message.toString()))
    }

    /**
     * createWallet reads the wallet list from the return value of fetchWallets instead.
     */
    override fun onResult(result: GetWalletsResult?) {

    }

}
