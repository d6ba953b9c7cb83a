package app.listener

import app.chat.sender.User

/**
 * This interface is meant to handle results. (e.g. As a parameter for a function)
 */
abstract class UserCountHandler {
    /**
     * A callback for when the result is ready.
     *
     * @param users    List of retrieved users.
     */
    abstract fun onResult(users: List<User>)

    /**
     * A callback for when total count is ready.
     *
     * @param totalCount               Total user count.
     * @param totalCountByCustomType   Total user count by filtering the user's custom type.
     */
    open fun onCountsRetrieved(totalCount: Int, totalCountByCustomType: Map<String, Int>) = Unit
}
