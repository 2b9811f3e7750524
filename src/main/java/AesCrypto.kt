/*
 * Encrypts and decrypts strings with the provider's default "AES" transformation and carries the
 * ciphertext as Base64 text. decrypt returns the original text only when it is given the same key
 * string that encrypt used. encryptUser encrypts Credentials().user with a raw byte key.
 */
import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object AesCrypto {

    fun encrypt(data: String, key: String): String {
        // The key string's bytes become the AES key directly, so their length must be 16, 24 or
        // 32, or init throws.
        val keySpec = SecretKeySpec(key.toByteArray(), "AES")
        val cipher = Cipher.getInstance("AES")
        cipher.init(Cipher.ENCRYPT_MODE, keySpec)
        return Base64.encodeToString(cipher.doFinal(data.toByteArray()), Base64.DEFAULT)
    }

    fun decrypt(data: String?, key: String): String {
        val keySpec = SecretKeySpec(key.toByteArray(), "AES")
        val cipher = Cipher.getInstance("AES")
        cipher.init(Cipher.DECRYPT_MODE, keySpec)
        return String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)))
    }

    fun encryptUser(key: ByteArray): String {
        val keySpec = SecretKeySpec(key, "AES")
        val cipher = Cipher.getInstance("AES")
        cipher.init(Cipher.ENCRYPT_MODE, keySpec)
        return Base64.encodeToString(
            cipher.doFinal(Credentials().user.toByteArray()), Base64.DEFAULT
        )
    }
}
