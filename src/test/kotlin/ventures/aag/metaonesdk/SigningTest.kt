/*
 * Covers the request types the wallet page sends through WebBridge.createSigning. The bridge
 * starts a PIN screen, either ConfirmTransactionActivity or SignMessageActivity. After the PIN is
 * typed, that screen calls the wallet service and answers the page with a CustomEvent, which
 * lastEvent parses back. setUp sets the PIN on the service, opens WalletActivity and reports the
 * page URL through doUpdateVisitedHistory. The tests then cover successes, the wrong-PIN limit,
 * service errors and an unknown type.
 */
package ventures.aag.metaonesdk

import android.app.Activity
import android.webkit.WebView
import com.cybavo.wallet.service.auth.Auth
import com.cybavo.wallet.service.auth.results.SetupPinCodeResult
import com.cybavo.wallet.service.wallet.Wallets
import com.cybavo.wallet.service.wallet.results.CreateWalletResult
import com.cybavo.wallet.service.wallet.results.SignMessageResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ventures.aag.metaonesdk.activities.ConfirmTransactionActivity
import ventures.aag.metaonesdk.activities.SignMessageActivity
import ventures.aag.metaonesdk.activities.WalletActivity

/**
 * The page asks for a signature through the bridge; the PIN screen does the work on the wallet
 * service stand-in and answers the page with an event.
 */
@RunWith(RobolectricTestRunner::class)
class SigningTest {
    private lateinit var wallet: WalletActivity
    private lateinit var webView: WebView
    /**
     * One PIN is used both for the service setup and for every screen.
     */
    private val pin = "258147"

    /**
     * Creates a wallet directly on the service, not through a screen, so transaction and message
     * requests have a real walletId.
     */
    private fun newWallet() = TestHost.result<CreateWalletResult> { Wallets.getInstance().createWallet("ETH", "Main", pin, it) }.walletId

    /**
     * Sends the request from the page and opens the PIN screen it starts.
     */
    private fun <T : Activity> request(json: String, screen: Class<T>): T {
        wallet.bridge.createSigning(json)
        // nextStartedActivity takes the intent the bridge started. Checking its class catches a
        // request that was sent to the wrong screen.
        val intent = shadowOf(wallet).nextStartedActivity
        assertEquals(screen.name, intent.component!!.className)
        // idleFor(0) lets the new screen run its start-up tasks before any PIN is typed.
        return Robolectric.buildActivity(screen, intent).setup().get().also { TestHost.idleFor(0) }
    }

    @Before
    fun setUp() {
        TestHost.start()
        TestHost.result<SetupPinCodeResult> { Auth.getInstance().setupPinCode(pin, it) }
        wallet = Robolectric.buildActivity(WalletActivity::class.java).setup().get()
        webView = wallet.findViewById(R.id.activity_wallet_webview)
        // Does what TestHost.openWallet does, but reads the WebView by its id.
        shadowOf(webView).webViewClient.doUpdateVisitedHistory(webView, "https://wallet-client.example/spp/wallets", false)
    }

    @Test
    fun walletCreate() {
        val screen = request("""{"type":"walletCreate","label":"","description":"","data":{"currency":"BTC","name":"Savings"}}""", ConfirmTransactionActivity::class.java)
        screen.typePin(pin)
        // The service answers off the main thread, so waitFor pumps the looper until the screen
        // closes.
        TestHost.waitFor { screen.isFinishing }

        val (name, detail) = webView.lastEvent()
        assertEquals("m1SDKWalletCreate", name)
        // The event carries the whole wallet list. The new wallet is expected last, with the same
        // id as the top-level walletId.
        val created = detail["wallets"].asJsonArray.last().asJsonObject
        assertEquals(detail["walletId"].asString, created["walletId"].asString)
        assertEquals("Savings", created["name"].asString)
        // The first address must be 0x followed by 40 lowercase hex digits.
        assertTrue(created["addresses"].asJsonArray[0].asString.matches(Regex("0x[0-9a-f]{40}")))
    }

    @Test
    fun currencyTransactionSign() {
        val walletId = newWallet()
        // The target address is 0x plus "ab" twenty times, which gives 40 hex digits.
        val screen = request("""{"type":"currencyTransactionSign","label":"Send","description":"","data":{"walletId":$walletId,"toAddress":"0x${"ab".repeat(20)}","amount":"0.5"}}""", ConfirmTransactionActivity::class.java)
        screen.typePin(pin)
        TestHost.waitFor { screen.isFinishing }

        val (name, detail) = webView.lastEvent()
        assertEquals("m1SDKCurrencyTransaction", name)
        // The response gives a 64-hex-digit txid, and tx repeats the request data, including
        // amount "0.5".
        assertTrue(detail["response"].asJsonObject["txid"].asString.matches(Regex("0x[0-9a-f]{64}")))
        assertEquals("0.5", detail["tx"].asJsonObject["data"].asJsonObject["amount"].asString)
    }

