/*
 * Describes a fixed request for the emoji category list that never requires a current user.
 */
package app.emoji.request

import d.m.a.v.w.inbound.ApiRequest2
import api.request.body.ApiEndpoint

class EmojiCategoriesRequest :ApiRequest2{


    override val url = ApiEndpoint.EMOJI_CATEGORIES.publicUrl()

    private val retryable = false
    override val isCurrentUserRequired: Boolean get() {
        return retryable
    }
}
