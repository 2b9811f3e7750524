/*
 * Base activity that applies the saved theme and locale, shows or hides system bars by screen
 * orientation, and tracks itself as the current activity in M1Application.Accessor. It registers
 * itself in onResume and clears the registration in onPause and onDestroy, but only while it is
 * still the registered instance. It also offers helpers for swapping fragments with slide
 * animations, reading intent extras, and starting another activity with a forward slide.
 */
package app.signature

import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.locale.LocaleHelper
import ventures.aag.metaonesdk.M1Application
import ventures.aag.metaonesdk.R

abstract class BaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Theme and locale are set before super.onCreate, so views inflated later by subclasses
        // pick them up.
        setTheme(LocaleHelper.getDarkThemeResId())

        val config = resources.configuration
        config.setLocale(LocaleHelper.getLocale())
        resources.updateConfiguration(config, resources.displayMetrics)

        super.onCreate(savedInstanceState)
    }


    override fun onResume() {
        super.onResume()
        // Portrait shows the bars and landscape hides them; an undefined orientation leaves the
        // window as it is.
        when (resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> showSystemUI()
            Configuration.ORIENTATION_LANDSCAPE -> hideSystemUI()
        }

        M1Application.Accessor.setActivity(this)
    }

    /**
     * Subclasses cannot override this. The equality check stops a different activity that
     * registered itself later from being unset.
     */
    final override fun onPause() {
        if (this == M1Application.Accessor.getActivity()) {
            M1Application.Accessor.setActivity(null)
        }
        super.onPause()

    }

    override fun onDestroy() {
        if (this == M1Application.Accessor.getActivity()) {
            M1Application.Accessor.setActivity(null)
        }
        super.onDestroy()
    }

    private fun hideSystemUI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30 and above, content draws behind the system bars, only the navigation bars
            // are hidden, and a swipe brings them back for a moment.
            window.setDecorFitsSystemWindows(false)
            window.insetsController?.apply {
                hide(WindowInsets.Type.navigationBars())
                systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_IMMERSIVE or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
    }

    private fun showSystemUI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(true)
            window.insetsController?.apply {
                show(WindowInsets.Type.navigationBars())
            }
        } else {
            // The pre-API 30 path sets only layout flags here and does not clear the immersive
            // flags set by hideSystemUI.
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        }
    }

    /**
     * With backAnimation the new fragment slides in from the left, as a back move; otherwise it
     * slides in from the right, matching startActivitySlide.
     */
    open fun replaceFragment(frameLayout: Int, nextFragment: Fragment, backAnimation: Boolean = false) {
        val ft = supportFragmentManager.beginTransaction()
        if (backAnimation) {
            ft.setCustomAnimations(
                R.anim.slide_in_left,
                R.anim.slide_out_right
            )
        } else {
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
        }
        ft.replace(frameLayout, nextFragment)
        ft.commit()
    }

    /**
     * Returns null only when the intent has no extras bundle. If the bundle exists but the key is
     * absent, Bundle.getString returns the empty-string default instead.
     */
    fun getStringExtra(key: String): String? {
        intent.extras?.let {
            return it.getString(key, "")
        }
        return null
    }

    /**
     * Like getStringExtra: null without extras, 0 when extras exist but EXPIRES_AT is missing.
     */
    fun getExpiresAt() : Long? {
        intent.extras?.let {
            return it.getLong("EXPIRES_AT", 0L)
        }
        return null
    }


    companion object {
        fun startActivitySlide(activity: BaseActivity, activityClass: Class<*>) {
            val intent = Intent(activity, activityClass)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }
    }
}
