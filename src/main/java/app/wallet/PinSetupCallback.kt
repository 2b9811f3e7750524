/*
 * Second step of the PIN setup chain from AuthWalletManager.setupPin. Once the PIN is set, it runs
 * syncWallets and then fetchWallets in a coroutine, and passes the wallet list to walletsCallback.
 * A PIN setup error goes straight to walletsCallback.
 */
package app.wallet

import com.cybavo.wallet.service.api.Callback
import com.cybavo.wallet.service.auth.results.SetupPinCodeResult
import com.cybavo.wallet.service.wallet.results.GetWalletsResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PinSetupCallback(
    private val walletsCallback: Callback<GetWalletsResult>,
    private val host: AuthWalletManager,
    private val pinSecret: String) : Callback<SetupPinCodeResult> {

    override fun onError(error: Throwable) {
        walletsCallback.onError(error)
    }

    override fun onResult(result: SetupPinCodeResult) {
        // A new scope on the main dispatcher lets the two suspending calls run in order;
        // fetchWallets switches to the default dispatcher itself.
        CoroutineScope(Dispatchers.Main).launch {
            host.syncWallets()
            val walletsResult = host.fetchWallets()
            walletsCallback.onResult(walletsResult)
        }
    }
}
