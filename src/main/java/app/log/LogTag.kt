/*
 * Fixed tags whose tag strings Logger overloads hand to the printers.
 */
package app.log

internal enum class LogTag(val tag: String) {
    DEFAULT("SendbirdChat"),
    CONNECTION("CONNECTION"),
    API("API"),
    PINGER("PINGER"),
    DB("DB"),
    MESSAGE_SYNC("MESSAGE_SYNC"),
    AUTO_RESENDER("AUTO_RESENDER")
}
