package ventures.aag.metaonesdk

import android.webkit.WebView
import app.storage.WebBridge
import com.cybavo.wallet.service.api.Callback
import com.cybavo.wallet.service.auth.Auth
import com.cybavo.wallet.service.auth.BackupChallenge
import com.cybavo.wallet.service.auth.results.SetupBackupChallengeResult
import com.cybavo.wallet.service.auth.results.SetupPinCodeResult
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ventures.aag.metaonesdk.activities.ResetSignatureActivity
import ventures.aag.metaonesdk.activities.WalletActivity

@RunWith(RobolectricTestRunner::class)
class ResetSignatureTest {
    private lateinit var wallet: WalletActivity
    private lateinit var webView: WebView
    private lateinit var bridge: WebBridge
    private val oldPin = "258147"

    private fun reset(answer: String) = """{"type":"resetSignature","label":"","data":[{"question":"First pet?","answer":"$answer"},{"question":"City?","answer":"Hue"}]}"""

    private fun event(): Pair<String, JsonObject> {
        val script = shadowOf(webView).lastEvaluatedJavascript
        val detail = Gson().fromJson(script.substringAfter("detail: ").substringBeforeLast(" })"), String::class.java)
        return script.substringAfter("CustomEvent('").substringBefore("'") to Gson().fromJson(detail, JsonObject::class.java)
    }

    @Before
    fun setUp() {
        TestHost.start()
        val ignore = object : Callback<Any> {
            override fun onResult(result: Any) {}
            override fun onError(error: Throwable) = throw error
        }
        Auth.getInstance().setupPinCode(oldPin, ignore as Callback<SetupPinCodeResult>)
        Auth.getInstance().setupBackupChallenge(oldPin, arrayOf(BackupChallenge("First pet?", "Rex"), BackupChallenge("City?", "Hue")), ignore as Callback<SetupBackupChallengeResult>)
        wallet = Robolectric.buildActivity(WalletActivity::class.java).setup().get()
        webView = wallet.findViewById(R.id.activity_wallet_webview)
        shadowOf(webView).webViewClient.doUpdateVisitedHistory(webView, "https://wallet-client.example/spp/wallets", false)
        bridge = shadowOf(webView).getJavascriptInterface("M1SDKEvents") as WebBridge
    }

    @Test
    fun rightAnswersLetANewPinReplaceTheOldOne() {
        bridge.createSigning(reset(" rex "))
        assertEquals("m1SDKResetSignature", event().first)
        assertTrue(event().second["verifiedSecurityAnswers"].asBoolean)
        assertFalse(event().second["response"].asBoolean)

        val intent = shadowOf(wallet).nextStartedActivity
        assertEquals(reset(" rex "), intent.getStringExtra("SIGNING_ACTION_DATA"))
        val screen = Robolectric.buildActivity(ResetSignatureActivity::class.java, intent).setup().get()
        TestHost.idleFor(0)
        screen.typePin("369258")
        screen.typePin("369258")
        assertEquals(listOf(screen.getString(R.string.msg_signature_reset)), screen.toastTexts())
        TestHost.idleFor(3_500)

        assertTrue(screen.isFinishing)
        assertTrue(event().second["verifiedSecurityAnswers"].asBoolean && event().second["response"].asBoolean)
        assertNull(Auth.getInstance().checkPin("369258"))
        assertEquals("(135) Incorrect PIN", Auth.getInstance().checkPin(oldPin).message)
    }

    @Test
    fun wrongAnswersChangeNothing() {
        bridge.createSigning(reset("Max"))
        TestHost.idleFor(0)
        assertEquals(listOf("Incorrect answers"), wallet.toastTexts())
        assertFalse(event().second["verifiedSecurityAnswers"].asBoolean)
        assertEquals("303", event().second["error"].asJsonObject["responseCode"].asString)
        assertNull(shadowOf(wallet).nextStartedActivity)
        assertNull(Auth.getInstance().checkPin(oldPin))
    }

    @Test
    fun thePageGetsTheQuestions() {
        bridge.getRestoreQuestions()
        assertEquals("m1SDKPostRestoreQuestions", event().first)
        assertEquals("""["First pet?","City?"]""", event().second["response"].asJsonObject["questions"].toString())
    }
}
