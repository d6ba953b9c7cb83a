package app.chat.core

/**
 * The products a user agent names, each with the short code it is written with: `Core` gives
 * "c4.0.5" for version 4.0.5. [None] stands for an unknown product and is never written.
 */
enum class ProductScope(val value: String, private val code: String) {
    Core("core", "c"),
    UiKit("uikit", "u"),
    None("", "");

    fun getValue(version: String): String = "$code$version"

    companion object {
        /**
         * Matching ignores case, so "UIKIT" gives UiKit. None is never matched and is only
         * returned as the fallback.
         */
        fun fromValue(value: String): ProductScope =
            values().firstOrNull { it != None && it.value.equals(value, ignoreCase = true) } ?: None
    }
}
