package ventures.aag.metaonesdk

import android.content.Context
import backend.BackendServer
import keystore.AndroidKeyStoreProvider
import org.robolectric.RuntimeEnvironment

/**
 * Does the host's part for the tests: the keystore the device would have, the backend stand-in
 * with the base-URL setting pointing at it, and the SDK's settings.
 */
object TestHost {
    val backend: BackendServer by lazy { BackendServer.start() }

    fun start(theme: Int? = null, locale: String? = null) {
        AndroidKeyStoreProvider.register()
        val editor = RuntimeEnvironment.getApplication().getSharedPreferences("M1SDK", Context.MODE_PRIVATE).edit()
            .putString("m1_sdk_api_url", backend.baseUrl())
        theme?.let { editor.putInt("m1_sdk_theme", it) }
        locale?.let { editor.putString("m1_sdk_locale", it) }
        editor.commit()
    }
}
