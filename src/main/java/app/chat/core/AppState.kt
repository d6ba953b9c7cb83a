package app.chat.core

/**
 * Whether the app has an activity in front of the user.
 */
enum class AppState {
    /**
     * There are only two states; an app with no activity in front is BACKGROUND.
     */
    FOREGROUND,
    BACKGROUND
}