    @Test
    fun signMessage() {
        val walletId = newWallet()
        val screen = request("""{"type":"signMessage","object":"hello","externalWalletId":"$walletId"}""", SignMessageActivity::class.java)
        screen.typePin(pin)
        TestHost.waitFor { screen.isFinishing }

        // Signing "hello" again with the same wallet and PIN is expected to give the same
        // signature, and the toast must show it.
        val signature = TestHost.result<SignMessageResult> { Wallets.getInstance().signMessage(walletId, "hello", pin, it) }.signedMessage
        assertEquals("Message signed - $signature", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun setupBackupChallenge() {
        val screen = request("""{"type":"setupBackupChallenge","label":"","data":[{"question":"First pet?","answer":"Rex"},{"question":"City?","answer":"Hue"}]}""", ConfirmTransactionActivity::class.java)
        screen.typePin(pin)
        TestHost.waitFor { screen.isFinishing }

        val (name, detail) = webView.lastEvent()
        assertEquals("m1SDKSetupBackupChallenge", name)
        assertTrue(detail["userState"].asJsonObject["setBackupChallenge"].asBoolean)
        // The questions come back from the service in the order the page sent them.
        assertEquals(listOf("First pet?", "City?"), TestHost.result { Auth.getInstance().getRestoreQuestions(it) }.questions)
    }

    @Test
    fun threeWrongPinsThenTheLimitClosesTheScreen() {
        val walletId = newWallet()
        val screen = request("""{"type":"currencyTransactionSign","label":"","description":"","data":{"walletId":$walletId,"toAddress":"0x${"ab".repeat(20)}","amount":"1"}}""", ConfirmTransactionActivity::class.java)
        // Each of three wrong PINs shows the error and leaves the screen open.
        repeat(3) {
            screen.typePin("147258")
            TestHost.waitFor { screen.text(R.id.errorTextView) == "Incorrect signature" }
            assertFalse(screen.isFinishing)
        }
        // The fourth entry is correct, yet the screen closes at once, and the page receives an
        // error with responseCode 136 instead of a transaction.
        screen.typePin(pin)
        assertTrue(screen.isFinishing)
        val (name, detail) = webView.lastEvent()
        assertEquals("m1SDKCurrencyTransaction", name)
        assertEquals("136", detail["error"].asJsonObject["responseCode"].asString)

        val message = request("""{"type":"signMessage","object":"hi","externalWalletId":"$walletId"}""", SignMessageActivity::class.java)
        // The loop waits for either an error text or the screen closing, because the test does not
        // fix which try closes the message screen.
        repeat(4) { message.typePin("147258"); TestHost.waitFor { message.isFinishing || message.text(R.id.errorTextView).isNotEmpty() } }
        assertTrue(message.isFinishing)
        assertEquals("m1SDKMessage", webView.lastEvent().first)
    }

    @Test
    fun otherErrorsCloseTheScreenAndReachThePage() {
        // walletId 999 was never created. The service error closes the screen and reaches the page
        // with responseCode 404.
        val screen = request("""{"type":"currencyTransactionSign","label":"","description":"","data":{"walletId":999,"toAddress":"0x${"ab".repeat(20)}","amount":"1"}}""", ConfirmTransactionActivity::class.java)
        screen.typePin(pin)
        TestHost.waitFor { screen.isFinishing }
        val (name, detail) = webView.lastEvent()
        assertEquals("m1SDKCurrencyTransaction", name)
        assertEquals("404", detail["error"].asJsonObject["responseCode"].asString)
    }

    @Test
    fun anUnknownTypeIsReportedAsAFailure() {
        // An unknown type still opens ConfirmTransactionActivity. After the PIN it shows
        // "Something went wrong" and closes, and no JavaScript is sent to the page.
        val screen = request("""{"type":"somethingElse","label":"","description":""}""", ConfirmTransactionActivity::class.java)
        screen.typePin(pin)
        TestHost.waitFor { screen.isFinishing }
        assertEquals("Something went wrong", screen.text(R.id.errorTextView))
        assertEquals(null, shadowOf(webView).lastEvaluatedJavascript)
    }
}
