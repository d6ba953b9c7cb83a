package app.listener

/**
 * Marker interface passed to [ConnectionHandler.onReconnected].
 */
interface ListenerMarker
