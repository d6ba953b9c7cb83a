package me.circle24.app

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import app.core.ChatClient
import app.error.ChatException
import app.listener.ConnectionStateHandler
import app.params.InitParams
import io.flutter.plugin.common.MethodChannel
import java.lang.ref.WeakReference

/** The launcher: serves the media picker to the Flutter side through its method channel. */
class MainActivity : ComponentActivity() {
    val channel = MethodChannel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The plugin registers its picker launcher when built, so it is built before the start.
        channel.setMethodCallHandler(MediaPickerPlugin(WeakReference(this)))
        // The SDK starts as the app would: application id, chat host and signed-in user come from
        // the manifest's settings (me.circle24.app.CHAT_*).
        val settings = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
        // The !! throws if the app id is missing from the manifest. The access token may be
        // absent.
        ChatClient.init(InitParams(settings.getString("me.circle24.app.CHAT_APP_ID")!!, applicationContext, true), object : ConnectionStateHandler {
            override fun onInitSucceeded() {
                // The host is set before connect, so the connection uses the configured host.
                ChatClient.main.wsHost = settings.getString("me.circle24.app.CHAT_HOST")
                ChatClient.connect(
                    settings.getString("me.circle24.app.CHAT_USER_ID")!!, settings.getString("me.circle24.app.CHAT_ACCESS_TOKEN"), null
                )
            }
            override fun onMigrationStarted() = Unit
            override fun onInitFailed(e: ChatException) = Unit
        })
    }
}
