package app.collection

/**
 * Marks a class that the chat SDK hands to its callers but builds only itself.
 */
@MustBeDocumented
annotation class InternalChatApi
