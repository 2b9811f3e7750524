/*
 * Tests the screen where the emailed code is entered. The intent carries the login token, the
 * code's expiry time and the email, and TwoFactorFragment counts down to that expiry before it
 * allows a resend. The backend TestHost starts issues the token with beginLogin and gives the
 * expected code with codeFor, so a test can submit a right or wrong code. Each test then checks
 * what SecureSessionStore holds and how the backend treats the session.
 */
package ventures.aag.metaonesdk

import SecureSessionStore
import account.TwoFactorFragment
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import api.model.SyncWalletsRequest
import app.core.ApiClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import ventures.aag.metaonesdk.activities.VerifyEmailActivity

@RunWith(RobolectricTestRunner::class)
class VerifyEmailActivityTest {
    private lateinit var activity: VerifyEmailActivity
    private val email = "user@example.com"

    /**
     * EXPIRES_AT is an absolute time in milliseconds, now plus expiresIn, which defaults to 60
     * seconds.
     */
    private fun open(token: String, expiresIn: Long = 60_000, email: String = this.email) {
        val intent = Intent(RuntimeEnvironment.getApplication(), VerifyEmailActivity::class.java)
            .putExtra("STORED_TOKEN", token)
            .putExtra("EXPIRES_AT", System.currentTimeMillis() + expiresIn)
            .putExtra("PENDING_EMAIL", email)
        activity = Robolectric.buildActivity(VerifyEmailActivity::class.java, intent).setup().get()
        TestHost.idleFor(0)
    }

    private fun view(id: Int) = activity.findViewById<TextView>(id)

    /**
     * Only sets the text and clicks; it does not wait, so callers use waitFor or check the state
     * right away.
     */
    private fun submit(code: String) {
        activity.findViewById<EditText>(R.id.input_edit_text).setText(code)
        activity.findViewById<View>(R.id.submit_button).performClick()
    }

    @Before
    fun setUp() = TestHost.start()

    @Test
    fun theRightCodeSignsInAndCloses() {
        open(TestHost.backend.beginLogin(email))
        submit(TestHost.backend.codeFor(email))
        TestHost.waitFor { activity.isFinishing }

        // The session is stored with auth status 1 and a 48-character token, and the backend
        // accepts that token for a sync.
        assertEquals(1, SecureSessionStore.getAuthStatus())
        assertEquals(48, SecureSessionStore.getAccessToken().length)
        assertTrue(ApiClient.wallets.syncWallet(SyncWalletsRequest(data = arrayOf())).execute().isSuccessful)
    }

    @Test
    fun aWrongCodeShowsTheErrorAndKeepsTheScreen() {
        open(TestHost.backend.beginLogin(email))
        // Adds one to the right code modulo 1,000,000 and pads it to six digits. For example,
        // 999999 becomes 000000, so the result always differs from the right code and stays six
        // digits long.
        val wrong = "%06d".format((TestHost.backend.codeFor(email).toInt() + 1) % 1_000_000)
        submit(wrong)
        // The label is disabled right after the click, before the backend answers.
        assertFalse(view(R.id.button_label).isEnabled)
        TestHost.waitFor { ShadowToast.getTextOfLatestToast() == "The code is incorrect" }

        assertEquals("Submit", view(R.id.button_label).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.button_progress_bar).visibility)
        assertFalse(activity.isFinishing)
        // A wrong code leaves auth status 2, and without a session the backend answers a sync with
        // 401.
        assertEquals(2, SecureSessionStore.getAuthStatus())
        assertEquals(401, ApiClient.wallets.syncWallet(SyncWalletsRequest(data = arrayOf())).execute().code())
    }

    @Test
    fun typingAndClearingTheCodeTogglesSubmitting() {
        open(TestHost.backend.beginLogin(email))
        // Any non-empty text enables submitting, and clearing the text disables it again.
        activity.findViewById<EditText>(R.id.input_edit_text).setText("12")
        assertTrue(view(R.id.button_label).isEnabled)
        activity.findViewById<EditText>(R.id.input_edit_text).setText("")
        assertFalse(view(R.id.button_label).isEnabled)
    }

    @Test
    fun resendBecomesActiveWhenTheCountdownEndsAndRestartsIt() {
        open(TestHost.backend.beginLogin(email), expiresIn = 30_000)
        // During the countdown the counter is disabled, so this click does nothing.
        view(R.id.counter_text).performClick()
        assertFalse(view(R.id.counter_text).isEnabled)

        // Moving 30 seconds forward ends the countdown, and the counter becomes an enabled
        // "Resend".
        TestHost.idleFor(30_000)
        assertTrue(view(R.id.counter_text).isEnabled)
        assertEquals("Resend", view(R.id.counter_text).text.toString())
        view(R.id.counter_text).performClick()
        val fragment = activity.supportFragmentManager.fragments[0] as TwoFactorFragment
        // A resend gets a fresh expiry from the backend, so the wait ends once more than 60
        // seconds remain.
        TestHost.waitFor { fragment.remainingMillis > 60_000 }

        val expected = TestHost.backend.codeExpiryFor(email) - System.currentTimeMillis()
        // expected is computed after the wait, so remainingMillis may be a little larger; the
        // five-second slack covers that gap.
        assertTrue(fragment.remainingMillis in expected..expected + 5_000)
        assertFalse(view(R.id.counter_text).isEnabled)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aFailedResendShowsTheErrorAndCloses() {
        // The token and email are unknown to the backend, so the resend fails; its message is
        // shown as a toast and the screen closes.
        open("no-such-token", expiresIn = 30_000, email = "nobody@example.com")
        TestHost.idleFor(30_000)
        view(R.id.counter_text).performClick()
        TestHost.waitFor { activity.isFinishing }
        assertEquals("No sign-in is pending for this login", ShadowToast.getTextOfLatestToast())
    }
}
