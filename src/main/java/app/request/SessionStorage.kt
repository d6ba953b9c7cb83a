/*
 * Keeps a session key in private shared preferences, encrypted with AesCrypto and tied to a caller
 * key stored in Base64 as a seed. loadSession returns the session key only for the same caller key
 * and wipes all stored values when another key is given.
 */
package app.request

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import app.log.Logger

internal class SessionStorage(context: Context) {
    private val preferences: SharedPreferences = context.getSharedPreferences("", Context.MODE_PRIVATE)
    fun clear() {
        preferences.edit().clear().apply()
    }

    private fun encodeBase64(str: String): String =
        Base64.encodeToString(str.toByteArray(), Base64.NO_WRAP)

    private fun saveSeed(rawSeed: String): String {
        val encodedSeed = encodeBase64(rawSeed)
        preferences.edit().putString("PREFERENCE_KEY_SEED", encodedSeed).apply()
        return encodedSeed
    }

    fun loadSession(key: String): String? {
        val storedSeed = preferences.getString("PREFERENCE_KEY_SEED", null)
        if (storedSeed.isNullOrEmpty()) return null
        // A different key clears every stored value, so the old session can no longer be read.
        if (encodeBase64(key) != storedSeed) {
            clear()
            return null
        }
        val encryptedSessionKey = preferences.getString("PREFERENCE_KEY_SESSION_KEY", null)
        if (encryptedSessionKey.isNullOrEmpty()) return null
        return try {
            // The Base64 seed, not the raw key, is the AES key string: a 12-byte key gives exactly
            // 16 seed characters, while shorter keys are zero-padded.
            AesCrypto.decrypt(storedSeed, encryptedSessionKey)
        } catch (ex: Exception) {
            Logger.error(ex)
            null
        }
    }

    fun saveSession(key: String, sessionKey: String) {
        try {
            val storedSeed = saveSeed(key)
            // An empty session key encrypts to an empty value, which loadSession then reads as no
            // session.
            val encryptedSessionKey = AesCrypto.encrypt(storedSeed, sessionKey)
            preferences.edit().putString("PREFERENCE_KEY_SESSION_KEY", encryptedSessionKey).apply()
        } catch (ex: Exception) {
            Logger.error(ex)
        }
    }
}
