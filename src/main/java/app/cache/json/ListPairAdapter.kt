/*
 * Fixes the pair adapter's sides to a User list and a string list.
 */
package app.cache.json

import app.chat.sender.User

internal class ListPairAdapter : AbstractPairAdapter<List<User>?, List<String>?>()
