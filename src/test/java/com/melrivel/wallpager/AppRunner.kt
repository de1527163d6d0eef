/*
 * Drives the app under Robolectric for the tests: startBackend clears static state left by earlier
 * tests and points ApiConfig at a fresh local server, then launch or open builds activities while
 * idle and waitFor advance the main looper with short real sleeps in between. nextStarted polls
 * the application's queue of started activities, and follow turns what it finds into a live
 * activity, so a test chains screens by calling follow after each action. The find helpers walk
 * view trees depth-first, looksOn reads a switch's drawn pixels, and screenshot renders the
 * window's decor view into a PNG.
 */
package com.melrivel.wallpager

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import com.melrivel.wallpager.activity.LauncherActivity
import com.melrivel.wallpager.activity.MainActivity
import com.melrivel.wallpager.user.ApiConfig
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.greenrobot.eventbus.EventBus
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * Runs the app under Robolectric the way the system would: starts the backend stand-in on the
 * address the catalogue names, launches LauncherActivity and follows every activity the app
 * starts, running the main looper (and the real network threads) in between.
 */
object AppRunner {
    /**
     * Used when the backend.port system property is unset; Integer.getInteger also falls back to
     * it when the property is not a number.
     */
    const val PORT = 18080

    /**
     * Starts the backend stand-in (the catalogue's files name port 18080; -Dbackend.port lets side-by-side runs keep
     * their own state) and sets up what every test shares: an external storage volume as on a device (Robolectric
     * has none, and Environment.isExternalStorageManager() reads the first one), and fresh static state that screens
     * of earlier tests would otherwise keep: the default EventBus they stay subscribed to, FileProvider's root cache.
     */
    fun startBackend(): String {
        ShadowEnvironment.addExternalDir("sdcard")
        // Clearing the private defaultInstance field makes the next EventBus.getDefault() build a
        // new bus, so subscribers kept by earlier tests' screens receive nothing.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // The returned base is stored in ApiConfig before any activity is built, so requests made
        // while launching already go to this server.
        val base = BackendServer.start(Integer.getInteger("backend.port", PORT))
        ApiConfig.baseUrl = base
        return base
    }

    /** Runs the main looper for [millis] of app time, letting background threads post back. */
    fun idle(millis: Long = 100) {
        // Works in 50 ms slices, each after a 10 ms real sleep, so background threads get
        // wall-clock time to post to the main looper before it runs; idle(100) runs two 50 ms
        // slices, and idle(120) runs 50, 50 and 20 ms.
        val looper = shadowOf(Looper.getMainLooper())
        var left = millis
        // do-while, so idle(0) still sleeps once and runs the tasks already due.
        do {
            Thread.sleep(10)
            looper.idleFor(Duration.ofMillis(minOf(left, 50)))
            left -= 50
        } while (left > 0)
    }

    /** Runs the main looper until [done] holds; fails after 10 s of app time. */
    fun waitFor(what: String, done: () -> Boolean) {
        // done is checked before each 100 ms step, so a condition that already holds returns
        // without advancing the looper; after the hundredth step it is not checked again.
        repeat(100) { if (done()) return; idle(100) }
        throw AssertionError("timed out: $what")
    }

