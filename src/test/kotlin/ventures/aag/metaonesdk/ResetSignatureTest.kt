/*
 * Checks the reset of the signature PIN that the wallet page starts through
 * WebBridge.createSigning. The bridge compares the security answers with the ones set in setUp and
 * sends the page an event. On success it opens ResetSignatureActivity with the request JSON, and a
 * new PIN is entered twice there. setUp puts a PIN and two backup challenges straight onto the
 * wallet service, and the page's events are read back with lastEvent.
 */
package ventures.aag.metaonesdk

import account.CreateSignatureFragment
import account.PinConfirmFragment
import android.webkit.WebView
import app.storage.WebBridge
import com.cybavo.wallet.service.auth.Auth
import com.cybavo.wallet.service.auth.BackupChallenge
import com.cybavo.wallet.service.auth.results.SetupBackupChallengeResult
import com.cybavo.wallet.service.auth.results.SetupPinCodeResult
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
    /**
     * This PIN is set in setUp and later checked to be rejected or kept.
     */
    private val oldPin = "258147"

    /**
     * Builds the JSON the page sends. Only the first answer varies; the second always matches what
     * setUp stored.
     */
    private fun reset(answer: String) = """{"type":"resetSignature","label":"","data":[{"question":"First pet?","answer":"$answer"},{"question":"City?","answer":"Hue"}]}"""

    @Before
    fun setUp() {
        TestHost.start()
        // TestHost.result throws at value!! if the callback has not run by the time the call
        // returns. These setup steps therefore depend on the service answering synchronously.
        TestHost.result<SetupPinCodeResult> { Auth.getInstance().setupPinCode(oldPin, it) }
        val challenges = arrayOf(BackupChallenge("First pet?", "Rex"), BackupChallenge("City?", "Hue"))
        TestHost.result<SetupBackupChallengeResult> { Auth.getInstance().setupBackupChallenge(oldPin, challenges, it) }
        wallet = TestHost.openWallet()
        webView = wallet.webView
        bridge = wallet.bridge
    }

    @Test
    fun rightAnswersLetANewPinReplaceTheOldOne() {
        // The test expects " rex " to match the stored "Rex", so surrounding spaces and letter
        // case do not fail the check.
        bridge.createSigning(reset(" rex "))
        assertEquals("m1SDKResetSignature", webView.lastEvent().first)
        assertTrue(webView.lastEvent().second["verifiedSecurityAnswers"].asBoolean)
        // This first event reports verified answers with response false, because the PIN has not
        // been replaced yet.
        assertFalse(webView.lastEvent().second["response"].asBoolean)

        val intent = shadowOf(wallet).nextStartedActivity
        // The screen receives the page's request JSON unchanged in SIGNING_ACTION_DATA.
        assertEquals(reset(" rex "), intent.getStringExtra("SIGNING_ACTION_DATA"))
        val screen = Robolectric.buildActivity(ResetSignatureActivity::class.java, intent).setup().get()
        TestHost.idleFor(0)
        screen.typePin("369258")
        screen.typePin("369258")
        assertEquals(listOf(screen.getString(R.string.msg_signature_reset)), screen.toastTexts())
        // Moves the clock 3.5 seconds forward, past the toast; the screen is expected to be
        // finishing afterwards.
        TestHost.idleFor(3_500)

        assertTrue(screen.isFinishing)
        // The final event has both verifiedSecurityAnswers and response true.
        assertTrue(webView.lastEvent().second["verifiedSecurityAnswers"].asBoolean && webView.lastEvent().second["response"].asBoolean)
        assertNull(Auth.getInstance().checkPin("369258"))
        // Once the new PIN is set, the old one is refused with the message the service reports for
        // a wrong PIN.
        assertEquals("(135) Incorrect PIN", Auth.getInstance().checkPin(oldPin).message)
    }

    @Test
    fun backAndARecreationKeepTheStep() {
        bridge.createSigning(reset("Rex"))
        val controller = Robolectric.buildActivity(ResetSignatureActivity::class.java, shadowOf(wallet).nextStartedActivity).setup()
        // A lambda is used so each call reads the current activity after recreate().
        val shown = { controller.get().supportFragmentManager.findFragmentById(R.id.fragment_signature) }
        TestHost.idleFor(0)
        controller.get().typePin("369258")
        controller.recreate()
        TestHost.idleFor(0)
        assertTrue(shown() is PinConfirmFragment)
        controller.get().onBackPressed()
        TestHost.idleFor(0)
        assertTrue(shown() is CreateSignatureFragment)
        controller.recreate()
        TestHost.idleFor(0)
        // On the reset screen, back from the entry step finishes the activity; unlike
        // CreateSignatureActivity, no intro step is shown.
        controller.get().onBackPressed()
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun wrongAnswersChangeNothing() {
        // A wrong first answer must do four things: show the toast, send an unverified event with
        // an error code, start no activity and leave the old PIN valid.
        bridge.createSigning(reset("Max"))
        TestHost.idleFor(0)
        assertEquals(listOf("Incorrect answers"), wallet.toastTexts())
        assertFalse(webView.lastEvent().second["verifiedSecurityAnswers"].asBoolean)
        assertEquals("303", webView.lastEvent().second["error"].asJsonObject["responseCode"].asString)
        assertNull(shadowOf(wallet).nextStartedActivity)
        assertNull(Auth.getInstance().checkPin(oldPin))
    }

    @Test
    fun thePageGetsTheQuestions() {
        // The page receives the questions set in setUp, in order, as a plain JSON array under
        // response.questions.
        bridge.getRestoreQuestions()
        assertEquals("m1SDKPostRestoreQuestions", webView.lastEvent().first)
        assertEquals("""["First pet?","City?"]""", webView.lastEvent().second["response"].asJsonObject["questions"].toString())
    }
}
