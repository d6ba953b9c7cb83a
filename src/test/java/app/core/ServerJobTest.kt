package app.core

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import app.channel.datasource.PreferenceCache
import app.chat.core.ChatMain
import app.error.ChatException
import app.events.ApplicationStateHandler
import app.events.NetworkReceiver
import app.listener.ConnectionStateHandler
import app.listener.ReconnectListener
import app.params.InitParams
import chatserver.ChatServer
import org.junit.After
import org.junit.Assert.assertNull
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.util.concurrent.CountDownLatch

/**
 * The SDK as an app starts it (init, the chat host, connect) against the stand-in chat server,
 * seeded from src/test/resources/chat/jobs-seed.json.
 */
abstract class ServerJobTest {
    /**
     * Each test instance runs its own server from the seed file; a missing resource fails at the
     * non-null assertion.
     */
    protected val server = ChatServer(File(javaClass.getResource("/chat/jobs-seed.json")!!.toURI())).start()
    private val others = mutableListOf<ChatMain>()

    @After
    fun stopServer() {
        // Other clients go first, then this SDK's own connection, then the server.
        others.forEach { it.destroy() }
        // Waits for runWhenReady's callback only while the SDK is ready.
        if (ChatClient.isSdkReady) await<Unit> { done -> ChatClient.runWhenReady(object : ReconnectListener { override fun onReconnected() = done(Unit) }) }
        server.shutdown()
    }

    /** Runs [call] with a callback and returns what the callback got, idling the main looper meanwhile. */
    protected fun <T> await(call: ((T) -> Unit) -> Unit): T {
        val done = CountDownLatch(1)
        var result: T? = null
        call { result = it; done.countDown() }
        awaitThat { done.count == 0L }
        // T may be nullable, so a null result is returned as it came.
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    /** Inits the SDK; a new app id (the default) builds a new core and cache. The network is up. */
    protected fun startSdk(useCaching: Boolean = true, foreground: Boolean = true, appId: String = "app-${System.nanoTime()}") {
        // The SDK's preferences outlive Robolectric's application of one test; a new install has none.
        PreferenceCache.clear()
        // null means init succeeded; the error otherwise fails the assertion below.
        val error = await<ChatException?> { done ->
            ChatClient.init(InitParams(appId, RuntimeEnvironment.getApplication(), useCaching, isForeground = foreground), object : ConnectionStateHandler {
                override fun onInitSucceeded() = done(null)
                override fun onMigrationStarted() = Unit
                override fun onInitFailed(e: ChatException) = done(e)
            })
        }
        assertNull(error)
        // The SDK follows the registered network callbacks, so the network must be up before
        // connect.
        networkUp()
        // Set after init, which builds ChatClient.main.
        ChatClient.main.wsHost = server.wsHost
    }

    /** The device's network comes up or goes, as the platform reports it to the registered callbacks. */
    protected fun networkUp(up: Boolean = true) {
        val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // Both INTERNET and VALIDATED are set on the capabilities.
        val capabilities = ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
        // Reaches only callbacks already registered; with none, nothing changes.
        shadowOf(manager).networkCallbacks.forEach {
            if (up) it.onCapabilitiesChanged(ShadowNetwork.newInstance(1), capabilities) else it.onLost(ShadowNetwork.newInstance(1))
        }
        // The SDK drops its socket on its own threads: a send is refused only once it has.
        if (!up) awaitThat { ChatClient.connectionState != ConnectionListener.OPEN }
    }

    /** Idles the main looper until [condition] holds, for at most 10 s. */
    protected fun awaitThat(condition: () -> Boolean) {
        // Up to 500 rounds of 20 ms, 10 s in all.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("no answer")
    }

    protected fun connect() = assertNull(await<ChatException?> { done -> ChatClient.connect("me", "me-token") { _, e -> done(e) } })

    /** A second client on this machine, logged in as [userId]. */
    internal fun otherClient(userId: String, token: String): ChatMain {
        val app = RuntimeEnvironment.getApplication()
        // A separate app id gives this client its own core.
        val main = ChatMain("app-other", app, ApplicationStateHandler(), NetworkReceiver(app.getSystemService(ConnectivityManager::class.java)!!), false)
        others.add(main)
        // This client is marked connected directly instead of through networkUp.
        main.context.isNetworkConnected = true
        main.wsHost = server.wsHost
        val error = await<ChatException?> { done -> main.connect(userId, token, null, null) { _, e -> done(e) } }
        assertNull(error)
        return main
    }
}
