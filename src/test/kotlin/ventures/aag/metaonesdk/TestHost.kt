package ventures.aag.metaonesdk

import MessageToast
import SecureSessionStore
import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import api.model.SSOLinkRequest
import app.core.ApiClient
import app.locale.LocaleHelper
import app.storage.PreferencesStore
import backend.BackendServer
import keystore.AndroidKeyStoreProvider
import android.webkit.WebView
import app.storage.WebBridge
import com.cybavo.wallet.service.api.Callback
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import ventures.aag.metaonesdk.activities.WalletActivity
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Does the host's part for the tests: the keystore the device would have, the backend stand-in
 * with the base-URL setting pointing at it, and the SDK's settings. The SDK keeps process-wide
 * objects, which live on across the tests of one JVM: the settings are written where the SDK
 * reads them, and its secure store starts empty for each test.
 */
object TestHost {
    /**
     * One server serves every test in the JVM, started on first use. Its logins live on across
     * tests, but beginLogin drops any earlier login for the same email, so a test never sees an
     * old code.
     */
    val backend: BackendServer by lazy { BackendServer.start() }

    fun start(theme: Int? = null, locale: String? = null) {
        AndroidKeyStoreProvider.register()
        val current = RuntimeEnvironment.getApplication().getSharedPreferences("M1SDK", Context.MODE_PRIVATE)
        // LocaleHelper.prefs is process-wide and can still hold the preferences of an earlier
        // test's application. It is read through its private field "prefs", so renaming that field
        // fails here at run time. When both are the same instance, the set holds it once.
        val held = PreferencesStore::class.java.getDeclaredField("prefs").apply { isAccessible = true }
            .get(LocaleHelper.prefs) as SharedPreferences
        for (prefs in setOf(current, held)) {
            // Clearing first means a theme or locale from an earlier test does not linger when
            // this call passes null. The block is Kotlin's apply on the same editor, and commit
            // writes before start returns.
            prefs.edit().clear().putString("m1_sdk_api_url", backend.baseUrl()).apply {
                theme?.let { putInt("m1_sdk_theme", it) }
                locale?.let { putString("m1_sdk_locale", it) }
            }.commit()
        }
        // Starts each test signed out, whatever token an earlier test stored.
        SecureSessionStore.securePrefs.edit().clear().commit()
        // Without this, an activity from an earlier test could satisfy a check that the new
        // activity registered itself.
        M1Application.currentActivity = null
    }

    /**
     * Signs the user in as the email screen would, and gives the access token.
     */
    fun signIn(email: String = "user@example.com"): String {
        val token = backend.beginLogin(email)
        // The !! makes the test fail here when link answers without a body.
        val auth = ApiClient.auth.linkAccount(SSOLinkRequest(token = token, code = backend.codeFor(email))).execute().body()!!
        SecureSessionStore.storeAuthData(auth)
        return auth.accessToken!!
    }

    /**
     * Runs the main looper until the condition holds, while other threads (HTTP, coroutines) work.
     */
    fun waitFor(condition: () -> Boolean) {
        // Gives the other threads 10 seconds. A condition that already holds returns without
        // idling the looper.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * The main looper is paused, so nothing posted runs until this advances its clock. With 0 it
     * runs only what is already due.
     */
    fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Opens the wallet screen and does the page's part: the history update to the page's URL.
     */
    fun openWallet(url: String = "https://wallet-client.example/spp/wallets"): WalletActivity =
        Robolectric.buildActivity(WalletActivity::class.java).setup().get().also {
            // The bridge answers only pages whose URL it has seen here, so passing another origin
            // makes every bridge call refuse.
            shadowOf(it.webView).webViewClient.doUpdateVisitedHistory(it.webView, url, false)
        }

    /**
     * What a wallet service call hands its callback.
     */
    fun <T> result(call: (Callback<T>) -> Unit): T {
        // Holds only for calls that answer before returning; a later answer leaves null and the !!
        // throws.
        var value: T? = null
        call(object : Callback<T> {
            override fun onResult(result: T) { value = result }
            override fun onError(error: Throwable) = throw error
        })
        return value!!
    }
}

/**
 * The object registered under the name that page scripts call.
 */
val WalletActivity.bridge get() = shadowOf(webView).getJavascriptInterface("M1SDKEvents") as WebBridge

/**
 * The name and the detail of the last event the page got.
 */
fun WebView.lastEvent(): Pair<String, JsonObject> {
    val script = shadowOf(this).lastEvaluatedJavascript
    // The detail is a JSON string literal that holds JSON, so it is decoded twice. For example, `{
    // detail: "{}" }))` gives `"{}"`, then the string {}, then an empty object.
    val detail = Gson().fromJson(script.substringAfter("detail: ").substringBeforeLast(" })"), String::class.java)
    return script.substringAfter("CustomEvent('").substringBefore("'") to Gson().fromJson(detail, JsonObject::class.java)
}

/**
 * Indexed by digit value: '7' - '0' is 7, giving key7. A character that is not a digit falls
 * outside the list and throws.
 */
private val keys = listOf(R.id.key0, R.id.key1, R.id.key2, R.id.key3, R.id.key4, R.id.key5, R.id.key6, R.id.key7, R.id.key8, R.id.key9)

/**
 * Types the PIN on the screen's virtual keyboard; with idle false, before the screen reacts.
 */
fun android.app.Activity.typePin(pin: String, idle: Boolean = true) {
    pin.forEach { findViewById<android.view.View>(keys[it - '0']).performClick() }
    if (idle) TestHost.idleFor(0)
}

fun android.app.Activity.text(id: Int) = findViewById<android.widget.TextView>(id).text.toString()

/**
 * The toasts the SDK shows on this screen, and their texts.
 */
fun android.app.Activity.toasts() = findViewById<android.view.ViewGroup>(android.R.id.content).let { root ->
    (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<MessageToast>()
}

fun android.app.Activity.toastTexts() = toasts().map { it.findViewById<android.widget.TextView>(R.id.toast_message).text.toString() }
