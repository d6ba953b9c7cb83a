/*
 * Error codes that AutoResender treats as a deleted channel instead of retrying the resend.
 */
package app.chat.send

val nonRetryableCodes = setOf(
    900020,
    900500,
)
