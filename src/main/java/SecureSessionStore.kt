/*
 * Keeps the session data (access token, expiry and user state) and reads stored config, account
 * and profile entries in encrypted shared preferences. Each key name and each value also passes
 * through AesCrypto with a password from SecureStore. A read encrypts the fixed key name again to
 * find the entry, then decrypts the value and, for object entries, parses the JSON with Gson. A
 * lookup therefore finds an entry only if AesCrypto.encrypt gives the same output for the same
 * text and key on every call. This object writes only the token, expiry and user state; it just
 * reads the other entries.
 */
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import api.model.AuthResponse
import api.model.GetProfileResponse
import app.storage.NativeUtils
import app.util.Clock
import com.cybavo.wallet.service.auth.UserState
import com.google.gson.Gson
import ventures.aag.metaonesdk.M1Application

object SecureSessionStore {
    /**
     * Set up on first access to the object, before the init block runs. Key names are encrypted
     * with AES256-SIV and values with AES256-GCM under a keystore master key. The M1Application
     * instance must already exist, since getContext uses !!.
     */
    val securePrefs: SharedPreferences = EncryptedSharedPreferences.create("M1SDK_SECURE_PREFS", MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC), M1Application.Accessor.getContext(), EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM)
    /**
     * The password used by every AesCrypto call in this object; the init block sets it.
     */
    var encryptionKey: String = ""

    init {
        // Load the encryption key, generating and storing one first if none exists
        encryptionKey = SecureStore.loadPassword() ?: run {
            // The !! throws if SecureStore still returns null after storing. That failure aborts
            // the object's initialization.
            SecureStore.storePassword(NativeUtils.generateRandomPassword()); SecureStore.loadPassword()!!
        }
    }

    fun putPreference(key: String, value: String) {
        securePrefs.edit().putString(key, value).apply()
    }

    fun getPreference(key: String): String? = securePrefs.getString(key, null)


    fun storeAuthData(data: AuthResponse) {
        // A null token is stored as the encryption of an empty string, so getAccessToken returns
        // the same "" as when nothing is stored.
        putPreference(AesCrypto.encrypt("accessToken_",encryptionKey), AesCrypto.encrypt(data.accessToken ?: "",encryptionKey))
        putPreference(AesCrypto.encrypt("expiresAt_",encryptionKey), AesCrypto.encrypt(data.expireAt.toString(),encryptionKey))
    }

    fun setUserState(state: UserState?) {
        if(state == null){
            // A null state removes the entry instead of writing a value, so getUserState then
            // returns null.
            securePrefs.edit().remove(AesCrypto.encrypt("userState_",encryptionKey)).apply()
            return
        }

        val encryptKey = AesCrypto.encrypt("userState_",encryptionKey)
        val encryptValue = AesCrypto.encrypt(NativeUtils.toJsonString(state),encryptionKey)
        putPreference(encryptKey, encryptValue)
    }


    fun getAccessToken(): String {
        // A missing entry yields an empty string, not null.
        return getPreference(AesCrypto.encrypt("accessToken_",encryptionKey))?.let { AesCrypto.decrypt(it,encryptionKey) } ?: ""
    }

    fun getExpiresAt(): Long? {
        return try{
            // Decryption errors and text that is not a number are caught and return null, so
            // callers can't tell them from a missing entry.
            getPreference(AesCrypto.encrypt("expiresAt_",encryptionKey))?.let { AesCrypto.decrypt(it,encryptionKey) }?.toLong()
        }
        catch(e: Exception){
            null
        }
    }

    // 1: token still valid for more than 30 seconds, 3: token expired, 2: no expiry stored
    fun getAuthStatus(): Int {
        val expireAt = getExpiresAt()
        if (expireAt != null) {
            // Needs more than 30 seconds left. At now = 1000, an expireAt of 1031 gives 1 and 1030
            // gives 3.
            return if (expireAt > Clock.nowSeconds() + 30)  1 else 3
        }
        return 2
    }


    fun getAppConfig(): Config? {
        val data = getPreference(AesCrypto.encrypt("appConfig_",encryptionKey))?.let { AesCrypto.decrypt(it,encryptionKey) }
        // Missing or empty data gives null. Malformed JSON is not caught here, so the Gson
        // exception reaches the caller.
        return if (data != null && data != "") Gson().fromJson(data, Config::class.java) else null
    }

    fun getUserState(): UserState? {
        val data = getPreference(AesCrypto.encrypt("userState_",encryptionKey))?.let { AesCrypto.decrypt(it,encryptionKey) }
        return if (data != null && data != "") Gson().fromJson(data, UserState::class.java) else null
    }

    /**
     * Holds a single address read from the stored JSON.
     */
    data class Account(val address: String)

    fun getCurrentAccount(): Account {
        val data = getPreference(AesCrypto.encrypt("currentAccount_",encryptionKey))?.let { AesCrypto.decrypt(it,encryptionKey) }
        /**
         * Never returns null; with no data it falls back to an Account with an empty address.
         */
        return if (data != null && data != "") Gson().fromJson(data, Account::class.java) else Account("")
    }

    fun getUserProfile(): GetProfileResponse? {
        val data = getPreference(AesCrypto.encrypt("userProfile_",encryptionKey))?.let { AesCrypto.decrypt(it,encryptionKey) }
        // Same lookup as getAppConfig: null when empty or missing, and Gson errors propagate.
        return if (data != null && data != "") Gson().fromJson(data, GetProfileResponse::class.java) else null
    }




}
