/*
 * Runs the app end to end under Robolectric as a JUnit test that can also be started as a plain
 * program: main runs this class through JUnitCore, prints each failure's trace and exits with 0 on
 * success or 1 otherwise. The test starts the local backend, launches the launcher activity,
 * follows it to MainActivity and then taps the second, third and fourth tab buttons in turn. Each
 * screen it stops at goes through reached. The backend is stopped in finally, so a failing step
 * never leaves it running.
 */
package com.melrivel.wallpager

import android.app.Activity
import backend.BackendServer
import com.melrivel.wallpager.activity.MainActivity
import com.bz.ziti.diy.R
import com.melrivel.wallpager.view.ZoomQMUIAlphaImageButton
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.system.exitProcess

/**
 * The start command (README): starts the app under Robolectric, its host here, from the launcher
 * activity, runs its main looper, follows it to the main screen, prints each activity it reaches
 * and writes a PNG of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class Start {
    /**
     * The start.out system property overrides the directory. Files are named from the shot
     * counter, so they sort in the order the screens were reached.
     */
    private val out = File(System.getProperty("start.out", "target/screens"))
    private var shot = 0

    private fun reached(activity: Activity, screen: String = activity.javaClass.simpleName) {
        println("reached: ${activity.javaClass.name}" + if (screen != activity.javaClass.simpleName) " ($screen)" else "")
        // The pre-increment numbers files from 01. The launcher gives 01-<its simple name>.png and
        // the first tab gives 02-MainActivity-tab1.png.
        AppRunner.screenshot(activity, File(out, "%02d-%s.png".format(++shot, screen)))
    }

    @Test
    fun start() {
        println("backend stand-in: " + AppRunner.startBackend())
        try {
            val launcher = AppRunner.launch()
            reached(launcher)
            val main = AppRunner.follow<MainActivity>()
            reached(main, "MainActivity-tab1")
            // The index i runs from 0, so qib2, qib3 and qib4 are saved as tab2, tab3 and tab4.
            listOf(R.id.qib2, R.id.qib3, R.id.qib4).forEachIndexed { i, id ->
                AppRunner.find(main.window.decorView, id, ZoomQMUIAlphaImageButton::class.java)!!.performClick()
                AppRunner.idle(300)
                reached(main, "MainActivity-tab${i + 2}")
            }
        } finally {
            BackendServer.stop()
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(Start::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
