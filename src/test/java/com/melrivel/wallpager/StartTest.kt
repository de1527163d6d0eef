/*
 * Checks the app's start from the launcher and how LauncherActivity turns the config answer into
 * the static ad settings in AdConfig and AdActivity. The first test uses the full local backend.
 * The others serve only api/queryConfigByKey from an HttpServer on a free loopback port and point
 * ApiConfig.baseUrl at it. launchWith seeds the statics with sentinel values and reads back what
 * the launcher wrote. tearDown stops both servers and restores the statics, because they outlive
 * each test and the next test would otherwise start from this one's values.
 */
package com.melrivel.wallpager

import backend.BackendServer
import com.bz.ziti.diy.R
import com.melrivel.wallpager.activity.MainActivity
import com.melrivel.wallpager.ad.AdActivity
import com.melrivel.wallpager.ad.AdConfig
import com.melrivel.wallpager.fragment.HomeFragment
import com.melrivel.wallpager.fragment.Tab2Fragment
import com.melrivel.wallpager.fragment.Tab3Fragment
import com.melrivel.wallpager.loginAndVip.ui.MineFragment
import com.melrivel.wallpager.user.ApiConfig
import com.melrivel.wallpager.view.ZoomQMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUIViewPager
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress
import java.net.URLDecoder

/** The start, from the launcher icon to the main screen, and the config rules of LauncherActivity. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * Set by serveConfig and null in tests that use only the backend. tearDown stops it with no
     * delay.
     */
    private var configServer: HttpServer? = null

    @After
    fun tearDown() {
        configServer?.stop(0)
        BackendServer.stop()
        // the launcher's config lives in statics, which outlive the test: back to their starting values
        AdConfig.adDisabled = false
        AdConfig.zolAdEnabled = true
        AdConfig.vacationType = 1
        AdActivity.adIntervalMillis = 120_000
    }

    @Test
    fun launcherReadsItsConfigAndReachesMainWhoseTabsSwitchPages() {
        AppRunner.startBackend()
        AdConfig.vacationType = 1 // the stand-in's config for the app key says 0
        // Set to zero so the assertion below can only pass if the launcher itself wrote the 120
        // 000 ms interval.
        AdActivity.adIntervalMillis = 0
        AppRunner.launch()
        val main = AppRunner.follow<MainActivity>()
        assertEquals(0, AdConfig.vacationType)
        assertEquals(120_000L, AdActivity.adIntervalMillis)

        val pager = main.findViewById<QMUIViewPager>(R.id.pager)
        val pages = listOf(HomeFragment::class, Tab2Fragment::class, Tab3Fragment::class, MineFragment::class)
        for ((i, id) in listOf(R.id.qib2, R.id.qib3, R.id.qib4, R.id.qib1).withIndex()) {
            AppRunner.find(main.window.decorView, id, ZoomQMUIAlphaImageButton::class.java)!!.performClick()
            AppRunner.idle()
            // The clicks go qib2, qib3, qib4, qib1, so the expected page is the next index wrapped
            // at 4. For example, i = 3 (qib1) gives (3 + 1) % 4 = 0, the home page.
            val page = (i + 1) % 4
            assertEquals(page, pager.currentItem)
            // single throws unless exactly one of the four tab fragments is resumed, so this also
            // checks that the previous page is no longer resumed.
            val shown = main.supportFragmentManager.fragments.filter { f -> pages.any { it.isInstance(f) } }.single { it.isResumed }
            assertTrue(pages[page].isInstance(shown))
        }
    }

    /** Serves [answer] (null: HTTP 500) for api/queryConfigByKey and records the keys sent. */
    private fun serveConfig(answer: String?): MutableList<String> {
        val keys = mutableListOf<String>()
        // Port 0 lets the system pick a free port. The chosen port is read back from address.port
        // below.
        configServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/api/queryConfigByKey") { exchange ->
                keys += URLDecoder.decode(String(exchange.requestBody.readBytes()).substringAfter("key="), "UTF-8")
                val body = (answer ?: "").toByteArray()
                // A null answer sends status 500 with length -1, which means no body. Any other
                // answer sends status 200 with its exact byte length.
                exchange.sendResponseHeaders(if (answer == null) 500 else 200, if (body.isEmpty()) -1 else body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        ApiConfig.baseUrl = "http://127.0.0.1:${configServer!!.address.port}/"
        return keys
    }

    private fun launchWith(config: String?): MutableList<String> {
        val keys = serveConfig(config)
        AdConfig.adDisabled = false
        // These sentinels differ from what the launcher writes in these tests, so each assertion
        // shows whether the config was applied. An interval still at -1 means it was left
        // untouched.
        AdConfig.zolAdEnabled = false
        AdConfig.vacationType = -1
        AdActivity.adIntervalMillis = -1
        AppRunner.launch()
        AppRunner.follow<MainActivity>()
        // The server is stopped right after the start so that the next launchWith in the same test
        // can create a new server and point baseUrl at it.
        configServer!!.stop(0)
        return keys
    }

    @Test
    fun configRules() {
        // status 0 forces the 2-minute interval and vacation 0; an empty zol turns zol ads on
        var keys = launchWith("""{"code":200,"closeAd":0,"vacation":2,"obj":{"status":"0","zol":""}}""")
        // Exactly one request was made, so a 200 answer is taken on the first try, and the request
        // carried the app key.
        assertEquals(listOf(AdConfig.getAppKey()), keys)
        assertEquals(120_000L, AdActivity.adIntervalMillis)
        assertEquals(0, AdConfig.vacationType)
        assertTrue(AdConfig.zolAdEnabled)
        assertTrue(!AdConfig.adDisabled)

        // vacation 1 and 2 give 60 s and 30 s; closeAd 1 disables ads
        launchWith("""{"code":200,"closeAd":1,"vacation":1,"obj":{"status":"1"}}""")
        assertEquals(60_000L, AdActivity.adIntervalMillis)
        assertTrue(AdConfig.adDisabled)
        launchWith("""{"code":200,"closeAd":0,"vacation":2,"obj":{"status":"1","zol":"1"}}""")
        assertEquals(30_000L, AdActivity.adIntervalMillis)
        assertEquals(!AdConfig.isHuawei(), AdConfig.zolAdEnabled)
        assertTrue(!AdConfig.adDisabled)

        // status 0 together with the channel's value "3.9" disables ads; another code keeps the interval
        launchWith("""{"code":200,"closeAd":0,"vacation":0,"obj":{"status":"0","oppo":"3.9"}}""")
        assertTrue(AdConfig.adDisabled)
        // A code other than 200 leaves the interval at the -1 sentinel and ads enabled, even
        // though the answer has vacation 1.
        launchWith("""{"code":500,"closeAd":0,"vacation":1}""")
        assertEquals(-1L, AdActivity.adIntervalMillis)
        assertTrue(!AdConfig.adDisabled)
    }

    @Test
    fun launcherTriesThreeTimesThenGoesOnWithoutConfig() {
        val keys = launchWith(null)
        // With every answer a 500, the launcher asks three times in all. launchWith still reaches
        // MainActivity, and the interval is never written.
        assertEquals(3, keys.size)
        assertEquals(-1L, AdActivity.adIntervalMillis)
    }
}
