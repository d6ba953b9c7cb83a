package me.circle24.app

import android.os.Looper
import app.core.ChatClient
import app.listener.ReconnectListener
import chatserver.ChatServer
import chatserver.ChatState
import com.mixpanel.android.mpmetrics.MPConfig
import org.junit.After
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.BindException
import java.net.URI

/**
 * The app against the stand-in chat server (stubs/chatserver): after each test the SDK is
 * disconnected and the server stops.
 */
abstract class ChatServerAppTest {
    protected val context = RuntimeEnvironment.getApplication()
    /** The manifest's meta-data, as the package manager holds them for the app to read. */
    protected val settings = shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo!!.metaData
    protected var server: ChatServer? = null

    /**
     * Starts the server on the settings' port. Another run on this machine may hold it: then any
     * free port, and the settings (the chat host, Mixpanel's endpoints) point there.
     */
    protected fun startServer(seed: File = ChatState.DEFAULT_SEED): ChatServer = try {
        // The port is taken from the chat host URI in the settings.
        ChatServer(seed).start(URI(settings.getString("me.circle24.app.CHAT_HOST")).port)
    } catch (e: BindException) {
        ChatServer(seed).start().also {
            // Rewritten before the app reads it, so the app connects to the port actually bound.
            settings.putString("me.circle24.app.CHAT_HOST", it.wsHost)
            MPConfig.getInstance(context).setServerURL(it.state.baseUrl)
        }
    }.also { server = it }

    @After
    fun stop() {
        var done = false
        // The server is stopped only once the SDK has answered this callback.
        ChatClient.runWhenReady(object : ReconnectListener {
            override fun onReconnected() {
                done = true
            }
        })
        awaitOnMainLooper { done }
        server?.shutdown()
    }

    /** Idles the main looper until [condition] holds, for at most 10 s. */
    protected fun awaitOnMainLooper(condition: () -> Boolean) {
        // 400 rounds of 25 ms, about 10 s.
        repeat(400) {
            // Idling runs the callbacks posted to the main looper before each check.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
        throw AssertionError("no answer")
    }
}
