/*
 * Exposes a fixed three-day retention window in milliseconds: 3 × 86,400,000 = 259,200,000.
 */
package app.chat.send

import java.util.concurrent.TimeUnit

internal object RetentionPolicy {


    private val EXPIRY_DURATION_MILLIS = TimeUnit.DAYS.toMillis(3)

    val retentionMillis: Long
        get() = EXPIRY_DURATION_MILLIS
}
