/*
 * Hosts the wallet web client in a WebView with JavaScript and DOM storage on, and exposes a
 * WebBridge to page scripts as M1SDKEvents. WalletWebViewClient shows a loading overlay while a
 * page loads, fades it out afterwards, and records each visited URL in M1Application.currentUrl.
 * The activity publishes its WebView to M1Application on resume and clears the shared view and URL
 * on destroy. Back steps through the web history before closing the activity.
 */
package ventures.aag.metaonesdk.activities

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import app.signature.BaseActivity
import app.storage.WebBridge
import ventures.aag.metaonesdk.M1Application
import ventures.aag.metaonesdk.R

class WalletActivity : BaseActivity() {

    lateinit var webView: WebView

    /**
     * Holds the overlay so page-load callbacks can show and hide it.
     */
    class WalletWebViewClient(
        private val loadingOverlay: RelativeLayout
    ) : WebViewClient() {

        override fun doUpdateVisitedHistory(
            view: WebView?,
            url: String?,
            isReload: Boolean
        ) {
            // Records the URL before the default handling, so Accessor.getUrl returns the latest
            // history entry.
            M1Application.currentUrl=url
            super.doUpdateVisitedHistory(view, url, isReload)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            // An earlier fade left the overlay transparent.
            loadingOverlay.alpha = 1f
            loadingOverlay.visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            // A visible overlay waits 300 ms, then fades over 200 ms. Otherwise it is set to GONE
            // directly.
            if (loadingOverlay.visibility == View.VISIBLE) {
                Handler().postDelayed({ fadeOutOverlay(loadingOverlay) }, 300)
            } else {
                hideOverlay(loadingOverlay)
            }

        }

        companion object {
            private fun fadeOutOverlay(layout: RelativeLayout) {
                // The animation starts without an explicit start call, and the end action hides
                // the overlay once alpha reaches 0.
                layout.animate().alpha(0f).setDuration(200).withEndAction {  hideOverlay(layout) }
            }

            private fun hideOverlay(layout: RelativeLayout) {
                layout.visibility = View.GONE
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet)



        val loadingOverlay = findViewById<RelativeLayout>(R.id.loadingOverlay)
        // Setting the client before loadUrl lets the first load's callbacks reach the overlay.
        this.findViewById<WebView>(R.id.activity_wallet_webview).webViewClient = WalletWebViewClient(loadingOverlay)


        webView = this.findViewById(R.id.activity_wallet_webview)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.loadUrl("https://wallet-client.example/spp/wallets")
        // Page scripts reach the WebBridge object under the name M1SDKEvents.
        webView.addJavascriptInterface(WebBridge(), "M1SDKEvents")

    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume, so code reaching the view through M1Application gets this
        // activity's WebView.
        M1Application.Accessor.setWebView(webView)
    }

    override fun onDestroy() {
        // Clearing both fields keeps M1Application from holding the destroyed view and its last
        // URL.
        M1Application.webView = null
        M1Application.currentUrl = null
        super.onDestroy()
    }


    override fun onBackPressed() {
        // Back moves through the page history first; the activity closes only when there is no
        // history left.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            this.finish()
            this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }
    }


}
