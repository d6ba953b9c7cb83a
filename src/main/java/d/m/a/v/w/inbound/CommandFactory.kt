package d.m.a.v.w.inbound

import app.chat.command.BaseCommand

/**
 * Factory contract for producing [BaseCommand] instances from raw server payloads.
 */
interface CommandFactory {
    /** Parse a raw payload string into a [BaseCommand].
     * @param payload full raw message string
     * @return the parsed command, or null for unknown types or payloads that fail to parse
     */
    fun parse(payload: String): BaseCommand?
}
