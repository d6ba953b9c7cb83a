/*
 * Builds one shared Gson instance, created on first access of the object, with custom adapters for
 * files, message metadata, users, channel queries, restricted users and senders. Type adapters
 * registered this way replace reflection-based handling for exactly those classes.
 */
package app.events

import app.emoji.MessageMetaArray
import app.chat.core.AppSession
import app.cache.json.FileJsonAdapter
import app.chat.sender.ChannelQuery
import app.chat.sender.RestrictedUser
import app.chat.sender.Sender
import app.chat.sender.User
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.File

/**
 * Shared [Gson] instance with the app's type adapters.
 */
internal object GsonHolder {
    val gson: Gson = GsonBuilder()
        .registerTypeAdapter(File::class.java, FileJsonAdapter())
        .registerTypeAdapter(MessageMetaArray::class.java, MessageMetaArray.Adapter())
        .registerTypeAdapter(User::class.java, User.Adapter())
        .registerTypeAdapter(ChannelQuery::class.java, ChannelQuery.Adapter())
        .registerTypeAdapter(RestrictedUser::class.java, RestrictedUser.Adapter())
        .registerTypeAdapter(Sender::class.java, Sender.Adapter())
        .setExclusionStrategies(object : ExclusionStrategy {
            // Any field or value of type AppSession is left out of both serialization and
            // deserialization; no field is skipped by name.
            override fun shouldSkipClass(clazz: Class<*>) = clazz == AppSession::class.java
            override fun shouldSkipField(f: FieldAttributes) = false
        })
        .create()
}
