package ventures.aag.metaonesdk

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ventures.aag.metaonesdk.activities.CreateSignatureActivity
import ventures.aag.metaonesdk.activities.VerifyEmailActivity

/**
 * Starts the SDK the way a host app does, with Robolectric as the host and the stand-ins of
 * stubs/, opens the screens a host app opens and prints what each one shows. Not a test: run it
 * with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class HostStart {
    /**
     * Walks the tree depth-first, so a hidden group hides its whole subtree.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        // A WebView's content is not text, so its last loaded URL is printed instead.
        view is WebView -> listOf("[web page] " + shadowOf(view).lastLoadedUrl)
        // Buttons are TextViews too, so their labels are listed; blank texts are skipped.
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun show(activity: Activity) {
        // Queued work runs first so that fragments are attached before the tree is read.
        TestHost.idleFor(0)
        println("== ${activity.javaClass.simpleName}")
        texts(activity.window.decorView).forEach { println("   $it") }
    }

    @Test
    fun start() {
        TestHost.start()
        val app = RuntimeEnvironment.getApplication()
        println("Backend stand-in at ${TestHost.backend.baseUrl()}")

        show(TestHost.openWallet())

        show(Robolectric.buildActivity(CreateSignatureActivity::class.java, Intent(app, CreateSignatureActivity::class.java)).setup().get())

        val email = "user@example.com"
        val token = TestHost.backend.beginLogin(email)
        // The token, code expiry and email are the extras VerifyEmailActivity reads on start.
        val verify = Intent(app, VerifyEmailActivity::class.java)
            .putExtra("STORED_TOKEN", token)
            .putExtra("EXPIRES_AT", TestHost.backend.codeExpiryFor(email))
            .putExtra("PENDING_EMAIL", email)
        show(Robolectric.buildActivity(VerifyEmailActivity::class.java, verify).setup().get())
        // The code is printed because the screen only asks for it.
        println("   (the emailed code: ${TestHost.backend.codeFor(email)})")
    }
}
