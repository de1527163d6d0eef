/*
 * Opens the three wallpaper details screens under Robolectric and checks paging, browsing history,
 * tag search, like and favourite, and the Bizhi parcel round trip. Details holds the steps both
 * test classes share. Its setUp resets the login, VIP and ad switches and starts the backend; its
 * tearDown dismisses leftover dialogs, destroys every activity the test built and stops the
 * backend, so each test must run between the two. open passes a list and a position to a screen's
 * own launcher from a host screen, takes the intent that launcher started and builds the details
 * screen from that intent. The checks find pages by their holder's position, wait for work on
 * other threads by idling in waitFor, and read results back from LitePal rows, toasts and the
 * media scanner shadow.
 */
package com.melrivel.wallpager

import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.bz.ziti.diy.R
import com.melrivel.wallpager.activity.AboutUsActivity
import com.melrivel.wallpager.activity.DetailsActivity
import com.melrivel.wallpager.activity.DetailsDnActivity
import com.melrivel.wallpager.activity.DetailsDynamicActivity
import com.melrivel.wallpager.activity.SearchActivity
import com.melrivel.wallpager.ad.AdActivity
import com.melrivel.wallpager.ad.AdConfig
import com.melrivel.wallpager.entity.Bizhi
import com.melrivel.wallpager.entity.LlModel
import com.melrivel.wallpager.entity.RefreshEvent
import com.melrivel.wallpager.user.UserManager
import com.melrivel.wallpager.util.DateUtils
import com.melrivel.wallpager.util.VipConfigHolder
import com.melrivel.wallpager.view.SetsureDialog
import com.melrivel.wallpager.view.VerticalViewPager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.io.File

/** What the details tests share: the static state they rely on, opening a details screen, its pages and tips. */
object Details {
    /**
     * Every controller a test built, host screens included, in build order; tearDown walks the
     * list backwards, so a details screen goes before the host that launched it.
     */
    private val controllers = mutableListOf<ActivityController<*>>()

    /**
     * Resets the login, the VIP config and the ad switches that the gate reads, so every test
     * starts logged out with ads on, whatever the previous test left behind.
     */
    fun setUp() {
        AppRunner.startBackend()
        UserManager.getInstance().logout()
        VipConfigHolder.vipConfig = null
        AdConfig.adEnabled = true
        AdConfig.adDisabled = false
        AdActivity.currentActivityName = null
    }

    /** Destroys what the test opened: EventBus and the dialog's instance are static and outlive the test. */
    fun tearDown() {
        // Dismissed while the activities that own them still exist, before the controllers below
        // destroy those activities.
        ShadowDialog.getShownDialogs().filterIsInstance<SetsureDialog>().forEach { it.dismiss() }
        // runCatching keeps one controller that fails to pause, stop or destroy from leaving the
        // rest of the list alive.
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        // The object lives on between tests, so clearing the list stops the next tearDown from
        // destroying these controllers again.
        controllers.clear()
        // Pairs with AppRunner.startBackend in setUp; stop does nothing when no server is running.
        BackendServer.stop()
    }

    /** Wallpapers as the lists query them: dynamic "2" static, "1" video, "3" computer. */
    fun wallpapers(dynamic: String, count: Int = 5): ArrayList<Bizhi> =
        ArrayList(LitePal.where("dynamic = ? and lljl = 0", dynamic).limit(count).find(Bizhi::class.java))

    /**
     * Opens the details screen through its own launcher, as a list does for the tapped item; a plain screen stands in
     * for the list (the lists' taps are tested with the lists).
     */
    fun <T : Activity> open(cls: Class<T>, list: ArrayList<Bizhi>, position: Int): T {
        // The launchers need a real Activity, and the static and computer launchers also need one
        // of its views, so an AboutUsActivity host is built and kept for tearDown.
        val host = keep(Robolectric.buildActivity(AboutUsActivity::class.java).setup())
        val view = host.findViewById<View>(R.id.topBar)
        // Each launcher takes its arguments in its own order; any class other than the first two
        // goes through DetailsDnActivity's launcher, while the screen itself is still built from
        // cls.
        when (cls) {
            DetailsActivity::class.java -> DetailsActivity.start(host, view, position, list)
            DetailsDynamicActivity::class.java -> DetailsDynamicActivity.start(host, list, position)
            else -> DetailsDnActivity.start(host, view, position, list)
        }
        // Robolectric records a start instead of performing it, so the intent is collected here
        // and the details screen is built from it, with the extras exactly as the launcher set
        // them.
        val intent = started()
        // setup() takes the screen through create, start and resume, so its pager exists when this
        // returns.
        val activity = keep(Robolectric.buildActivity(cls, intent).setup())
        // Idles so work the screen posted during setup has run before the test looks at its pages.
        AppRunner.idle()
        return activity
    }

    /**
     * Records the controller for tearDown and returns its activity.
     */
    private fun <T : Activity> keep(controller: ActivityController<T>): T {
        controllers += controller
        return controller.get()
    }

    fun pager(activity: Activity): VerticalViewPager = activity.findViewById(R.id.vvp_show)

