/*
 * An Application subclass that stores itself in a static field when constructed. It keeps
 * process-wide references to the current activity, the wallet WebView and its URL. Accessor wraps
 * reads and writes of these fields, and other code also writes them directly.
 */
package ventures.aag.metaonesdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.webkit.WebView

class M1Application : Application() {


    init {
        // Until the application object is constructed, instance stays null and Accessor.getContext
        // throws through its !!.
        instance = this
    }

    object Accessor {
        fun getContext(): Context {
            return getInstance()!!.applicationContext
        }
        fun getActivity(): Activity? {
            return currentActivity
        }

        fun setActivity(activity: Activity?) {
            currentActivity = activity
        }

        fun setWebView(view: WebView?){
            webView=view
        }
        fun getUrl():String?{
            return currentUrl
        }
    }

    companion object {
        @JvmField
        var instance: M1Application? = null
        @JvmField
        var currentActivity: Activity? = null
        @JvmField
        var webView: WebView? = null
        @JvmField
        var currentUrl: String? = null


        fun getInstance(): M1Application? {
            return instance
        }

    }

}
