package app.storage

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.provider.Settings
import android.webkit.JavascriptInterface
import app.core.ErrorResponse
import app.locale.LocaleHelper
import app.request.ResetSignatureSignData
import app.request.SigningData
import app.request.SigningOperations
import app.request.WebViewSessionData
import app.util.AesCipher
import app.util.Clock
import app.util.ToastUtils.Notifications
import app.wallet.AuthWalletManager
import app.wallet.WalletRequestHandler
import com.cybavo.wallet.service.api.Callback
import com.cybavo.wallet.service.auth.results.GetRestoreQuestionsResult
import com.google.gson.Gson
import ventures.aag.metaonesdk.M1Application
import ventures.aag.metaonesdk.R
import ventures.aag.metaonesdk.activities.ConfirmTransactionActivity
import ventures.aag.metaonesdk.activities.SignMessageActivity
import GlobalMessageData
import MessageToast
import SecureSessionStore

/**
 * Native methods exposed to JavaScript.
 * This class provides communication bridge between web and Android native code.
 */
class WebBridge {

    private val gson = Gson()

    /**
     * Launches on whichever activity is current; if none is current, the intent is dropped without
     * error and nothing starts.
     */
    fun startActivityWithData(intent: Intent, data: String?) {
        val activity = M1Application.currentActivity

        activity?.let { act ->
            val bundle = Bundle()

            // A null payload adds no extra, so a receiver reading SIGNING_ACTION_DATA gets null
            // rather than an empty string.
            data?.let { actionData ->
                bundle.putString("SIGNING_ACTION_DATA", actionData)
            }

            intent.putExtras(bundle)
            act.startActivity(intent)
            act.overridePendingTransition(R.anim.slide_up, R.anim.slide_none)
        }
    }

    /**
     * Sets a global message/toast to be displayed.
     *
     * @param message The message object as JSON string
     */
    @JavascriptInterface
    fun setGlobalMessage(message: String) {
        // Every bridge method is callable by any page loaded in the WebView, so each one checks
        // the origin first and does nothing for other hosts.
        if (!WebEvents.isTrustedOrigin()) return

        // A malformed JSON string makes Gson throw here, and the exception propagates back across
        // the JavaScript bridge.
        val parsedMessage = gson.fromJson(message, GlobalMessageData::class.java)

        MessageToast.Toaster.show(parsedMessage)
    }

    /**
     * Creates a signing operation (transaction or message).
     *
     * @param message The signing data as JSON string
     */
    @JavascriptInterface
    fun createSigning(message: String) {
        // The origin check must come before parsing so untrusted pages cannot reach signing
        // screens.
        if (!WebEvents.isTrustedOrigin()) return

        val activity = M1Application.currentActivity

        activity?.let {
            // Parse only to get operation name
            val metaSignData = gson.fromJson(message, SigningData::class.java)

            // Route to appropriate activity based on operation type
            // (1: message signing, 2: signature reset)
            when (metaSignData.type) {
                SigningOperations.operationName(1) -> {
                    startActivityWithData(Intent(activity, SignMessageActivity::class.java), message)
                }
                SigningOperations.operationName(2) -> {
                    // The parse result is not used afterwards, but a payload that fails to parse
                    // as reset data throws here and stops the flow before the user state is
                    // fetched.
                    WalletRequestHandler().parseJson(message, ResetSignatureSignData::class.java)
                    val authWalletManager = AuthWalletManager()

                    // The raw message string is handed on unchanged so the reset screen receives
                    // the same payload the web sent.
                    authWalletManager.checkChallenges(VerifyRestoreCallback(this, message))
                }
                else -> {
                    // All other operations go to transaction confirmation activity
                    startActivityWithData(Intent(activity, ConfirmTransactionActivity::class.java), message)
                }
            }
        }
    }

    /**
     * Initializes the web session with encrypted authentication data.
     *
     * @param encryptionKey Encryption key used for encrypting session data
     * @return Encrypted session data, or an empty string
     */
    @JavascriptInterface
    fun initSession(encryptionKey: String): String {
        if (!WebEvents.isTrustedOrigin()) return ""
        // Auth status 2 makes this return an empty string with no session data, and unlike the
        // expiry branch it does not close the screen.
        if (SecureSessionStore.getAuthStatus() == 2) return ""

        // A missing expiry becomes 0, which always counts as expired below and closes the screen.
        val expiresAt = SecureSessionStore.getExpiresAt() ?: 0L
        val timeSkew = 10

        // The 10-second skew treats a token expiring within 10 seconds as already expired; for
        // example, with now = 1000, expiresAt = 1009 closes the screen but 1010 passes.
        if (expiresAt < (Clock.nowSeconds() + timeSkew)) {
            exit()
            return ""
        }

        // The expiry is read again from the store, so it is serialized as a string, or null if
        // unset.
        val sessionData = WebViewSessionData(
                SecureSessionStore.getAccessToken(),
                SecureSessionStore.getExpiresAt()?.toString(),
                SecureSessionStore.getUserState(),
                SecureSessionStore.getUserProfile(),
                Settings.Secure.getString(
                        M1Application.currentActivity?.applicationContext?.contentResolver,
                        Settings.Secure.ANDROID_ID
                )
        )
        val sessionDataJson = gson.toJson(sessionData)

        // The caller supplies the key, so only that caller can decrypt the returned payload.
        return AesCipher.encrypt(sessionDataJson, encryptionKey)
    }

