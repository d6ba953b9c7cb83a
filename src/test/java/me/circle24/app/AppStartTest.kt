package me.circle24.app

import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The start: the manifest's launcher, built and resumed by Robolectric. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun launcherComesUp() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        assertEquals(Lifecycle.State.RESUMED, activity.lifecycle.currentState)
        println("MainActivity came up: ${activity.lifecycle.currentState}")
    }
}
