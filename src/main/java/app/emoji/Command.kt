package app.emoji

import com.google.gson.JsonObject

/**
 * The emoji container: the server's answer to the emoji categories request, as it came.
 */
class Command(val json: JsonObject)
