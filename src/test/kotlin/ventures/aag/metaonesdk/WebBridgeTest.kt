/*
 * Robolectric tests that call the wallet screen's JavaScript bridge directly and check what it
 * leaves behind: toasts, the clipboard, started intents, the activity finishing, and script run in
 * its WebView. setUp runs TestHost.start() before each test, and each test then calls open(),
 * which loads a page and fills the lateinit fields that the asserts read. anotherOriginGetsNothing
 * repeats the same calls from a page on another host and expects none of those effects.
 */
package ventures.aag.metaonesdk

import AesCrypto
import SecureSessionStore
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import api.model.AuthResponse
import app.storage.WebBridge
import app.storage.WebEvents
import app.util.Clock
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ventures.aag.metaonesdk.activities.WalletActivity
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class WebBridgeTest {
    private lateinit var activity: WalletActivity
    private lateinit var webView: WebView
    private lateinit var bridge: WebBridge

    /**
     * The default URL is on the host whose pages the bridge answers in these tests. Reading
     * webView or bridge before open() throws UninitializedPropertyAccessException.
     */
    private fun open(url: String = "https://wallet-client.example/spp/wallets") {
        activity = TestHost.openWallet(url)
        webView = activity.webView
        bridge = activity.bridge
    }

    @Before
    fun setUp() = TestHost.start()

    @Test
    fun globalMessageShowsAToastStyledByItsType() {
        open()
        bridge.setGlobalMessage("""{"type":"error","text":"Payment failed","uuid":"1","visibleTime":1000}""")
        // The type mystery matches no known style, so the test expects the blue info look. Its
        // 9000 ms visibleTime outlasts the 1000 ms of the first message.
        bridge.setGlobalMessage("""{"type":"mystery","text":"Hello","uuid":"2","visibleTime":9000}""")
        TestHost.idleFor(0)
        // The destructuring relies on toasts() listing the toasts in posting order, with the error
        // toast first.
        val (error, other) = activity.toasts()
        assertEquals("Payment failed", error.findViewById<TextView>(R.id.toast_message).text.toString())
        // color is the GradientDrawable's fill ColorStateList, which is nullable, so !! fails the
        // test when no fill colour was set.
        assertEquals(activity.getColor(R.color.redBg), (error.findViewById<View>(R.id.toast_message_bg).background as GradientDrawable).color!!.defaultColor)
        assertEquals(R.drawable.error, shadowOf(error.findViewById<ImageView>(R.id.toast_icon).drawable).createdFromResId)
        assertEquals(activity.getColor(R.color.blueBg), (other.findViewById<View>(R.id.toast_message_bg).background as GradientDrawable).color!!.defaultColor)
        assertEquals(R.drawable.info, shadowOf(other.findViewById<ImageView>(R.id.toast_icon).drawable).createdFromResId)

        // At 1000 ms the first message's time is up but the second's 9000 ms is not, so only the
        // first is GONE. The close button then hides the second early.
        TestHost.idleFor(1000)
        assertEquals(View.GONE, error.visibility)
        assertEquals(View.VISIBLE, other.visibility)
        other.findViewById<View>(R.id.toast_close).performClick()
        assertEquals(View.GONE, other.visibility)
    }

    @Test
    fun initSessionEncryptsTheSessionWithTheCallersKey() {
        open()
        // The token expires 600 s after Clock.nowSeconds(). The next test shows that 5 s ahead
        // already counts as expired, so the margin the bridge needs lies between these two.
        SecureSessionStore.storeAuthData(AuthResponse("token-1", Clock.nowSeconds() + 600, null, null))
        val key = "000102030405060708090a0b0c0d0e0f"
        val encrypted = bridge.initSession(key)

        // The test expects initSession to give the Base64 of the session JSON, encrypted with
        // AES/ECB/PKCS5Padding under the caller's key.
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(ByteArray(16) { it.toByte() }, "AES"))
        val session = Gson().fromJson(String(cipher.doFinal(android.util.Base64.decode(encrypted, 0))), JsonObject::class.java)
        assertEquals("token-1", session["accessToken"].asString)
        assertEquals("SHARE", session["realm"].asString)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun initSessionWithAnExpiredOrMissingTokenGivesNothing() {
        open()
        // With no auth data stored yet, the result is empty and the activity stays open. The
        // nearly expired token below also finishes the activity.
        assertEquals("", bridge.initSession("000102030405060708090a0b0c0d0e0f"))
        assertFalse(activity.isFinishing)

        SecureSessionStore.storeAuthData(AuthResponse("token-1", Clock.nowSeconds() + 5, null, null))
        assertEquals("", bridge.initSession("000102030405060708090a0b0c0d0e0f"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun configAndSafeAreaInsets() {
        open()
        val key = SecureSessionStore.encryptionKey
        // The key name and the JSON are both stored encrypted with the store's own key. getConfig
        // is expected to give back the plain JSON unchanged.
        SecureSessionStore.putPreference(AesCrypto.encrypt("appConfig_", key), AesCrypto.encrypt("""{"urls":{"terms":"https://t.example"}}""", key))
        assertEquals("""{"urls":{"terms":"https://t.example"}}""", bridge.getConfig())
        assertEquals(0, Gson().fromJson(bridge.getSafeAreaInsets(), JsonObject::class.java)["top"].asInt)
    }

    @Test
    @Config(qualifiers = "land")
    fun safeAreaInsetsInLandscape() {
        open()
        assertEquals(20, Gson().fromJson(bridge.getSafeAreaInsets(), JsonObject::class.java)["top"].asInt)
    }

    @Test
    fun languageAndThemeFollowTheSettings() {
        TestHost.start(theme = R.style.M1SDKTheme_Dark, locale = "vi")
        open()
        assertEquals("vi-VN", bridge.getCurrentLanguage())
        assertEquals("dark", bridge.getCurrentTheme())
        assertEquals("vi", activity.resources.configuration.locales[0].language)

        // R.string.submit is a string id, not a theme style, and the test expects no match for xx,
        // so the fallbacks en-US and light are expected. The bridge from open() is reused, so it
        // must read the settings at call time.
        TestHost.start(theme = R.string.submit, locale = "xx")
        assertEquals("en-US", bridge.getCurrentLanguage())
        assertEquals("light", bridge.getCurrentTheme())
    }

    @Test
    fun clipboardShareAndExit() {
        open()
        bridge.copyToClipboard("0xabc")
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("0xabc", clipboard.primaryClip!!.getItemAt(0).text)

        bridge.shareText("Address", "0xabc")
        // nextStartedActivity takes the next recorded intent and gives null when none is left,
        // which the other-origin test relies on.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("0xabc", chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT))

        bridge.exit()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anotherOriginGetsNothing() {
        open("https://evil.example/spp/wallets")
        SecureSessionStore.storeAuthData(AuthResponse("token-1", Clock.nowSeconds() + 600, null, null))
        assertEquals("", bridge.initSession("000102030405060708090a0b0c0d0e0f"))
        assertEquals("", bridge.getConfig())
        assertEquals("", bridge.getCurrentTheme())
        bridge.setGlobalMessage("""{"type":"error","text":"x","uuid":"1","visibleTime":1}""")
        bridge.copyToClipboard("0xabc")
        bridge.shareText("Address", "0xabc")
        bridge.createSigning("""{"type":"signMessage","label":"","description":""}""")
        bridge.exit()
        TestHost.idleFor(0)
        assertTrue(activity.toasts().isEmpty())
        assertFalse((activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).hasPrimaryClip())
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun eventsReachThePageAndBackWalksTheHistory() {
        open()
        WebEvents.sendRestoreQuestions(null, null)
        TestHost.idleFor(0)
        // With both arguments null, the detail is expected to be the JSON string {}, read after
        // idleFor(0) has run the queued work.
        assertEquals("""window.dispatchEvent(new CustomEvent('m1SDKPostRestoreQuestions', { detail: "{}" }))""", shadowOf(webView).lastEvaluatedJavascript)

        // Two history entries let the WebView go back, so the first press is expected to call
        // goBack once and keep the activity open. The second press finishes it.
        shadowOf(webView).pushEntryToHistory("https://wallet-client.example/spp/wallets")
        shadowOf(webView).pushEntryToHistory("https://wallet-client.example/spp/wallets/1")
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        assertEquals(1, shadowOf(webView).goBackInvocations)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
