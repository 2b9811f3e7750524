/*
 * Reads theme and locale settings from a preferences store.
 */
package app.locale

import app.storage.PreferencesStore
import ventures.aag.metaonesdk.R
import java.util.Locale

object LocaleHelper {

    val prefs = PreferencesStore()

    fun getDarkThemeResId(): Int {
        return prefs.getThemeMode(
            R.style.M1SDKTheme_Dark
        )
    }

    fun getLocale(): Locale {
        val locale = prefs.getLocale()
        // Example: "en_US" gives language "en" and country "US"; parts past the second are
        // ignored.
        if (locale.contains("_")) {
            val split = locale.split("_")
            return Locale(
                split[0],
                split[1]
            )
        }
        return Locale(locale)
    }
}