    /** Answers the system's permission dialog that [activity] opened: grants or denies what it asks for. */
    fun answerPermission(activity: Activity, grant: Boolean) {
        // Lets the activity's permission request reach the shadow's started-for-result list first.
        idle()
        val ask = shadowOf(activity).nextStartedActivityForResult
        // Fails the test when the activity started anything other than the system's permission
        // request.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.intent.action)
        val names = ask.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
        val app = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
        // Recorded on the application shadow first, so checkSelfPermission agrees with the result
        // the activity receives next.
        if (grant) app.grantPermissions(*names) else app.denyPermissions(*names)
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // Returns RESULT_OK with every requested name given the same state, e.g. two names denied
        // give results [DENIED, DENIED].
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(names.size) { result }))
        // Runs whatever the activity posted from its permission callback.
        idle()
    }

    /** The next activity the app asked to start, or null when none did within [millis] of app time. */
    fun nextStarted(millis: Long = 10_000): Intent? {
        val app = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
        var waited = 0L
        // The condition is <=, so millis = 10_000 checks 101 times, at 0 through 10 000 ms of app
        // time.
        while (waited <= millis) {
            // Reading nextStartedActivity removes the intent from the queue, so a later call won't
            // return it again.
            app.nextStartedActivity?.let { return it }
            idle(100)
            waited += 100
        }
        return null
    }

    /** Creates, starts and resumes the activity [intent] names, as the system would. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> open(intent: Intent): T {
        // An intent without a component fails here, so implicit intents such as a chooser cannot
        // be opened.
        val cls = Class.forName(intent.component!!.className) as Class<T>
        // setup runs create, start, resume and makes the window visible with this intent; the idle
        // after it lets posted work and early network replies land.
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        idle()
        return activity
    }

    /** Follows the next activity the app starts; fails when none comes. */
    fun <T : Activity> follow(millis: Long = 10_000): T =
        open(nextStarted(millis) ?: throw AssertionError("no activity was started"))

    /** LauncherActivity as the launcher icon starts it. */
    fun launch(): LauncherActivity {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(ApplicationProvider.getApplicationContext(), LauncherActivity::class.java.name)
        // Unlike open, returns without idling, so the caller decides when the launcher's posted
        // work runs.
        return Robolectric.buildActivity(LauncherActivity::class.java, intent).setup().get()
    }

    /**
     * Opens MainActivity and leaves it while the catalogue is held, so the background queries of its screens end
     * after the screens are gone; returns the stack traces of what those threads threw.
     */
    fun leaveMainWhileLoading(): List<String> {
        // Synchronized because the handler below adds to it from the background threads that fail.
        val thrown = java.util.Collections.synchronizedList(ArrayList<String>())
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Replaces the process-wide handler so uncaught exceptions from background threads are
        // collected instead of reaching the default handler.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> thrown.add(e.stackTraceToString()) }
        val db = org.litepal.crud.DataHandler.getDatabase()
        // This open transaction is what holds the catalogue; the finally block ends it even when
        // building MainActivity throws.
        db.beginTransaction()
        try {
            val main = Robolectric.buildActivity(MainActivity::class.java).setup()
            // 500 ms lets the screens start their queries before the activity is torn down.
            idle(500)
            main.pause().stop().destroy()
        } finally {
            db.endTransaction()
        }
        // After the transaction ends, 1000 ms lets the waiting queries finish and report back to
        // screens that are already destroyed.
        idle(1000)
        // Restored only after that wait, so late failures are still collected.
        Thread.setDefaultUncaughtExceptionHandler(handler)
        return thrown
    }

    /** The view with [id] and of class [cls] under [root] (ids repeat across a screen's fragments). */
    fun <T : View> find(root: View, id: Int, cls: Class<T>): T? {
        if (root.id == id && cls.isInstance(root)) return cls.cast(root)
        // Children are searched in index order and the first match returns, so when an id repeats
        // the earliest view in tree order with the right class wins.
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), id, cls)?.let { return it }
        return null
    }

    /** The TextView under [root] that shows [text]. */
    fun findText(root: View, text: String): View? {
        // The whole text must match exactly; a TextView showing the string among other text does
        // not count.
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) findText(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /** Whether a switch looks "on": its shown knob sits at the end of a coloured (not grey) track. Needs native graphics. */
    fun looksOn(track: android.widget.ImageView, vararg knobs: View): Boolean {
        // single fails unless exactly one knob is visible.
        val knob = knobs.single { it.visibility == View.VISIBLE }
        // The knob must sit in a FrameLayout; other layout params fail the cast.
        val gravity = (knob.layoutParams as android.widget.FrameLayout.LayoutParams).gravity
        val bitmap = (track.drawable as android.graphics.drawable.BitmapDrawable).bitmap
        // Samples the track's centre pixel.
        val pixel = bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)
        val channels = listOf(android.graphics.Color.red(pixel), android.graphics.Color.green(pixel), android.graphics.Color.blue(pixel))
        // Gravity.END carries the relative-direction bit, so a knob placed with plain RIGHT is not
        // "on"; the channel spread measures colour, e.g. grey (128,128,128) gives 0 while
        // (60,180,90) gives 120, above 40.
        return gravity and android.view.Gravity.END == android.view.Gravity.END && channels.max() - channels.min() > 40
    }

    /** The url the screen's WebView (R.id.webView) loaded, waiting up to 30 s of app time for it. */
    fun loadedUrl(activity: Activity): String? {
        val web = shadowOf(activity.findViewById<android.webkit.WebView>(com.bz.ziti.diy.R.id.webView))
        // Idles 300 ms only while no URL has loaded; once one has, the remaining repeats do
        // nothing, so the wait is at most 100 × 300 ms.
        repeat(100) { if (web.lastLoadedUrl == null) idle(300) }
        return web.lastLoadedUrl
    }

    /** Draws the activity's window into a PNG file. */
    fun screenshot(activity: Activity, file: File) {
        val root = activity.window.decorView
        // maxOf(…, 1) keeps createBitmap from rejecting a window that has no size yet; such a
        // window gives a 1×1 image.
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        // Quality 100 has no effect on PNG, which is lossless.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