    /**
     * Gets the application configuration.
     *
     * @return Application configuration as JSON string
     */
    @JavascriptInterface
    fun getConfig(): String {
        if (!WebEvents.isTrustedOrigin()) return ""

        return gson.toJson(SecureSessionStore.getAppConfig())
    }

    /**
     * Gets safe area insets for the device.
     *
     * @return EdgeInsets as JSON string
     */
    @JavascriptInterface
    fun getSafeAreaInsets(): String {
        // Insets are fixed values picked by orientation: 0 in portrait or with no activity, 20 in
        // landscape.
        if (!WebEvents.isTrustedOrigin()) return ""

        // Default safe area insets
        var safeAreaInsets = EdgeInsets(0)
        val activity = M1Application.currentActivity

        // Wider insets in landscape orientation
        if (activity != null && activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            safeAreaInsets = EdgeInsets(20)
        }

        return NativeUtils.toJsonString(safeAreaInsets)
    }

    /**
     * Fetches restore questions for the user.
     * Sends callback to web when complete.
     */
    @JavascriptInterface
    fun getRestoreQuestions() {
        if (!WebEvents.isTrustedOrigin()) return

        val authWalletManager = AuthWalletManager()

        authWalletManager.fetchRestoreQuestions(RestoreQuestionsCallback())
    }

    /**
     * Both paths go to the same web event; exactly one of result and error is non-null.
     */
    class RestoreQuestionsCallback : Callback<GetRestoreQuestionsResult> {
        override fun onError(error: Throwable) {
            // toString() turns a null message into the text "null" instead of passing null on.
            val errorResponse = ErrorResponse.ErrorParser.fromMessage(error.message.toString())

            WebEvents.sendRestoreQuestions(null, errorResponse)
        }

        override fun onResult(result: GetRestoreQuestionsResult) {
            WebEvents.sendRestoreQuestions(result, null)
        }
    }

    /**
     * Gets the current language/locale.
     *
     * @return Current language
     */
    @JavascriptInterface
    fun getCurrentLanguage(): String {
        if (!WebEvents.isTrustedOrigin()) return ""
        val lang = LocaleHelper.getLocale()
        return Notifications.localeTagForLanguage(lang.toString())
    }

    /**
     * Gets the current theme.
     *
     * @return Current theme name, "light" if no theme matches
     */
    @JavascriptInterface
    fun getCurrentTheme(): String {
        if (!WebEvents.isTrustedOrigin()) return ""
        val currentTheme = LocaleHelper.getDarkThemeResId()
        // Matches the stored style resource against the known theme options; an unknown resource
        // falls back to "light".
        val theme = Notifications.ThemeOption.values().firstOrNull { it.styleRes == currentTheme }

        return theme?.key ?: "light"
    }

    // ========================================
    // Native Utility Methods
    // ========================================

    /**
     * Copies text to the system clipboard.
     *
     * @param text The text to copy
     */
    @JavascriptInterface
    fun copyToClipboard(text: String) {
        val context = M1Application.Accessor.getContext()

        // Uses the application context so the copy still works when no activity is current.
        if (WebEvents.isTrustedOrigin() && context != null) {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("text", text)

            clipboard.setPrimaryClip(clip)
        }
    }

    /**
     * Opens the native share dialog with the given text.
     *
     * @param title The share dialog title
     * @param message The text to share
     */
    @JavascriptInterface
    fun shareText(title: String, message: String) {
        val context = M1Application.Accessor.getContext()

        if (WebEvents.isTrustedOrigin() && context != null) {
            val shareIntent = Intent(Intent.ACTION_SEND)

            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title)
            shareIntent.putExtra(Intent.EXTRA_TEXT, message)

            val chooser = Intent.createChooser(shareIntent, title)
            // The chooser is launched through the current activity, so sharing does nothing when
            // no activity is current.
            startActivityWithData(chooser, null)
        }
    }

    /**
     * Closes the current activity and returns to previous screen.
     */
    @JavascriptInterface
    fun exit() {
        if (!WebEvents.isTrustedOrigin()) return
        // The activity is looked up again after finish(), so the transition applies to whatever is
        // current at that moment.
        M1Application.currentActivity?.finish()
        M1Application.currentActivity?.overridePendingTransition(
                R.anim.slide_in_left,
                R.anim.slide_out_right
        )
    }
}
