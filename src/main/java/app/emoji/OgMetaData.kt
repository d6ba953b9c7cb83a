/*
 * Reads a link's Open Graph tags from JSON into nullable fields and writes them back under the
 * same "og:" keys, so the constructor can read toJsonObject's output again.
 */
package app.emoji

import app.util.getAsOrNull
import app.util.putValue
import com.google.gson.JsonObject

/**
 * The Open Graph tags of a link in a message: title, URL, description and image.
 */
class OgMetaData(json: JsonObject) {
    /**
     * Null when the key is missing, holds JSON null, or holds an object or array.
     */
    val title: String? = json.getAsOrNull<String>("og:title")
    val url: String? = json.getAsOrNull<String>("og:url")
    val description: String? = json.getAsOrNull<String>("og:description")
    val imageUrl: String? = json.getAsOrNull<String>("og:image")

    fun toJsonObject(): JsonObject = JsonObject().apply {
        putValue("og:title", title)
        putValue("og:url", url)
        putValue("og:description", description)
        putValue("og:image", imageUrl)
    }

    override fun toString(): String = "OgMetaData(title=$title, url=$url, description=$description, imageUrl=$imageUrl)"
}
