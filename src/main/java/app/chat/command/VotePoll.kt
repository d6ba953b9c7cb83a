package app.chat.command

/**
 * Declares no fields of its own; it only tags the payload VOTE_POLL.
 */
class VotePoll(payload: String) : BaseCommand(CommandType.VOTE_POLL, payload)
