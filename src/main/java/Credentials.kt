/**
 * Holds two fixed strings; AesCrypto.encryptUser encrypts the user value.
 */
class Credentials {
    val user = "QNqIDQpWyj"
    val service = "fba355de-1d7c-40be-b587-ad8805f8c042"
}
