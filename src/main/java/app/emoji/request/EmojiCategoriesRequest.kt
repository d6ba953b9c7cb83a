package app.emoji.request

import com.chat.android.core.network.request.ApiRequest2
import api.request.body.ApiEndpoint

/**
 * Fetches the list of emoji categories from a fixed public endpoint. It has no parameters, and
 * retrying is off.
 */
class EmojiCategoriesRequest :ApiRequest2{


    private val url = ApiEndpoint.EMOJI_CATEGORIES.publicUrl()

    override fun getUrl(): String {
        return url
    }

    private val retryable = false

    @Override
    override fun isRetryable(): Boolean {
        return retryable
    }
}
