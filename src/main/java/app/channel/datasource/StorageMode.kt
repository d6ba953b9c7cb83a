package app.channel.datasource

/**
 * Where channel data is kept: nowhere, in the database only, in memory only, or in both.
 */
enum class StorageMode {
    NONE, // 저장 안함
    DB_ONLY, // DB에만 저장
    MEMORY_ONLY, // 메모리에만 저장
    DB_AND_MEMORY // DB, 메모리에 모두 저장
}
