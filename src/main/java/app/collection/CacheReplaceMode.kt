package app.collection

/**
 * Selects how cached messages are shown relative to API results.
 */
enum class CacheReplaceMode {
    // 로컬 캐시에서는 빠르게 보여주고 API데이터로 대체하는것
    CACHE_AND_REPLACE_BY_API,
}