    /** The pager's page for item [position] (each page's holder keeps the item position). */
    fun page(activity: Activity, position: Int): View {
        // Looks only at the pager's current children and matches each tag's int field named
        // position, read by reflection.
        val pager = pager(activity)
        return (0 until pager.childCount).map { pager.getChildAt(it) }.first {
            // A child without a tag makes javaClass throw, and when no child holds the position,
            // first throws NoSuchElementException.
            it.tag.javaClass.getDeclaredField("position").apply { isAccessible = true }.getInt(it.tag) == position
        }
    }

    /** Drags the pager up by most of its height, as a finger paging to the next wallpaper. */
    fun swipeUp(activity: Activity) {
        val pager = pager(activity)
        // The finger stays on the horizontal centre, so only vertical travel counts.
        val x = pager.width / 2f
        val start = SystemClock.uptimeMillis()
        // Down at 90% of the height, then eight moves 20 ms apart, each 10% higher, end at 10%
        // (0.9 - 8 × 0.1): a drag of 80% of the height.
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, pager.height * 0.9f, 0))
        for (i in 1..8) {
            pager.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 20, MotionEvent.ACTION_MOVE, x, pager.height * (0.9f - i * 0.1f), 0))
        }
        // The finger lifts at 180 ms, 20 ms after the last move, at the same 10% point.
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start + 180, MotionEvent.ACTION_UP, x, pager.height * 0.1f, 0))
        // Lets the pager settle and the page-change work finish before the test reads currentItem
        // or the history.
        AppRunner.idle()
    }

    fun tap(page: View, id: Int) {
        // performClick runs the click listener at once; the idle that follows runs whatever it
        // posted.
        page.findViewById<View>(id).performClick()
        AppRunner.idle()
    }

    /** Runs the main looper until [done] holds (files come from the backend on other threads). */
    fun waitFor(what: String, done: () -> Boolean) {
        // Wall-clock deadline of 20 s; it is checked only after done() fails, so a condition that
        // already holds never idles.
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            AppRunner.idle(100)
        }
    }

    /** The next screen the app started. */
    fun started(): Intent {
        var intent: Intent? = null
        // The start may only happen once work on other threads is done, so it is polled; the
        // condition also stores the intent it saw.
        waitFor("a started screen") { AppRunner.nextStarted(0).also { intent = it } != null }
        // The loop ends only when intent was set, so it is non-null here.
        return intent!!
    }

    /** The file the details screens save [bizhi] as: the url's last segment; a picture's name ends in "jpg". */
    fun savedFile(bizhi: Bizhi): File {
        // For a url ending in x.png the name is x.png; a wallpaper whose dynamic is 2 is saved as
        // x.jpg, and any other, e.g. v.mp4, keeps its name.
        val name = bizhi.bigpicture.substringAfterLast("/")
        return File(App.getInstance().imagePath, if (bizhi.dynamic == 2) name.substringBeforeLast(".") + ".jpg" else name)
    }

    /** Waits until [bizhi]'s file has been fetched and handed to the media scanner. */
    fun waitForScan(bizhi: Bizhi) = waitFor("the scan of ${bizhi.bigpicture}") {
        // Compared as path strings, so the screen must hand the scanner exactly this path.
        savedFile(bizhi).path in ShadowMediaScannerConnection.getSavedPaths()
    }

    /**
     * null when no toast has been shown or when its view has no tvErrorTips.
     */
    fun lastTip(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tvErrorTips)?.text?.toString()

    /**
     * Re-reads the row, so assertions see what the screen saved, not the list's copy; an unknown
     * id makes [0] throw.
     */
    fun row(id: Long): Bizhi = LitePal.findAll(Bizhi::class.java, id)[0]

    /** The browsing history of today: the titles recorded under today's LlModel. */
    fun history(): List<String> {
        // Today's LlModel is found by DateUtils.getDateStr(); with none, nothing has been recorded
        // today and the list is empty.
        val day = LitePal.where("time = ?", DateUtils.getDateStr()).findFirst(LlModel::class.java) ?: return emptyList()
        // Recorded rows carry the day's id in lljl, while wallpapers() picks only rows with lljl
        // 0, so the rows a test starts from are never recorded ones.
        return LitePal.where("lljl = ?", day.id.toString()).find(Bizhi::class.java).map { it.title }
    }
}

/** Collects the RefreshEvents the details screens post to the lists. */
class RefreshEvents {
    val got = mutableListOf<RefreshEvent>()

    /**
     * With no thread mode given, EventBus calls on() on the posting thread, so got fills in
     * posting order.
     */
    @Subscribe
    fun on(event: RefreshEvent) {
        got += event
    }
}

/** The three details screens open on the tapped item, page, record history, open tag search; like and favourite. */
@RunWith(RobolectricTestRunner::class)
class WallpaperDetailsTest {
    @Before
    fun setUp() = Details.setUp()

    @After
    fun tearDown() = Details.tearDown()

    private fun name(page: View) = page.findViewById<TextView>(R.id.name).text.toString()

