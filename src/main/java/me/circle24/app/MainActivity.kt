package me.circle24.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import io.flutter.plugin.common.MethodChannel
import java.lang.ref.WeakReference

/** The launcher: serves the media picker to the Flutter side through its method channel. */
class MainActivity : ComponentActivity() {
    val channel = MethodChannel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The plugin registers its picker launcher when built, so it is built before the start.
        channel.setMethodCallHandler(MediaPickerPlugin(WeakReference(this)))
    }
}
