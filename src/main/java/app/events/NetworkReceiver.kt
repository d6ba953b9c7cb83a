/*
 * Tracks whether the device has a usable network and tells ConnectionListener instances when that
 * changes. On Android O and later a default network callback counts a network as connected only
 * when it reports both the internet and validated capabilities; on earlier versions a
 * CONNECTIVITY_ACTION receiver reads the active network info. Both paths write the shared
 * connected flag that isConnected returns. No events arrive until register is called with a
 * context, and calling it again replaces the earlier registration.
 */
package app.events

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import app.log.Logger

internal class NetworkReceiver(
    private val connectivityManager: ConnectivityManager,
    private val broadcaster: Broadcaster<ConnectionListener> = Broadcaster<ConnectionListener>(false),
) : ChannelSource<ConnectionListener> {
    /**
     * Starts false, so until a callback or broadcast arrives isConnected reports no connection.
     */
    private var connected: Boolean = false

    private val networkCallback: ConnectivityManager.NetworkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            val newConnected = (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))

            // Only a change from the stored value is broadcast; repeated capability updates for
            // the same state send nothing.
            if (isConnected() != newConnected) {
                Logger.dev("newConnected : $newConnected")
                connected = newConnected
                if (newConnected)
                    broadcaster.forEachListener { it.onConnected() }
                else
                    broadcaster.forEachListener { it.onDisconnected() }
            }
        }

        // Clears the flag and notifies onDisconnected on every loss, without comparing against the
        // previous value.
        override fun onLost(network: Network) {
            Logger.dev("Network lost : $network")
            connected = false
            broadcaster.forEachListener { it.onDisconnected() }
        }
    }

    private val connectivityReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // If reading the network info throws, the device is treated as having no network.
            val networkInfo = try {
                connectivityManager.activeNetworkInfo
            } catch(e : Exception) {
                e.printStackTrace()
                null
            }

            // Unlike the callback path, every broadcast notifies listeners, even when the state
            // did not change.
            if (networkInfo?.isConnected == true) {
                Logger.dev("newConnected : true")
                connected = true
                broadcaster.forEachListener { it.onConnected() }
            } else {
                Logger.dev("newConnected : false")
                connected = false
                broadcaster.forEachListener { it.onDisconnected() }
            }
        }
    }

    fun isConnected(): Boolean {
        return (connected)
    }

    fun register(context: Context) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // Unregistering first keeps repeated register calls from adding the same callback
                // twice; any exception, such as when it was not yet registered, is ignored.
                connectivityManager.unregisterNetworkCallback(networkCallback)
            } catch(e : Exception) {}

            connectivityManager.registerDefaultNetworkCallback(networkCallback)
        } else {
            try {
                // The same re-registration guard for the broadcast receiver path.
                context.unregisterReceiver(connectivityReceiver)
            } catch(e : Exception) {}

            context.registerReceiver(
                connectivityReceiver,
                IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            )
        }
    }


    /**
     * Listener registration is delegated to the broadcaster unchanged.
     */
    override fun add(listener: ConnectionListener) {
        broadcaster.add(listener)
    }

    override fun putWithKey(
        key: String,
        listener: ConnectionListener,
        isInternal: Boolean,
    ) {
        broadcaster.putWithKey(key, listener, isInternal)
    }

    override fun removeByIdentity(listener: ConnectionListener): ConnectionListener? {
        return broadcaster.removeByIdentity(listener)
    }

    override fun removeByKey(key: String): ConnectionListener? {
        return broadcaster.removeByKey(key)
    }
}
