/*
 * Enumerates two push trigger choices, each carrying a lowercase string value.
 */
package app.emoji

enum class PushTriggerOption(
    val value: String
) {
    DEFAULT("default"),

    SUPPRESS("suppress");

    companion object
}
