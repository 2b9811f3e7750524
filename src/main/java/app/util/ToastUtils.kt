/*
 * Shows user messages either as a platform Toast or as a GlobalMessageData sent to
 * MessageToast.Toaster. Also maps language codes to locale tags, resolves theme attributes and
 * lists the selectable themes.
 */
package app.util

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import android.widget.Toast
import java.util.UUID
import ventures.aag.metaonesdk.R
import GlobalMessageData
import MessageToast

object ToastUtils {
    
    /**
     * A null context shows nothing and raises no error.
     */
    fun showToast(context: Context?, message: String?) {
        context?.let {
            Toast.makeText(it, message, Toast.LENGTH_LONG).show()
        }
    }
    
    object Notifications {
        
        fun showError(text: String) {
            // Error messages stay visible for 5000 ms.
            showMessage("error", text, 5000L)
        }
        
        fun showMessage(type: String, text: String, duration: Long) {
            val message = GlobalMessageData(
                type = type,
                text = text,
                uuid = UUID.randomUUID().toString(),
                visibleTime = duration,
            )

            MessageToast.Toaster.show(message)
        }
        
        fun localeTagForLanguage(languageCode: String): String {
            // Takes the first LanguageCodes entry whose code matches. If none matches, it falls
            // back to the tag of EN.
            val localeTag = LanguageCodes.values()
                .find { LanguageCodes.languageCode(it) == languageCode }
                ?.let { LanguageCodes.localeTag(it) }
                ?: LanguageCodes.localeTag(LanguageCodes.EN)
            
            return localeTag
        }

        fun resolveThemeAttribute(attr: Int, theme: Resources.Theme): Int {
            val typedValue = TypedValue()
            // Passing true follows references to their final value. An unresolved attribute leaves
            // data at its default.
            theme.resolveAttribute(attr, typedValue, true)
            return typedValue.data
        }

        /**
         * Pairs each theme's style resource with a string key.
         */
        enum class ThemeOption(val styleRes: Int, val key: String) {
            LIGHT(R.style.M1SDKTheme_Light, "light"),
            DARK(R.style.M1SDKTheme_Dark, "dark"),
            BLUE(R.style.M1SDKTheme_Blue, "blue")
        }
    }
}
