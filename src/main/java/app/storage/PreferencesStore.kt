package app.storage

import android.content.Context
import ventures.aag.metaonesdk.M1Application

class PreferencesStore {
    private val prefs = M1Application.Accessor.getContext().getSharedPreferences("M1SDK", Context.MODE_PRIVATE)

    /**
     * The caller supplies the fallback used when no theme has been saved.
     */
    fun getThemeMode(default: Int): Int = this.prefs.getInt("m1_sdk_theme", default)

    /**
     * The backend's base URL; the caller supplies the default used when none is saved.
     */
    fun getApiUrl(default: String): String = this.prefs.getString("m1_sdk_api_url", default)!!

    fun getLocale(): String {
        // The "en" default means the value is never null, so the assertion cannot fail for a
        // missing key.
        return this.prefs.getString("m1_sdk_locale", "en")!!
    }
}