    /** Taps the [index]th tag chip of [page] and returns the word SearchActivity was opened with. */
    private fun tapTag(page: View, index: Int): String? {
        // Only chips that are laid out are children, so index must be among them.
        val chips = page.findViewById<RecyclerView>(R.id.rv)
        chips.getChildAt(index).performClick()
        val search = Details.started()
        // The chip must open SearchActivity, with the tag word in the extra "Title".
        assertEquals(SearchActivity::class.java.name, search.component!!.className)
        return search.getStringExtra("Title")
    }

    @Test
    fun staticDetailsOpenOnTheTappedItemPageAndRecordHistory() {
        val list = Details.wallpapers("2")
        // Opens on the third of five static wallpapers.
        val details = Details.open(DetailsActivity::class.java, list, 2)
        val pager = Details.pager(details)
        assertEquals(2, pager.currentItem)
        assertEquals(list[2].title, name(Details.page(details, 2)))
        // This screen records the page it opens on straight away.
        assertEquals(listOf(list[2].title), Details.history())

        Details.swipeUp(details)
        assertEquals(3, pager.currentItem)
        // The swipe adds the new page after the first, in browsing order.
        assertEquals(listOf(list[2].title, list[3].title), Details.history())
        // tags is comma-separated, so chip 1 of "a,b,c" should search "b".
        assertEquals(list[3].tags.split(",")[1], tapTag(Details.page(details, 3), 1))
    }

    @Test
    fun videoDetailsOpenOnTheTappedVideoAndPage() {
        val list = Details.wallpapers("1")
        val details = Details.open(DetailsDynamicActivity::class.java, list, 1)
        val page = Details.page(details, 1)
        assertEquals(1, Details.pager(details).currentItem)
        assertEquals(list[1].title, name(page))
        // A video page shows its video view.
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.video_view).visibility)
        assertEquals(listOf(list[1].title), Details.history())

        Details.swipeUp(details)
        assertEquals(2, Details.pager(details).currentItem)
        assertEquals(listOf(list[1].title, list[2].title), Details.history())
        assertEquals(list[2].tags.split(",")[0], tapTag(Details.page(details, 2), 0))
    }

    @Test
    fun computerDetailsOpenOnTheFirstItemAndPage() {
        val list = Details.wallpapers("3")
        val details = Details.open(DetailsDnActivity::class.java, list, 0)
        assertEquals(0, Details.pager(details).currentItem)
        assertEquals(list[0].title, name(Details.page(details, 0)))
        // the page a screen opens on is only recorded when the pager moves to it
        assertEquals(emptyList<String>(), Details.history())

        Details.swipeUp(details)
        assertEquals(1, Details.pager(details).currentItem)
        // Only the page reached by the swipe is recorded.
        assertEquals(listOf(list[1].title), Details.history())
        assertEquals(list[1].tags.split(",")[0], tapTag(Details.page(details, 1), 0))
    }

    @Test
    fun likeAndFavouriteToggleTheRowAndTellTheLists() {
        // Registered before the screen opens so that every tap's event is caught, and unregistered
        // in finally so a failing assert does not leave it on the default bus.
        val events = RefreshEvents().also { EventBus.getDefault().register(it) }
        try {
            val list = Details.wallpapers("2")
            val details = Details.open(DetailsActivity::class.java, list, 1)
            val id = list[1].id
            // The like count is taken before any tap, so each change is measured from it.
            val likes = list[1].like

            Details.tap(Details.page(details, 1), R.id.tvlike)
            // Each like tap flips islike and moves like by one, as the row in LitePal shows.
            assertEquals(1, Details.row(id).islike)
            assertEquals(likes + 1, Details.row(id).like)
            // the like redraws the pager; the new page shows the count
            assertEquals("${likes + 1}", Details.page(details, 1).findViewById<TextView>(R.id.tvlike).text.toString())
            // A second tap undoes both.
            Details.tap(Details.page(details, 1), R.id.tvlike)
            assertEquals(0, Details.row(id).islike)
            assertEquals(likes, Details.row(id).like)

            // The favourite tap flips iscollection the same way.
            Details.tap(Details.page(details, 1), R.id.qib_collection)
            assertEquals(1, Details.row(id).iscollection)
            Details.tap(Details.page(details, 1), R.id.qib_collection)
            assertEquals(0, Details.row(id).iscollection)

            // Two like taps and two favourite taps post one event each, all for page 1 and this
            // row.
            assertEquals(4, events.got.size)
            assertTrue(events.got.all { it.pos == 1 && it.model.id == id })
        } finally {
            EventBus.getDefault().unregister(events)
        }
    }

    @Test
    fun aWallpaperBuiltInTheAppGoesThroughAParcel() {
        val parcel = Parcel.obtain()
        Bizhi().apply { title = "新壁纸" }.writeToParcel(parcel, 0)
        // Rewinds to the start so that createFromParcel reads what was just written rather than
        // from its end.
        parcel.setDataPosition(0)
        assertEquals("新壁纸", Bizhi.CREATOR.createFromParcel(parcel).title)
        // Gives the parcel back to the pool once the read is done.
        parcel.recycle()
    }
}
