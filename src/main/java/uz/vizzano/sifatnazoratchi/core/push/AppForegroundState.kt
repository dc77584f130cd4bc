package uz.vizzano.sifatnazoratchi.core.push

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Whether the app currently has a visible (started) [Activity].
 *
 * [PushMessagingService] checks this before showing a system notification for a chat push.
 */
object AppForegroundState {

    /**
     * Written by lifecycle callbacks on the main thread and read by the push service on another
     * thread, so reads must see the latest count.
     */
    @Volatile
    private var startedActivities = 0

    /** True while at least one of the app's activities is started (in the foreground). */
    val isForeground: Boolean get() = startedActivities > 0

    /** Registers the lifecycle listener on [application]. */
    fun register(application: Application) {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                // Post-increment compares the old count, so onChange(true) fires only on the
                // zero-to-one transition.
                if (startedActivities++ == 0) onChange?.invoke(true)
            }

            override fun onActivityStopped(activity: Activity) {
                // The guard keeps the count from going below zero on an unmatched stop.
                if (startedActivities > 0) startedActivities--
                if (startedActivities == 0) onChange?.invoke(false)
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
            override fun onActivityResumed(activity: Activity) = Unit
            override fun onActivityPaused(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
            override fun onActivityDestroyed(activity: Activity) = Unit
        })
    }

    /** Notified on foreground/background transitions. */
    @Volatile
    var onChange: ((Boolean) -> Unit)? = null
}
