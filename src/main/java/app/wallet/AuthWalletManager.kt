/*
 * Wraps the Auth and Wallets service singletons, either forwarding the caller's callbacks or
 * turning the service callbacks into suspend functions through continuations. PIN setup runs as a
 * chain. setupPin hands the service a PinSetupCallback. That callback calls syncWallets and
 * fetchWallets, then passes the wallets to a WalletsSyncCallback, which posts them to the backend
 * and finally calls fetchUserState. fetchUserState saves the user state in SecureSessionStore.
 * Data from the web is read as lists and maps of untyped values and turned into strings with
 * toString.
 */
package app.wallet

import app.request.CurrencyTransactionSignData
import app.request.Network
import app.request.ResetSignatureSignData
import app.request.SignMessageData
import app.request.WalletCreateSign
import app.storage.WebBridge.RestoreQuestionsCallback
import app.storage.VerifyRestoreCallback
import app.util.ToastUtils
import com.cybavo.wallet.service.api.Callback
import com.cybavo.wallet.service.auth.Auth
import com.cybavo.wallet.service.auth.BackupChallenge
import com.cybavo.wallet.service.auth.results.GetUserStateResult
import com.cybavo.wallet.service.auth.results.SetupBackupChallengeResult
import com.cybavo.wallet.service.auth.results.SetupPinCodeResult
import com.cybavo.wallet.service.wallet.Wallet
import com.cybavo.wallet.service.wallet.Wallets
import com.cybavo.wallet.service.wallet.results.CreateTransactionResult
import com.cybavo.wallet.service.wallet.results.CreateWalletResult
import com.cybavo.wallet.service.wallet.results.GetWalletsResult
import com.cybavo.wallet.service.wallet.results.SignMessageResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AuthWalletManager {

    /**
     * Filled from Auth.getInstance() on the first read; every later read returns that stored
     * instance.
     */
    private var auth: Auth? = null
        get() {
            when (field) {
                null -> field = Auth.getInstance()
            }
            return field
        }

    /**
     * Set by getWallets on its first call.
     */
    private var wallets: Wallets? = null


    /**
     * The user state is written to SecureSessionStore before the caller's callback runs, so the
     * callback already sees the stored value; errors are forwarded without touching the store.
     */
    fun fetchUserState(callback: Callback<GetUserStateResult>?) {
        auth?.getUserState(object : Callback<GetUserStateResult> {
            override fun onError(e: Throwable?) {
                callback?.onError(e)
            }

            override fun onResult(result: GetUserStateResult?) {
                // A null result stores a null user state.
                SecureSessionStore.setUserState(result?.userState)
                callback?.onResult(result)
            }
        })
    }

    /**
     * Runs on the default dispatcher and suspends until the service answers. On success, the
     * optional callback is notified first and then the coroutine resumes with the same result. On
     * error, the callback gets the error and a toast shows its message.
     */
    suspend fun fetchWallets(callback: Callback<GetWalletsResult>? = null): GetWalletsResult =
        withContext(Dispatchers.Default) {
            suspendCoroutine {
                getWallets()?.getWallets(object : Callback<GetWalletsResult> {
                    override fun onError(error: Throwable) {
                        callback?.onError(error)
                        ToastUtils.Notifications.showError(error.message.toString())
                    }

                    override fun onResult(result: GetWalletsResult) {
                        callback?.onResult(result)
                        it.resume(result)
                    }
                })
            }
        }

    /**
     * Callbacks are nested from the inside out: the caller's Boolean callback is the innermost,
     * wrapped by WalletsSyncCallback, which is wrapped by PinSetupCallback.
     */
    fun setupPin(pinSecret: String, callback: Callback<Boolean>) {
        val walletsCallback = WalletsSyncCallback(callback, this)
        auth?.setupPinCode(pinSecret, PinSetupCallback(walletsCallback, this, pinSecret))
    }

    /**
     * Restores the PIN with the answers in data, the questions and answers the web sent.
     */
    fun checkPinChallenges(pinSecret: String, data: Any, callback: Callback<Boolean>) {
        // Success is reported as true without reading the SetupPinCodeResult.
        auth?.restorePinCode(pinSecret, backupChallenges(data), object : Callback<SetupPinCodeResult> {
            override fun onError(error: Throwable) = callback.onError(error)
            override fun onResult(result: SetupPinCodeResult) = callback.onResult(true)
        })
    }

    /**
     * Suspends until BackupChallengeCallback resumes the continuation; that class notifies the
     * caller's callback before resuming.
     */
    suspend fun setupBackupChallenge(pinSecret: String, data: Any, callback: SetupBackupCallback): SetupBackupChallengeResult =
        withContext(Dispatchers.Default) {
            suspendCoroutine {
                auth?.setupBackupChallenge(pinSecret, backupChallenges(data), BackupChallengeCallback(callback, it))
            }
        }

    fun fetchRestoreQuestions(callback: RestoreQuestionsCallback) {
        // The caller's callback goes straight to the service, so the questions reach it with no
        // processing here.
        auth?.getRestoreQuestions(callback)
    }

    fun checkChallenges(callback: VerifyRestoreCallback) {
        // callback.data is JSON; its parsed data field holds the question and answer list, and the
        // same callback then receives the verification outcome.
        val signData = WalletRequestHandler().parseJson(callback.data, ResetSignatureSignData::class.java)
        auth?.verifyRestoreQuestions(backupChallenges(signData.data), callback)
    }

    /**
     * The wallet service's failures arrive as exceptions whose message reads "(code) text".
     */
    suspend fun createWallet(pinSecret: String, sign: WalletCreateSign): CreateWalletResult =
        suspendCoroutine {
            // Throws ClassCastException if data is not a map; a missing key becomes the text
            // "null" through toString.
            val data = sign.data as Map<*, *>
            // ResultContinuation resumes this call with the created wallet, or makes it throw the
            // service's exception.
            getWallets()?.createWallet(data["currency"].toString(), data["name"].toString(), pinSecret, ResultContinuation(it))
        }

    suspend fun createTransaction(pinSecret: String, sign: CurrencyTransactionSignData): CreateTransactionResult =
        suspendCoroutine {
            val data = sign.data as Map<*, *>
            // walletId may be any Number, so a parsed 12.0 becomes 12; amount is passed as text.
            getWallets()?.createTransaction(
                (data["walletId"] as Number).toLong(), data["toAddress"].toString(), data["amount"].toString(),
                pinSecret, ResultContinuation(it)
            )
        }

    suspend fun signMessage(pinSecret: String, sign: SignMessageData): SignMessageResult =
        suspendCoroutine {
            // The message text is whatever toString gives for the object field.
            getWallets()?.signMessage(sign.externalWalletId.toLong(), sign.`object`.toString(), pinSecret, ResultContinuation(it))
        }

    /**
     * Bridges a service Callback to one suspended call: an error resumes it with that exception
     * and a result resumes it normally. Each instance wraps one continuation, so it must get only
     * one callback.
     */
    private class ResultContinuation<T>(private val continuation: Continuation<T>) : Callback<T> {
        override fun onError(error: Throwable) = continuation.resumeWithException(error)
        override fun onResult(result: T) = continuation.resume(result)
    }

    /**
     * The web sends the challenges as a list of objects with a question and an answer.
     */
    private fun backupChallenges(data: Any): Array<BackupChallenge> =
        (data as List<*>).map { it as Map<*, *>; BackupChallenge(it["question"].toString(), it["answer"].toString()) }
            .toTypedArray()

    /**
     * Called by PinSetupCallback after the PIN is set and before fetchWallets.
     */
    suspend fun syncWallets() {
        SecureSessionStore.getAppConfig()
        val networks = emptyList<Network>()
        if (networks.isNotEmpty()) {
            networks.map { networkItem ->
                Wallet(
                    networkItem.currency,
                    null,
                    "",
                    listOf(
                        SecureSessionStore.getCurrentAccount().address
                    )
                )
            }
        }
    }

    /**
     * Stores the service instance in wallets on the first call, and returns Wallets.getInstance()
     * on every call.
     */
    private fun getWallets(): Wallets? {
        when (wallets) {
            null -> wallets = Wallets.getInstance()
        }
        return Wallets.getInstance()
    }
}
