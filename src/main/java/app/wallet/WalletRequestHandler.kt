/*
 * Decodes a signing action whose JSON carries a type and runs the matching wallet operation:
 * wallet creation, currency transaction, message signing or backup-challenge setup. Each operation
 * parses the same actionData again into its own request class. It then calls AuthWalletManager
 * with the request's pinSecret, sends the outcome to the web layer through WebEvents and reports
 * to the request's callback. Exceptions inside an operation become onFailure with the exception
 * message, and SDK errors reach that same callback through the callback adapters.
 */
package app.wallet

import android.widget.Toast
import app.core.ErrorResponse
import app.request.CurrencyTransactionSignData
import app.request.SetUpBackupChallengeSignData
import app.request.SignActionRequest
import app.request.SignMessageData
import app.request.SigningData
import app.request.SigningOperations
import app.request.WalletCreateSign
import app.storage.WebEvents
import com.cybavo.wallet.service.wallet.results.CreateTransactionResult
import com.cybavo.wallet.service.wallet.results.CreateWalletResult
import com.cybavo.wallet.service.wallet.results.GetWalletsResult
import com.cybavo.wallet.service.wallet.results.SignMessageResult
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ventures.aag.metaonesdk.M1Application

class WalletRequestHandler {

    /**
     * One Gson instance is reused for every parse in this handler.
     */
    val gson = Gson()

    fun <T> parseJson(data: String?, cls: Class<T>?): T = gson.fromJson(data, cls)

    suspend fun handleRequest(actionRequest: SignActionRequest) {
        val data = actionRequest.actionData
        // This parse is outside any try, so malformed JSON here throws to the caller of
        // handleRequest instead of reaching the callback.
        val signData = parseJson<SigningData>(data, SigningData::class.java)
        val signingOperation = signData.type

        // An action that matches no known operation is reported to the callback as a failure.
        return when (signingOperation) {
            // Only codes 3, 4, 1 and 5 are routed, and the type string must equal the name
            // SigningOperations returns for that code.
            SigningOperations.operationName(3) -> {
                createWallet(actionRequest)
            }
            SigningOperations.operationName(4) -> {
                createTransaction(actionRequest)
            }
            SigningOperations.operationName(1) -> {
                signMessage(actionRequest)
            }
            SigningOperations.operationName(5) -> {
                setupBackupChallenge(actionRequest)
            }
            else -> {
                actionRequest.callback?.onFailure(ErrorResponse.ErrorParser.fromMessage(null))
                return
            }
        }
    }

    suspend fun createWallet(actionRequest: SignActionRequest) {
        val callback = actionRequest.callback
        try {
            // Inside run, the parsed WalletCreateSign is this, so it is passed as the request
            // body.
            parseJson(actionRequest.actionData, WalletCreateSign::class.java).run {
                val createdWallet: CreateWalletResult? =
                    AuthWalletManager().createWallet(actionRequest.pinSecret, this)
                // The list is fetched only after createWallet has returned, and SDK errors during
                // the fetch reach the same callback through GetWalletsCallback.
                val response: GetWalletsResult? =
                    AuthWalletManager().fetchWallets(GetWalletsCallback(callback))
                // Success needs both a created wallet and a wallet list; if either is null, the
                // callback gets a failure parsed from a null message.
                if (response != null && createdWallet != null) {
                    WebEvents.sendWalletCreated(createdWallet.walletId.toString(), response.wallets)
                    callback?.onSuccess(true)
                } else {
                    callback?.onFailure(ErrorResponse.ErrorParser.fromMessage(null))
                }
            }
        } catch (e: Exception) {
            // This also catches Gson parse errors on actionData, as well as exceptions thrown by
            // the wallet calls.
            callback?.onFailure(ErrorResponse.ErrorParser.fromMessage(e.message))
        }

    }

    suspend fun createTransaction(actionRequest: SignActionRequest) {
        val callback = actionRequest.callback
        try {
            parseJson(actionRequest.actionData, CurrencyTransactionSignData::class.java)
                .run {
                    // The outcome reaches the web layer through the transaction event.
                    val transaction: CreateTransactionResult? =
                        AuthWalletManager().createTransaction(actionRequest.pinSecret, this)
                    // A null transaction reports nothing to the callback, neither success nor
                    // failure.
                    if (transaction != null) {
                        WebEvents.sendCurrencyTransaction(transaction, this)
                        callback?.onSuccess(true)
                    }
                }
        } catch (e: Exception) {
            callback?.onFailure(ErrorResponse.ErrorParser.fromMessage(e.message))
        }
    }

    suspend fun signMessage(actionRequest: SignActionRequest) {
        val callback = actionRequest.callback
        try {
             parseJson(actionRequest.actionData, SignMessageData::class.java)
                .run {
                    val signedResult: SignMessageResult? =
                        AuthWalletManager().signMessage(actionRequest.pinSecret, this)
                    // As in createTransaction, a null result leaves the callback uncalled.
                    if (signedResult != null) {
                        // The result is shown to the user, and a null activity is handed to Toast
                        // as is.
                        Toast.makeText(
                            M1Application.currentActivity,
                            "Message signed - " + signedResult.signedMessage,
                            Toast.LENGTH_LONG
                        ).show()
                        // Leave the signing screen once the message is signed
                        M1Application.currentActivity?.onBackPressed()
                        // Success is reported only after the toast and the back navigation.
                        callback?.onSuccess(true)
                    }
                }
        } catch (e: Exception) {
            callback?.onFailure(ErrorResponse.ErrorParser.fromMessage(e.message))
        }
    }

    suspend fun setupBackupChallenge(actionRequest: SignActionRequest) {
        val callback = actionRequest.callback
        try {
            parseJson(actionRequest.actionData, SetUpBackupChallengeSignData::class.java)
                .run {
                    // Inside run, data resolves on the parsed request, because run makes that
                    // request the receiver.
                    val setUpBackupChallenge =
                        AuthWalletManager().setupBackupChallenge(actionRequest.pinSecret, data, SetupBackupCallback(callback))
                    // The user-state lookup runs on Dispatchers.Default, and withContext suspends
                    // until it returns, so it starts only after the backup call has returned.
                    val userData = withContext(Dispatchers.Default) {
                        GetUserStateLambda(GetUserStateCallback(callback))()
                    }
                    // Both the challenge and the user state must be non-null before anything is
                    // sent to the web layer.
                    if (setUpBackupChallenge != null && userData != null) {
                        WebEvents.sendBackupChallenge(setUpBackupChallenge, userData.userState)
                        callback?.onSuccess(true)
                    } else {
                        callback?.onFailure(ErrorResponse.ErrorParser.fromMessage(null))
                    }
                }
        } catch (e: Exception) {
            callback?.onFailure(ErrorResponse.ErrorParser.fromMessage(e.message))
        }
    }

}
