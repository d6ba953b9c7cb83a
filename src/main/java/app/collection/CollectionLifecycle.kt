/*
 * Orders a collection's lifecycle stages by number, so stage checks compare values. DISPOSED, at
 * -1, fails every check.
 */
package app.collection

internal enum class CollectionLifecycle(val value: Int) {
    DISPOSED(-1),
    CREATED(0),
    INITIALIZE_STARTED(1),
    INITIALIZED_CACHE(2),
    INITIALIZED(3);

    /**
     * True for INITIALIZED_CACHE and INITIALIZED. For example, INITIALIZE_STARTED (1) is below 2,
     * so it gives false.
     */
    internal fun initializeCache(): Boolean {
        return value >= INITIALIZED_CACHE.value
    }

    internal fun initializeDone(): Boolean {
        return this === INITIALIZED
    }

    /**
     * True from INITIALIZE_STARTED onward. CREATED (0) and DISPOSED (-1) give false.
     */
    internal fun initializeStarted(): Boolean {
        return value >= INITIALIZE_STARTED.value
    }
}
