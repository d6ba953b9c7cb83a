/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, carrying ciphertext as
 * Base64 text without line breaks. A string key becomes a 16-byte AES key, and both directions use
 * the same iv field, so text from encrypt comes back through decrypt with the same key string.
 */
package app.request

import android.text.TextUtils
import android.util.Base64
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.Key
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

internal object AesCrypto {
    private val iv = ByteArray(16)
    
    // Key bytes are the UTF-8 bytes of the string, zero-padded or cut to 16 bytes.
    private fun buildKey(str: String?): Key? {
        if (str == null || TextUtils.isEmpty(str)) return null
        // Sixteen bytes makes this an AES-128 key whatever the string's length.
        val info = ByteArray(16)
        val StrBytes = str.toByteArray()
        System.arraycopy(StrBytes, 0, info, 0, Math.min(info.size, StrBytes.size))
        return SecretKeySpec(info, "AES")
    }
    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    fun decrypt(key: String, encodedStr: String): String {
        // Empty input comes back unchanged without building a key or a cipher.
        if (encodedStr.isEmpty()) return encodedStr
        val aesSecKey2 = buildKey(key)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, aesSecKey2, IvParameterSpec(iv))
        // The Base64 text is decoded, decrypted with its padding stripped, and read back as UTF-8
        // text.
        return String(cipher.doFinal(Base64.decode(encodedStr, Base64.NO_WRAP)))
    }
    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    fun encrypt(key: String, text: String?): String? {
        // Null or empty text is returned unchanged.
        if (text == null || TextUtils.isEmpty(text)) return text
        val aesSecKey2 = buildKey(key)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, aesSecKey2, IvParameterSpec(iv))
        // Padding rounds the cipher bytes up to the next multiple of 16 and always adds at least
        // one byte: 10 UTF-8 bytes give 16 cipher bytes and 24 Base64 characters, while 16 bytes
        // give 32 and 44.
        return Base64.encodeToString(cipher.doFinal(text.toByteArray()), Base64.NO_WRAP)
    }
}
