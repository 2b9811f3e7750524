/*
 * Checks how WalletActivity starts with the blue theme that TestHost.start stores. The screen
 * loads the wallet page, registers a WebBridge as M1SDKEvents, applies the stored theme and
 * becomes M1Application.currentActivity.
 */
package ventures.aag.metaonesdk

import android.webkit.WebView
import app.storage.WebBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ventures.aag.metaonesdk.activities.WalletActivity

@RunWith(RobolectricTestRunner::class)
class WalletActivityTest {
    @Before
    fun setUp() = TestHost.start(theme = R.style.M1SDKTheme_Blue)

    @Test
    fun opensTheWalletPageWithTheBridge() {
        // Robolectric must run with the SDK's M1Application, since the test then reads
        // currentActivity from it.
        assertTrue(RuntimeEnvironment.getApplication() is M1Application)
        val activity = Robolectric.buildActivity(WalletActivity::class.java).setup().get()
        val webView = activity.findViewById<WebView>(R.id.activity_wallet_webview)

        // The page URL is the one the SDK loads, not the API base URL that TestHost writes.
        assertEquals("https://wallet-client.example/spp/wallets", shadowOf(webView).lastLoadedUrl)
        assertTrue(shadowOf(webView).getJavascriptInterface("M1SDKEvents") is WebBridge)
        assertEquals(R.style.M1SDKTheme_Blue, shadowOf(activity).callGetThemeResId())
        assertEquals(activity, M1Application.currentActivity)
    }
}
