/*
 * Encrypts a string with AES, using a hex-encoded key, and returns Base64 text.
 */
package app.util

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

internal object AesCipher {
    
    fun encrypt(input: String, key: String): String {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(hexStringToByteArray(key), "AES"))
        // The input becomes UTF-8 bytes. Base64.DEFAULT inserts line breaks, so the output can
        // contain newlines.
        return Base64.encodeToString(cipher.doFinal(input.toByteArray()), Base64.DEFAULT)
    }

    // Decodes a hex string, two characters per byte
    private fun hexStringToByteArray(hex: String): ByteArray {
        val length = hex.length
        // The key must have an even length: for odd lengths, hex[i + 1] runs past the end.
        val bytes = ByteArray(length / 2)
        for (i in 0 until length step 2) {
            // Example: "1f" gives (1 shl 4) + 15 = 31.
            bytes[i / 2] = ((Character.digit(hex[i], 16) shl 4) + Character.digit(hex[i + 1], 16)).toByte()
        }
        return bytes
    }
}
