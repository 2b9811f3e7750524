/*
 * Drives CreateSignatureActivity through Robolectric against the backend and wallet service that
 * TestHost.start resets before each test. Each test opens the screen and taps the create button to
 * leave the intro step. It then types PINs on the virtual keyboard and checks which fragment sits
 * in R.id.fragment_signature, along with the error text, toasts and the started activity.
 * Asynchronous work is awaited with TestHost.waitFor or moved forward with idleFor. The last test
 * calls ApiCallback directly to check how it reports sync failures.
 */
package ventures.aag.metaonesdk

import ApiCallback
import SecureSessionStore
import account.CreateSignatureFragment
import account.PinConfirmFragment
import account.SignatureIntroFragment
import android.view.View
import api.model.SyncWalletsRequest
import api.model.SyncWalletsResponse
import app.core.ApiClient
import app.core.ErrorResponse
import app.core.ResultListener
import com.cybavo.wallet.service.auth.Auth
import com.cybavo.wallet.service.wallet.Wallets
import com.cybavo.wallet.service.wallet.results.GetWalletsResult
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import ventures.aag.metaonesdk.activities.CreateSignatureActivity
import ventures.aag.metaonesdk.activities.WalletActivity
import ventures.aag.metaonesdk.components.button.M1Button
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Response
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class CreateSignatureActivityTest {
    /**
     * Set by open(), and both activity and shown read it, so neither may be used before open()
     * runs. Keeping the controller lets tests call recreate() and check that the step survives.
     */
    private lateinit var controller: ActivityController<CreateSignatureActivity>
    private val activity get() = controller.get()
    /**
     * Looked up on each read, so after recreate() it gives the fragment of the new activity
     * instance rather than an old one.
     */
    private val shown get() = activity.supportFragmentManager.findFragmentById(R.id.fragment_signature)

    private fun open() {
        controller = Robolectric.buildActivity(CreateSignatureActivity::class.java).setup()
        // Runs the main-looper tasks posted during setup, so fragment transactions are committed
        // before a test looks at the screen.
        TestHost.idleFor(0)
    }

    private fun tapCreate() {
        activity.findViewById<View>(R.id.createSignatureBtn).performClick()
        TestHost.idleFor(0)
    }

    @Before
    fun setUp() = TestHost.start()

    @Test
    fun aGoodPinEnteredTwiceSetsItUpAndOpensTheWallet() {
        // The sync after the PIN needs a signed-in user. Without signIn the sync is refused, as
        // aRefusedSyncIsShownAndStopsTheProgress shows.
        TestHost.signIn("create@example.com")
        open()
        tapCreate()
        // The first entry sets the PIN and the second confirms it. The toast shows only after the
        // asynchronous setup and sync, so waitFor keeps pumping the looper until it appears.
        activity.typePin("258147")
        activity.typePin("258147")
        TestHost.waitFor { activity.toastTexts() == listOf("Your signature was created") }

        // The tests treat a null from checkPin as a match; a wrong PIN gives an error with a
        // message, as ResetSignatureTest checks.
        assertNull(Auth.getInstance().checkPin("258147"))
        val wallets = TestHost.result<GetWalletsResult> { Wallets.getInstance().getWallets(it) }.wallets
        // The service's wallets, turned into JSON, must equal what the backend stored for this
        // email, which proves the sync sent them.
        assertEquals(Gson().toJson(wallets), TestHost.backend.walletsOf("create@example.com"))
        assertTrue(SecureSessionStore.getUserState()!!.setPin)
        // Moves the looper clock 3.5 seconds forward; the switch to WalletActivity is asserted
        // only after this.
        TestHost.idleFor(3_500)
        assertEquals(WalletActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun rejectedPatternsAndAMismatchLetTheUserRetry() {
        open()
        tapCreate()
        // Each PIN here is refused at the entry step, which shows the paired error string and
        // stays on CreateSignatureFragment. The PIN is also the assertion message, so a failure
        // names the PIN that got through.
        for ((pin, message) in listOf(
            "112112" to R.string.signature_error_1,
            "111125" to R.string.signature_error_1,
            "905678" to R.string.signature_error_2,
            "976541" to R.string.signature_error_2
        )) {
            activity.typePin(pin)
            assertEquals(pin, activity.getString(message), activity.text(R.id.errorTextView))
            assertTrue(shown is CreateSignatureFragment)
        }
        // A PIN the entry step accepts moves on to PinConfirmFragment. A different confirmation
        // then shows the mismatch error.
        activity.typePin("258147")
        assertTrue(shown is PinConfirmFragment)
        activity.typePin("258148")
        assertEquals(activity.getString(R.string.error_signature_dont_match), activity.text(R.id.errorTextView))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.errorTextView).visibility)
        // After the mismatch, no digit indicator of the pin view is left selected, so confirmation
        // starts from an empty entry.
        assertFalse((shown as PinConfirmFragment).pinView.pin.any { it!!.isSelected })
    }

    @Test
    fun aRefusedSyncIsShownAndStopsTheProgress() {
        // There is no signIn here, so the backend refuses the sync, and its message becomes the
        // error text.
        open()
        tapCreate()
        activity.typePin("258147")
        activity.typePin("258147")
        TestHost.waitFor { activity.text(R.id.errorTextView) == "Not signed in" }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progress_bar).visibility)
        assertNotEquals(View.VISIBLE, activity.findViewById<View>(R.id.right_btn).visibility)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun backStepsOutAndARecreationKeepsTheStep() {
        open()
        tapCreate()
        activity.typePin("258147")
        // recreate() destroys and rebuilds the activity, and the confirm step must come back from
        // the saved state.
        controller.recreate()
        TestHost.idleFor(0)
        assertTrue(shown is PinConfirmFragment)
        // Each back press goes one step back: from confirm to entry, then from entry to intro. The
        // second recreate checks that the entry step also survives.
        activity.onBackPressed()
        TestHost.idleFor(0)
        assertTrue(shown is CreateSignatureFragment)
        controller.recreate()
        TestHost.idleFor(0)
        activity.onBackPressed()
        TestHost.idleFor(0)
        assertTrue(shown is SignatureIntroFragment)

        tapCreate()
        activity.typePin("258147")
        // The left arrow walks back through the same steps as the back button, and on the intro it
        // finishes the activity.
        activity.findViewById<View>(R.id.arrow_left_button).performClick()
        TestHost.idleFor(0)
        assertTrue(shown is CreateSignatureFragment)
        activity.findViewById<View>(R.id.arrow_left_button).performClick()
        TestHost.idleFor(0)
        assertTrue(shown is SignatureIntroFragment)
        activity.findViewById<View>(R.id.arrow_left_button).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun deletingAnExtraDigitKeepsTheEntry() {
        open()
        tapCreate()
        // With idle false, all seven keys are clicked before the screen reacts. After right_btn
        // and an idle, the screen must be on confirmation, so the first six digits were kept as
        // the entry.
        activity.typePin("2581473", idle = false)
        activity.findViewById<View>(R.id.right_btn).performClick()
        TestHost.idleFor(0)
        assertTrue(shown is PinConfirmFragment)
    }

    @Test
    fun theCreateButtonKeepsItsLabel() {
        open()
        val button = activity.findViewById<M1Button>(R.id.createSignatureBtn)
        // Turning loading on and then off must bring the label back. A button built from empty
        // attributes has an empty label.
        button.setLoading(true)
        button.setLoading(false)
        assertEquals(activity.getString(R.string.base_create), button.getButtonText())
        assertEquals("", M1Button(activity, Robolectric.buildAttributeSet().build()).getButtonText())
    }

    @Test
    fun syncFailuresWithoutAJsonBodyOrAMessageStillReachTheListener() {
        open()
        val failures = mutableListOf<String>()
        // Retrofit callbacks are fed to ApiCallback by hand, so the two failure paths are reached
        // without any network traffic.
        val callback = ApiCallback(object : ResultListener<SyncWalletsResponse>() {
            override fun onFailure(errorBody: ErrorResponse) { failures += "${errorBody.code} ${errorBody.error}" }
            override fun onFailureMessage(message: String) { failures += message }
        })
        // The call is only built so it can be passed to the callback; it is never executed.
        val call = ApiClient.wallets.syncWallet(SyncWalletsRequest(data = emptyArray()))
        // The 502 has an HTML body, not an ErrorResponse JSON. onFailure is still called, with the
        // status code and the text "Something went wrong".
        callback.onResponse(call, Response.error(502, "<html>Bad gateway</html>".toResponseBody()))
        // An IOException without a message reaches onFailureMessage as the string "null".
        callback.onFailure(call, IOException())
        assertEquals(listOf("502 Something went wrong", "null"), failures)
    }
}
