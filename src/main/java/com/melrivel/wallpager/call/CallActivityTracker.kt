/*
 * Counts started and not yet stopped activities through lifecycle callbacks. The count lives in
 * the companion, so any caller can ask hasActiveActivities() without holding the tracker instance.
 * The tracker must be registered with the Application for the count to move.
 */
package com.melrivel.wallpager.call

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.LinkedList

class CallActivityTracker : Application.ActivityLifecycleCallbacks {
    companion object {
        private val activities = LinkedList<Activity>()
        private var activityCount = 0
        fun getActivityCount(): Int {
            return activityCount
        }
        fun hasActiveActivities(): Boolean = getActivityCount() > 0
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
        // Start adds one and stop removes one. Two started activities give 2, and after both stop
        // the count is back to 0.
        activityCount++
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        activityCount--
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
