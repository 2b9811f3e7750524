package app.storage

import android.webkit.WebView
import app.core.ErrorResponse
import app.request.CurrencyTransactionEventResponse
import app.request.CurrencyTransactionSignData
import app.request.SetUpBackupChallengeEventResponse
import app.request.SignMessageEventResponse
import app.request.SigningData
import app.request.SigningOperations
import app.wallet.WalletRequestHandler
import com.cybavo.wallet.service.auth.UserState
import com.cybavo.wallet.service.auth.results.GetRestoreQuestionsResult
import com.cybavo.wallet.service.auth.results.SetupBackupChallengeResult
import com.cybavo.wallet.service.wallet.Wallet
import com.cybavo.wallet.service.wallet.results.CreateTransactionResult
import com.google.gson.Gson
import java.net.URI
import ventures.aag.metaonesdk.M1Application

/**
 * WebEvents is responsible for sending messages/events from native Android to web application.
 * Uses JavaScript bridge to dispatch custom events that web code can listen to.
 */
object WebEvents {

    /**
     * Checks if the current host is the trusted host.
     *
     * @return true if the current host is the trusted host or the URL is "internal", false otherwise
     */
    fun isTrustedOrigin(): Boolean {
        // Throws if the URL is unset, so a bridge call before a page loads fails instead of
        // returning false.
        val currentUrl = M1Application.currentUrl!!
        val trustedUrl = "https://wallet-client.example/spp/wallets"
        val trustedHost = try {
            URI(trustedUrl).host?.removePrefix("www.") ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
        val currentHost = try {
            URI(currentUrl).host?.removePrefix("www.") ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }

        // The literal "internal" is accepted as a trusted URL regardless of host.
        return trustedHost == currentHost || currentUrl == "internal"
    }

    /**
     * Sends wallet creation event to web.
     *
     * @param walletId Created wallet identifier
     * @param wallets Array of all wallets
     */
    fun sendWalletCreated(walletId: String, wallets: Array<Wallet>) {
        val walletCreationData = WalletCreationData(walletId = walletId, wallets = wallets)

        val eventData = Gson().toJson(walletCreationData)
        dispatchEvent("m1SDKWalletCreate", eventData)

        val activity = M1Application.currentActivity

        // After every success event the current screen is closed with onBackPressed.
        activity?.onBackPressed()
    }

    /**
     * Sends currency transaction result event to web.
     *
     * @param response Transaction creation result from wallet service
     * @param tx Original signing request data from web
     */
    fun sendCurrencyTransaction(response: CreateTransactionResult, tx: CurrencyTransactionSignData) {
        val currencyTransactionResponse = CurrencyTransactionEventResponse(response, tx, null)
        val eventData = Gson().toJson(currencyTransactionResponse)
        dispatchEvent("m1SDKCurrencyTransaction", eventData)

        val activity = M1Application.currentActivity

        activity?.onBackPressed()
    }

    /**
     * Sends currency transaction error event to web.
     *
     * @param actionData Signing action data as JSON string
     * @param response Error to send
     */
    fun sendCurrencyTransactionError(actionData: String, response: ErrorResponse) {
        val metaSignData = WalletRequestHandler().parseJson(actionData, SigningData::class.java)

        // Check if operation is currency transaction (operation code 4)
        when (metaSignData.type) {
            // Only currency transactions produce an error event; other operations send nothing to
            // the web here.
            SigningOperations.operationName(4) -> {
                val currencyTransactionResponse = CurrencyTransactionEventResponse(null, null, response)
                val eventData = Gson().toJson(currencyTransactionResponse)

                dispatchEvent("m1SDKCurrencyTransaction", eventData)
            }
        }
    }

    /**
     * Sends message signing error event to web.
     *
     * @param response Error message to send
     */
    fun sendMessage(response: ErrorResponse) {
        val signatureResponse = SignMessageEventResponse(response)
        val eventData = Gson().toJson(signatureResponse)
        dispatchEvent("m1SDKMessage", eventData)
    }

    /**
     * Sends backup challenge result event to web.
     *
     * @param result Backup challenge result
     * @param userState Current user state after backup setup
     */
    fun sendBackupChallenge(result: SetupBackupChallengeResult?, userState: UserState?) {
        val backupChallengeResult = SetUpBackupChallengeEventResponse(result, userState)
        val eventData = Gson().toJson(backupChallengeResult)
        dispatchEvent("m1SDKSetupBackupChallenge", eventData)

        val activity = M1Application.currentActivity

        activity?.onBackPressed()
    }

    /**
     * Sends restore questions event to web.
     *
     * @param restoreQuestionsResult Security questions result or null if error
     * @param error Error response if operation failed
     */
    fun sendRestoreQuestions(restoreQuestionsResult: GetRestoreQuestionsResult?, error: ErrorResponse?) {
        val postRestoreQuestionsEvent = PostRestoreQuestionsEvent(response = restoreQuestionsResult, error = error)
        val eventData = Gson().toJson(postRestoreQuestionsEvent)
        dispatchEvent("m1SDKPostRestoreQuestions", eventData)
    }

    /**
     * Sends reset signature event to web.
     *
     * @param verifiedSecurityAnswers Whether the security answers were verified
     * @param response Success state of reset signature
     * @param error Error response if operation failed
     */
    fun sendResetSignature(verifiedSecurityAnswers: Boolean, response: Boolean, error: ErrorResponse?) {
        val resetSignatureResult = ResetSignatureEvent(verifiedSecurityAnswers = verifiedSecurityAnswers, response = response, error = error)
        val eventData = Gson().toJson(resetSignatureResult)
        dispatchEvent("m1SDKResetSignature", eventData)
    }

    /**
     * Dispatches a custom event to the web application.
     * The web app can listen for this event using window.addEventListener.
     *
     * @param eventName Name of the custom event
     * @param data JSON string of the event data
     */
    private fun dispatchEvent(eventName: String, data: String) {
        val webView = M1Application.webView
        val activity = M1Application.currentActivity
        // Encoding the JSON string a second time gives a quoted JavaScript string literal, so the
        // web gets a string in detail that it must parse, and quotes in the data cannot break the
        // script.
        val detailLiteral = Gson().toJson(data)
        val javascriptCode = "window.dispatchEvent(new CustomEvent('$eventName', { detail: $detailLiteral }))"

        // Execute JavaScript on UI thread
        if (webView != null && activity != null) {
            // evaluateJavascript must run on the UI thread; with no WebView or activity the event
            // is dropped.
            activity.runOnUiThread {
                webView.evaluateJavascript(javascriptCode, null)
            }
        }
    }
}
