package app.chat.command

import app.error.ChatException

/**
 * The next step of a command whose socket send failed: it sends the same request another way and
 * returns the command the server answered with.
 */
fun interface CommandLink {
    /**
     * Declared so that Java callers must catch a failed fallback send as ChatException.
     */
    @Throws(ChatException::class)
    fun build(): BaseCommand
}
