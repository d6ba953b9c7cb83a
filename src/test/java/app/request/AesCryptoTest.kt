/*
 * Checks that encrypting a session key under a seed gives a different text, which decrypts back
 * under the same seed. A different seed gives different output, and empty input comes back empty.
 */
package app.request

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AesCryptoTest {
    @Test
    fun sessionKeyRoundTripsUnderItsSeedOnly() {
        val encrypted = AesCrypto.encrypt("dXNlci0x", "session-key-123")!!
        assertNotEquals("session-key-123", encrypted)
        assertEquals("session-key-123", AesCrypto.decrypt("dXNlci0x", encrypted))
        assertNotEquals(encrypted, AesCrypto.encrypt("dXNlci0y", "session-key-123"))
        // nothing to encrypt or decrypt passes through
        assertEquals("", AesCrypto.encrypt("dXNlci0x", ""))
        assertEquals("", AesCrypto.decrypt("dXNlci0x", ""))
    }
}
