/*
 * Builds one Retrofit instance over an OkHttp client whose interceptor adds fixed client headers,
 * a fresh request id and, when a session token exists, a bearer token to every outgoing request.
 * The base URL is read from stored preferences, with a built-in default, when the object is first
 * touched. Each service interface is created lazily from that one instance, and callbacks are
 * posted to the main looper.
 */
package app.core

import android.os.Handler
import android.os.Looper
import app.locale.LocaleHelper
import app.profile.ProfileService
import app.contacts.ContactService
import app.devices.DeviceService
import app.storage.PreferencesStore
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import sso.SsoApi
import wallet.WalletApi
import java.util.UUID

object ApiClient {
    /**
     * Lazy, so the client is built inside init, at the moment the Retrofit builder first reads it.
     */
    private val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor(HeaderInterceptor())
            .build()
    }

    private var retrofit: Retrofit? = null

    /**
     * Created on first access; any access runs the object's init first, so retrofit is already set
     * by then.
     */
    val auth: SsoApi by lazy {
        retrofit!!.create(SsoApi::class.java)
    }

    val wallets: WalletApi by lazy {
        retrofit!!.create(WalletApi::class.java)
    }

    private val deviceService: DeviceService by lazy {
        retrofit!!.create(DeviceService::class.java)
    }

    private val contacts: ContactService by lazy {
        retrofit!!.create(ContactService::class.java)
    }

    private val profiles: ProfileService by lazy {
        retrofit!!.create(ProfileService::class.java)
    }

    init {
        retrofit = Retrofit.Builder()
            .baseUrl(LocaleHelper.prefs.getApiUrl("https://ws-test.api.example/metaone/"))
            .addConverterFactory(GsonConverterFactory.create())
            .client(httpClient)
            // The callbacks update views, so they run on the main thread as on a device.
            .callbackExecutor(Handler(Looper.getMainLooper())::post)
            .build()
    }

    class HeaderInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val originalRequest = chain.request()

            // Generate a unique Request ID
            val requestId = UUID.randomUUID().toString()
            // Read on every request, so a token stored or cleared after login applies to the next
            // call without rebuilding the client.
            val authToken = SecureSessionStore.getAccessToken()

            val preferences: PreferencesStore = LocaleHelper.prefs

            // Build the new request with headers
            val requestBuilder = originalRequest.newBuilder()
                .header("Content-Type", "application/json")
                .header("Content-Language", "en-US")
                .header("X-Domain", "AAG")
                .header("X-Realm", "SHARE")
                .header("X-Client-Uri", "android://")
                .header("X-Client-Ver", "3.2.1")
                .header("X-Request-Id", requestId)

            // With a blank token the request goes out without an Authorization header.
            if (authToken.isNotBlank()) {
                requestBuilder.header("Authorization", "Bearer $authToken")
            }

            // Matching is a substring test on the full URL, so any path containing one of these
            // entries qualifies.
            val mockEndpoints = listOf("mdm/","sso/login")

            val url = originalRequest.url.toString()

            // These endpoints are called without the metaone path segment
            if (mockEndpoints.any { url.contains(it) }) {
                // For example, .../metaone/sso/login becomes .../sso/login before the request
                // proceeds.
                requestBuilder.url(url.replace("/metaone", "").replace("/metaone-mainnet", ""))
            }

            return chain.proceed(requestBuilder.build())
        }
    }

}
