/*
 * Tracks whether the app is in the foreground from activity pause and resume callbacks and tells
 * registered ConnectionEventListener instances about each transition. A pause schedules a switch
 * to background on the executor, while a resume cancels any pending switch and sets foreground at
 * once, so moving between activities sends no background event. Both switches use compareAndSet,
 * so listeners hear of each real transition only once. With auto-detection off, the state is still
 * tracked but nothing is broadcast and isForeground reports true.
 */
package app.events

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.chat.core.AppState
import app.log.Logger
import app.events.util.ScheduledExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

internal class ApplicationStateHandler(
    private val broadcaster: Broadcaster<ConnectionEventListener> = Broadcaster<ConnectionEventListener>(false)
) : Application.ActivityLifecycleCallbacks, ChannelSource<ConnectionEventListener> {
    /**
     * Starts as BACKGROUND, so the first resume counts as a transition and fires onForeground.
     */
    private val foregroundState: AtomicReference<AppState> = AtomicReference<AppState>(AppState.BACKGROUND)

    private val executor: ScheduledExecutor = ScheduledExecutor()
    /**
     * When false, transitions are still recorded but not broadcast.
     */
    private var autoBackgroundDetection = true

    /**
     * Returns true whenever auto-detection is off, whatever the tracked state is.
     */
    fun isForeground() = !autoBackgroundDetection || foregroundState.get() === AppState.FOREGROUND

    override fun onActivityPaused(activity: Activity) {
        Logger.dev("onActivityPaused: " + activity.packageName + ":" + activity.localClassName)
        // The callback only hands work to the executor; scheduleBackgroundCheck then delays the
        // actual switch.
        executor.execute { scheduleBackgroundCheck() }
    }

    override fun onActivityResumed(activity: Activity) {
        Logger.dev("onActivityResumed: " + activity.packageName + ":" + activity.localClassName)
        executor.execute { onResumedInternal() }
    }

    fun onResumedInternal() {
        Logger.dev("onActivityResumedInternal. current : " + foregroundState.get() + ", set : " + AppState.FOREGROUND)
        // True only on a real BACKGROUND to FOREGROUND change; a resume while already in
        // foreground yields false and broadcasts nothing.
        val isBackgroundChanged = foregroundState.compareAndSet(AppState.BACKGROUND, AppState.FOREGROUND)
        // Cancels a background switch left pending by an earlier pause, so a pause followed by a
        // resume within 500 ms produces no events at all.
        executor.cancelScheduled()

        if (!autoBackgroundDetection) {
            Logger.dev("autoBackgroundDetection : $autoBackgroundDetection")
            return
        }

        if (isBackgroundChanged) broadcaster.forEachListener { it.onForeground() }
    }

    fun setAutoBackgroundDetection(autoBackgroundDetection: Boolean) {
        this.autoBackgroundDetection = autoBackgroundDetection
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivityDestroyed(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    private fun scheduleBackgroundCheck() {
        // Drops any earlier pending check, so the 500 ms delay counts from the most recent pause.
        executor.cancelScheduled()

        // The switch to background is delayed; a resume within 500 ms cancels it.
        executor.schedule(
            {
                Logger.dev("onActivityPausedInternal. current : " + foregroundState.get() + ", set : " + AppState.BACKGROUND)
                // False if the state is already BACKGROUND, so repeated pauses broadcast
                // onBackground only once.
                val isBackgroundChanged = foregroundState.compareAndSet(AppState.FOREGROUND, AppState.BACKGROUND)
                if (!autoBackgroundDetection) {
                    Logger.dev("getAutoBackgroundDetection() : $autoBackgroundDetection")
                    return@schedule
                }

                if (isBackgroundChanged) broadcaster.forEachListener { it.onBackground() }
            }, 500L, TimeUnit.MILLISECONDS
        )
    }

    /**
     * With the default broadcaster (async false), listeners run synchronously inside the executor
     * task that detects the transition.
     */
    override fun add(listener: ConnectionEventListener) {
        broadcaster.add(listener)
    }

    override fun putWithKey(
        key: String,
        listener: ConnectionEventListener,
        isInternal: Boolean,
    ) {
        broadcaster.putWithKey(key, listener, isInternal)
    }

    override fun removeByIdentity(listener: ConnectionEventListener): ConnectionEventListener? {
        return broadcaster.removeByIdentity(listener)
    }

    override fun removeByKey(key: String ): ConnectionEventListener? {
        return broadcaster.removeByKey(key)
    }
}
