/*
 * Drives the Mine tab of MainActivity under Robolectric against a local backend. It builds the
 * favourites, likes, downloads and history the tab counts by tapping buttons in the real detail
 * and album screens, then checks the counts and the screens each entry opens. setUp resets ad,
 * API, login and VIP state before opening MainActivity, so every test starts logged out with zero
 * counts; tearDown stops the backend and clears the FeedbackHelper instance that countRequests can
 * replace. The helpers chain: drain forgets earlier started activities, tapOpens taps and captures
 * the one new intent, opens checks its target class, and follow launches it. Rows are read
 * straight through LitePal, where lljl = 0 marks catalogue rows and any other value marks history
 * copies.
 */
package com.melrivel.wallpager

import android.app.Activity
import android.app.Application
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import backend.BackendServer
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bz.ziti.diy.R
import com.bz.ziti.diy.activity.FeedbackActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.melrivel.wallpager.activity.*
import com.melrivel.wallpager.ad.AdConfig
import com.melrivel.wallpager.adapter.FragmentAdapter
import com.melrivel.wallpager.adapter.LoginMineAdapter
import com.melrivel.wallpager.entity.Bizhi
import com.melrivel.wallpager.entity.Bizhizj
import com.melrivel.wallpager.entity.ClssifyModel
import com.melrivel.wallpager.entity.LlModel
import com.melrivel.wallpager.helper.FeedbackHelper
import com.melrivel.wallpager.entity.RefreshEvent
import com.melrivel.wallpager.loginAndVip.ui.*
import com.melrivel.wallpager.user.ApiConfig
import com.melrivel.wallpager.user.UserManager
import com.melrivel.wallpager.util.DateUtils
import com.melrivel.wallpager.util.LocalDataManager
import com.melrivel.wallpager.util.VipConfigHolder
import com.melrivel.wallpager.view.ZoomQMUIAlphaImageButton
import com.sun.net.httpserver.HttpServer
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.InetSocketAddress
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.reflect.KClass

/** The Mine tab and the screens it opens. Records are made in the detail screens, as a user does. */
@RunWith(RobolectricTestRunner::class)
class MineTest {
    /**
     * Read through a getter on each use, so it always returns the application context of the test
     * now running.
     */
    private val ctx get() = ApplicationProvider.getApplicationContext<App>()
    /**
     * Set in setUp, so the helpers act on the activity opened for the current test.
     */
    private lateinit var main: MainActivity
    /**
     * showMine reassigns this every time it runs, so checks made after a tab switch read the
     * fragment's current view rather than one taken earlier.
     */
    private lateinit var mine: View

    @Before
    fun setUp() {
        // Started before any state is reset or the activity is opened; tearDown stops it after
        // each test.
        AppRunner.startBackend()
        AdConfig.adEnabled = true // ads go to the ad stand-in, which has no fill
        AdConfig.adDisabled = false
        // With the logout and the cleared VIP config below, this puts the tab in the guest state
        // that mineTabShowsLoginStateCountsAndOpensItsScreens checks first.
        ApiConfig.debug = false
        UserManager.getInstance().logout()
        VipConfigHolder.vipConfig = null
        // Opened only after the resets above, so its first render already sees the logged-out
        // state.
        main = AppRunner.open(Intent(ctx, MainActivity::class.java))
        // Also sets mine, which every test reads.
        showMine()
    }

    @After
    fun tearDown() {
        BackendServer.stop()
        // Setting a static field with a null receiver clears the FeedbackHelper stub that
        // countRequests installs, so it cannot answer in the next test.
        helperInstance().set(null, null)
    }

    /**
     * Reflective handle on FeedbackHelper's static instance field; isAccessible is set so get and
     * set work on it whatever its visibility.
     */
    private fun helperInstance() = FeedbackHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }

    /** Has the feedback entry answer [count] unread replies; the returned cell counts the requests. */
    private fun countRequests(count: Int): IntArray {
        // A one-cell array lets the anonymous override increment a count that the caller still
        // holds after this returns; callers set asked[0] back to 0 to measure a later window.
        val asked = IntArray(1)
        // The subclass answers count at once without the backend and counts every call.
        helperInstance().set(null, object : FeedbackHelper() {
            override fun requestCount(callback: (Int) -> Unit) { asked[0]++; callback(count) }
        })
        return asked
    }

    /** Taps the home tab, then the Mine tab, which resumes and re-reads its counts. */
    private fun showMine() {
        // qib1 is tapped first so that tapping qib4 is always a switch to the tab rather than a
        // tap on the tab already shown.
        for (id in listOf(R.id.qib1, R.id.qib4)) {
            // The !! fails the test at once if the button is missing.
            AppRunner.find(main.window.decorView, id, ZoomQMUIAlphaImageButton::class.java)!!.performClick()
            // Idling after each tap lets the fragment transaction and any posted work finish
            // before the next tap or the lookup below.
            AppRunner.idle()
        }
        // first throws if no MineFragment is attached, and requireView throws if it has no view.
        mine = main.supportFragmentManager.fragments.first { it is MineFragment }.requireView()
    }

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()
    /**
     * Ordered favourites, downloads, likes; the values are label texts, so assertions compare
     * strings such as "3".
     */
    private fun counts() = listOf(text(mine, R.id.tvscnum), text(mine, R.id.tvxznum), text(mine, R.id.tvdznum))

    /** Forgets the activities started so far. */
    private fun drain() {
        // shadowOf gives Robolectric's record of the activities started from the application.
        val app = shadowOf(ctx as Application)
        // Each nextStartedActivity call removes one recorded intent, so the loop empties the queue
        // and later checks see only what a later tap starts.
        while (app.nextStartedActivity != null) continue
    }

    /** Taps [v] and returns the one activity it starts. */
    private fun tapOpens(v: View): Intent {
        // Drained first, so an intent left over from earlier steps cannot be taken for this tap's.
        drain()
        v.performClick()
        // A null from the wait becomes an AssertionError, so a tap that starts nothing fails here
        // rather than at a later cast.
        return AppRunner.nextStarted(3000) ?: throw AssertionError("nothing started")
    }

    /**
     * T comes from the caller's declared type, e.g. follow<CollectionActivity>(...).
     */
    private fun <T : Activity> follow(v: View): T = AppRunner.open(tapOpens(v))
    /**
     * Compares class names taken from the intent's component, so this checks only explicit
     * intents; the !! fails on an implicit one. It returns the intent so callers can check its
     * extras.
     */
    private fun opens(v: View, cls: KClass<*>) = tapOpens(v).also { assertEquals(cls.java.name, it.component!!.className) }

    /**
     * As the tests use dynamic, 2 is a phone, 1 a video and 3 a computer wallpaper; lljl = 0 keeps
     * history copies out of the pick.
     */
    private fun walls(dynamic: Int, n: Int) = LitePal.where("dynamic = ? and lljl = 0", "$dynamic").limit(n).find(Bizhi::class.java)
    /**
     * findFirst gives null when no catalogue album of that type exists; the tests only ask for
     * types 1 and 3.
     */
    private fun album(type: Int) = LitePal.where("type = ? and lljl = 0", "$type").findFirst(Bizhizj::class.java)
    /**
     * Rereads the row by id, because Bizhi objects fetched earlier keep the values they were read
     * with after screens write to the database.
     */
    private fun fresh(w: Bizhi) = LitePal.findAll(Bizhi::class.java, w.id)[0]

    /**
     * The adapter's own data list, so contents are checked without laying out rows.
     */
    private fun data(rv: RecyclerView) = (rv.adapter as BaseQuickAdapter<*, *>).data
    /**
     * Lists hold either wallpapers or albums; any other item type makes the cast throw.
     */
    private fun ids(rv: RecyclerView) = data(rv).map { if (it is Bizhi) it.id else (it as Bizhizj).id }
    private fun row(rv: RecyclerView, i: Int): View {
        // Scrolls first because a RecyclerView binds only rows near its viewport, and
        // findViewHolderForAdapterPosition returns null for an unbound row.
        rv.scrollToPosition(i)
        AppRunner.idle()
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }
    /**
     * The ids of the wallpapers an intent passes to a details screen under the key "Data".
     */
    private fun sent(i: Intent) = i.getParcelableArrayListExtra<Bizhi>("Data")!!.map { it.id }

    /** The view the opening transition starts from. */
    private fun shared() = main.findViewById<View>(R.id.pager)

    /** Opens [w] in its details screen, as the lists do, and taps [ids] there. */
    private fun act(w: Bizhi, vararg ids: Int) {
        // Drained so that the follow below picks up the details screen this call starts.
        drain()
        // A one-item list opened at index 0, so the screen shows w alone.
        val list = arrayListOf(w)
        // dynamic 1 opens the dynamic screen, which takes no shared view; 3 opens
        // DetailsDnActivity; any other value opens DetailsActivity.
        when (w.dynamic) {
            1 -> DetailsDynamicActivity.start(main, list, 0)
            3 -> DetailsDnActivity.start(main, shared(), 0, list)
            else -> DetailsActivity.start(main, shared(), 0, list)
        }
        val d = AppRunner.follow<Activity>()
        for (id in ids) {
            // View::class.java accepts any view type; the !! fails if the screen lacks the button.
            AppRunner.find(d.window.decorView, id, View::class.java)!!.performClick()
            // Idling after each tap lets one tap's writes land before the next, e.g. like, then
            // favourite, then download on one screen.
            AppRunner.idle()
        }
    }

    /** Pages through [list] in the details screen to [pages]: each page turned to is recorded in the history. */
    private fun browse(list: List<Bizhi>, vararg pages: Int) {
        drain()
        // Always DetailsActivity opened at page 0, whatever the items' dynamic values.
        DetailsActivity.start(main, shared(), 0, ArrayList(list))
        val d = AppRunner.follow<DetailsActivity>()
        for (p in pages) {
            // Setting currentItem fires the page change that records the page; the page shown on
            // open is not recorded, so browse(list, 1, 2) records items 1 and 2 only.
            d.findViewById<ViewPager>(R.id.vvp_show).currentItem = p
            AppRunner.idle()
        }
    }

    /** Collects album [a] on its own screen. */
    private fun collect(a: Bizhizj) {
        drain()
        // Type 3 albums open TjlistActivity with their tags and size, other types ZjList2Activity,
        // the same screens the favourites tabs open.
        if (a.type == 3) TjlistActivity.start(main, shared(), a.name, a.tags, a.picpath, a.size, a.iscollect, a.id)
        else ZjList2Activity.start(main, shared(), a.name, a.picpath, a.iscollect, a.id)
        // The album screen's collect button writes the favourite, as a user's tap does.
        AppRunner.follow<Activity>().findViewById<View>(R.id.qib_collection).performClick()
    }

    private fun login(name: String) {
        // Fills a name with a fixed password, ticks the policy box and submits; it is only
        // meaningful after setUp's logout.
        val page = AppRunner.open<LoginPasswordActivity>(Intent(ctx, LoginPasswordActivity::class.java))
        page.findViewById<EditText>(R.id.login_account).setText(name)
        page.findViewById<EditText>(R.id.login_password).setText("123456")
        page.findViewById<View>(R.id.login_policy).performClick()
        page.findViewById<View>(R.id.login).performClick()
        // Idles at most 50 times for 100 each, skipping the waits once isLogin turns true, then
        // idles once more so the tab and VIP config can follow the login.
        repeat(50) { if (!UserManager.getInstance().isLogin) AppRunner.idle(100) }
        AppRunner.idle(1000)
    }

    /** The DelDialog just shown: checks its [title] and taps confirm or cancel. */
    private fun answer(title: String, confirm: Boolean) {
        // The latest dialog shown in the test, so answer must come right after the tap that shows
        // it.
        val dialog = ShadowDialog.getLatestDialog()
        // The title check makes sure the dialog answered is the one this step expects.
        assertEquals(title, text(dialog.window!!.decorView, R.id.title))
        dialog.findViewById<View>(if (confirm) R.id.qibsure else R.id.tvcancel).performClick()
        AppRunner.idle()
    }

    @Test
    fun mineTabShowsLoginStateCountsAndOpensItsScreens() {
        // The guest label before any login.
        assertEquals("登录/注册", text(mine, R.id.tv_personal))
        assertEquals(listOf("0", "0", "0"), counts())
        val phones = walls(2, 2)
        // Phone 0 is liked, collected and downloaded, phone 1 liked, the video collected and album
        // 1 collected: favourites 3 (two wallpapers and one album), downloads 1, likes 2.
        act(phones[0], R.id.tvlike, R.id.qib_collection, R.id.qtv_download)
        act(phones[1], R.id.tvlike)
        act(walls(1, 1)[0], R.id.qib_collection)
        collect(album(1))
        // paging through them again records history copies, which the counts leave out
        browse(phones.map { fresh(it) }, 1, 0)
        // Shows the tab again so it re-reads the counts the detail screens wrote.
        showMine()
        assertEquals(listOf("3", "1", "2"), counts()) // favourites, downloads, likes

        // Each pair is an entry view and the screen it must open; tv4 and viewsc both open the
        // favourites.
        for ((id, cls) in listOf(R.id.tv1 to BrowseActivity::class, R.id.tv2 to MysyActivity::class,
                R.id.tv3 to SetingActivity::class, R.id.tv4 to CollectionActivity::class, R.id.viewsc to CollectionActivity::class,
                R.id.tv6 to AboutUsActivity::class, R.id.head to LoginIndexActivity::class, R.id.right to LoginIndexActivity::class)) {
            opens(mine.findViewById(id), cls)
        }
        // One PrivacyActivity serves both pages, told apart by the type extra, 0 from tv7 and 1
        // from tv8; the -1 default fails the check if the extra is missing.
        assertEquals(0, opens(mine.findViewById(R.id.tv7), PrivacyActivity::class).getIntExtra("type", -1))
        assertEquals(1, opens(mine.findViewById(R.id.tv8), PrivacyActivity::class).getIntExtra("type", -1))
        // XzActivity's capital-T "Type" extra: 1 for downloads from viewxz, 2 for likes from
        // viewdz.
        assertEquals(1, opens(mine.findViewById(R.id.viewxz), XzActivity::class).getIntExtra("Type", -1))
        assertEquals(2, opens(mine.findViewById(R.id.viewdz), XzActivity::class).getIntExtra("Type", -1))
        // Logged out, the name and the VIP button both open login, told apart by isBuy; each
        // default is the opposite of the value expected, so a missing extra fails.
        assertFalse(opens(mine.findViewById(R.id.tv_personal), LoginIndexActivity::class).getBooleanExtra("isBuy", true))
        assertTrue(opens(mine.findViewById(R.id.qib_vip), LoginIndexActivity::class).getBooleanExtra("isBuy", false))

        // logged in: the tab shows the user, reads the VIP price config and opens the user and VIP screens
        login("mine_user")
        assertEquals("mine_user", text(mine, R.id.tv_personal))
        assertEquals("点击进入个人中心", text(mine, R.id.tvvip))
        // The VIP config is filled only by the login, since setUp cleared it; 200 is the code the
        // backend returns in it.
        assertEquals(200, VipConfigHolder.vipConfig!!.code)
        // Logged in, the same views open the user and VIP screens instead of login.
        opens(mine.findViewById(R.id.tvvip), UserActivity::class)
        opens(mine.findViewById(R.id.qib_vip), VipCenterActivity::class)
    }

    @Test
    fun favouritesListEachKindAndOpenTheirScreens() {
        // One favourite of each wallpaper kind: phone, video, computer.
        val walls = listOf(walls(2, 1)[0], walls(1, 1)[0], walls(3, 1)[0])
        walls.forEach { act(it, R.id.qib_collection) }
        val albums = listOf(album(1), album(3))
        albums.forEach { collect(it) }
        val c = follow<CollectionActivity>(mine.findViewById(R.id.tv4))
        val pages = (c.findViewById<ViewPager>(R.id.qvp_collection).adapter as FragmentAdapter)
        // The expected row for each tab in tab order: phone, video, type 1 album, type 3 album,
        // computer, so computer wallpapers sit on the last tab though collected third.
        val shown = listOf(walls[0].id, walls[1].id, albums[0].id, albums[1].id, walls[2].id)
        val screens = listOf(DetailsActivity::class, DetailsDynamicActivity::class, ZjList2Activity::class,
            TjlistActivity::class, DetailsDnActivity::class)
        val tabs = listOf(R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5)
        // Selects tab i and returns the list on page i; tab and page indexes match.
        fun list(i: Int): RecyclerView {
            c.findViewById<View>(tabs[i]).performClick()
            AppRunner.idle(2000)
            // Robolectric runs no layout pass for the pages the pager adds after its first one
            c.findViewById<ViewPager>(R.id.qvp_collection).run {
                // Measuring the pager at its own size with EXACTLY and laying it out in place
                // gives the newly added page a size, so its rows can bind.
                measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
                layout(left, top, right, bottom)
            }
            // requireView fails if the page at i has not been made yet.
            return pages.getItem(i).requireView().findViewById(R.id.recycler_bz)
        }
        for (i in 0..4) {
            val rv = list(i)
            // Each tab lists only its own kind, one item each.
            assertEquals(listOf(shown[i]), ids(rv))
            opens(row(rv, 0), screens[i])
        }
        // a pull to refresh of the computer favourites lists them again from the first
        (pages.getItem(4).requireView().findViewById<View>(R.id.refreshLayout) as com.scwang.smart.refresh.layout.SmartRefreshLayout).autoRefresh()
        // list(4) idles after its tab tap, so the reload started by autoRefresh has run when the
        // ids are read.
        assertEquals(listOf(shown[4]), ids(list(4)))
        // uncollecting the album on its page removes it from the favourites
        val rv = list(2)
        // The album row has its own collect button, tapped without opening the album.
        row(rv, 0).findViewById<View>(R.id.qib_collection).performClick()
        // iscollect 0 in the database shows the tap uncollected the album.
        assertEquals(0, LitePal.findAll(Bizhizj::class.java, albums[0].id)[0].iscollect)
        // Switching to tab 0 and back makes the albums page reload before it is checked.
        list(0)
        assertTrue(ids(list(2)).isEmpty())
    }

    @Test
    fun unfavouritingOneKindLeavesTheOtherKindsShown() {
        val (phone, video, computer) = listOf(walls(2, 1)[0], walls(1, 1)[0], walls(3, 1)[0])
        listOf(phone, video, computer).forEach { act(it, R.id.qib_collection) }
        val c = follow<CollectionActivity>(mine.findViewById(R.id.tv4))
        val pages = c.findViewById<ViewPager>(R.id.qvp_collection).adapter as FragmentAdapter
        fun list(i: Int) = pages.getItem(i).requireView().findViewById<RecyclerView>(R.id.recycler_bz)
        // Read fresh so the details screen gets the favourite state the first tap stored, and the
        // second tap uncollects.
        act(fresh(phone), R.id.qib_collection)
        // The phone list empties while the video page keeps its row.
        assertEquals(emptyList<Long>(), ids(list(0)))
        assertEquals(listOf(video.id), ids(list(1)))
        // Shows the computer page first, so its list has a view when checked after the next
        // uncollect.
        c.findViewById<View>(R.id.tv5).performClick()
        AppRunner.idle(2000)
        act(fresh(video), R.id.qib_collection)
        // Uncollecting the video leaves the computer page's row in place.
        assertEquals(listOf(computer.id), ids(list(4)))
    }

    @Test
    fun historyGroupsViewsByDayAndClears() {
        val phones = walls(2, 4)
        // The catalogue size before any browsing, to show later that clearing history leaves it
        // whole.
        val catalogue = LitePal.where("lljl = 0").count(Bizhi::class.java)
        val albums = listOf(album(1), album(3))
        // One category with that name among dynamic 2 categories.
        val category = LitePal.where("name = ? and dynamic = 2", "海边").findFirst(ClssifyModel::class.java)
        // yesterday: phones 1 and 2 (the page opened first is not recorded), an album, a column, a category
        browse(phones.subList(0, 3), 1, 2)
        // Album and category history are saved directly rather than through their screens.
        albums.forEach { LocalDataManager.saveBizhizjHistory(it) }
        LocalDataManager.saveClassifyHistory(category)
        val today = DateUtils.getDateStr()
        // Same date pattern as getDateStr's dates compared below; 86_400_000 ms is one day back.
        val yesterday = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(System.currentTimeMillis() - 86_400_000))
        // what was recorded so far moves to yesterday, as if the day had passed since
        val day = ContentValues().apply { put("time", yesterday) }
        // Each history table has a time column; moving today's rows to yesterday splits the
        // history into two day groups.
        for (cls in listOf(LlModel::class.java, Bizhi::class.java, Bizhizj::class.java, ClssifyModel::class.java)) {
            LitePal.updateAll(cls, day, "time = ?", today)
        }
        // today: phone 2 again and phone 3
        browse(listOf(phones[0], phones[2], phones[3]), 1, 2)

        val b = follow<BrowseActivity>(mine.findViewById(R.id.tv1))
        val rv = b.findViewById<RecyclerView>(R.id.rv)
        // One LlModel per day, oldest first.
        assertEquals(listOf(yesterday, today), data(rv).map { (it as LlModel).time })
        // part picks a day row's inner list: rv4 wallpapers, rv3 type 1 albums, rv2 type 3 albums,
        // rv1 categories.
        fun part(day: Int, id: Int) = row(rv, day).findViewById<RecyclerView>(id)
        fun pics(day: Int) = data(part(day, R.id.rv4)).map { (it as Bizhi).smallpicture }
        assertEquals(listOf(phones[1].smallpicture, phones[2].smallpicture), pics(0))
        assertEquals(listOf(phones[2].smallpicture, phones[3].smallpicture), pics(1))
        assertEquals(listOf(albums[0].name), data(part(0, R.id.rv3)).map { (it as Bizhizj).name })
        assertEquals(listOf(albums[1].name), data(part(0, R.id.rv2)).map { (it as Bizhizj).name })
        assertEquals(listOf(category.name), data(part(0, R.id.rv1)).map { (it as ClssifyModel).name })
        // Today's row has no albums and no categories.
        assertTrue(data(part(1, R.id.rv3)).isEmpty() && data(part(1, R.id.rv1)).isEmpty())
        // each entry opens its screen
        assertEquals(listOf(phones[1].smallpicture), opens(row(part(0, R.id.rv4), 0), DetailsActivity::class)
            .getParcelableArrayListExtra<Bizhi>("Data")!!.map { it.smallpicture })
        // History albums open the same screens as favourites, type 1 read back by "Title" and type
        // 3 by "name"; a category opens FlActivity.
        assertEquals(albums[0].name, opens(row(part(0, R.id.rv3), 0), ZjList2Activity::class).getStringExtra("Title"))
        assertEquals(albums[1].name, opens(row(part(0, R.id.rv2), 0), TjlistActivity::class).getStringExtra("name"))
        assertEquals(category.name, opens(row(part(0, R.id.rv1), 0), FlActivity::class).getStringExtra("Title"))

        // clearing: cancel keeps the history; confirm deletes every day and its entries, not the catalogue
        val clear = b.findViewById<View>(R.id.top_bar_right_text)
        clear.performClick()
        // Cancel keeps both day records.
        answer("是否清除浏览记录", false)
        assertEquals(2, LitePal.findAll(LlModel::class.java).size)
        clear.performClick()
        answer("是否清除浏览记录", true)
        // Confirm closes the history screen.
        assertTrue(b.isFinishing)
        assertEquals(0, LitePal.findAll(LlModel::class.java).size)
        for (cls in listOf(Bizhi::class.java, Bizhizj::class.java, ClssifyModel::class.java)) {
            // No history copy of any kind remains, checked by lljl not being 0.
            assertEquals(0, LitePal.where("lljl != 0").count(cls))
        }
        // The catalogue count is unchanged.
        assertEquals(catalogue, LitePal.where("lljl = 0").count(Bizhi::class.java))
        // A newly opened history screen lists no days.
        assertTrue(data(follow<BrowseActivity>(mine.findViewById(R.id.tv1)).findViewById(R.id.rv)).isEmpty())
    }

    @Test
    fun downloadRecordKeepsTheCountItShowsForAWallpaperNotYetCounted() {
        val w = walls(2, 1)[0]
        // Marks a wallpaper downloaded with downloadnum 0, a wallpaper whose count is not yet set.
        LitePal.update(Bizhi::class.java, ContentValues().apply { put("isdownload", 1); put("downloadnum", 0) }, w.id)
        val rv = follow<XzActivity>(mine.findViewById(R.id.viewxz)).findViewById<RecyclerView>(R.id.rv)
        // The count first shown on the row.
        val count = text(row(rv, 0), R.id.tvnum)
        // Rebinding the row must show the same count, and the database must hold it, so the number
        // shown once is the number kept.
        rv.adapter!!.notifyItemChanged(0)
        assertEquals(count, text(row(rv, 0), R.id.tvnum))
        assertEquals(count, fresh(w).downloadnum.toString())
    }

    @Test
    fun aVideoInTheHistoryOpensTheVideoScreen() {
        // A video saved straight to history, with no page turned.
        LocalDataManager.saveBizhiHistory(walls(1, 1)[0])
        val days = follow<BrowseActivity>(mine.findViewById(R.id.tv1)).findViewById<RecyclerView>(R.id.rv)
        // Row 0 of the days list, then row 0 of its wallpaper list.
        opens(row(row(days, 0).findViewById(R.id.rv4), 0), DetailsDynamicActivity::class)
    }

    @Test
    fun usedWallpapersListWhatWasSet() {
        val phones = walls(2, 3)
        // setbz1 sets the wallpaper; phone 1 is skipped, so the list must hold only what was set,
        // in set order.
        act(phones[0], R.id.setbz1)
        act(phones[2], R.id.setbz1)
        val set = listOf(phones[0].id, phones[2].id)
        val rv = follow<MysyActivity>(mine.findViewById(R.id.tv2)).findViewById<RecyclerView>(R.id.rv)
        assertEquals(set, ids(rv))
        val intent = opens(row(rv, 0), DetailsActivity::class)
        // The whole used list goes to the details screen, not the tapped row alone.
        assertEquals(set, sent(intent))
        // paging through them there records history copies; the list still shows each wallpaper once
        AppRunner.open<DetailsActivity>(intent).findViewById<ViewPager>(R.id.vvp_show).currentItem = 1
        AppRunner.idle()
        // Reopened, the list still shows each wallpaper once.
        assertEquals(set, ids(follow<MysyActivity>(mine.findViewById(R.id.tv2)).findViewById(R.id.rv)))
    }

    @Test
    fun downloadAndLikeRecordsDeleteOneOrAll() {
        val p = walls(2, 4)
        // Downloads are p0, p1, p2 and likes p0, p3; p0 is also a favourite.
        act(p[0], R.id.qtv_download, R.id.tvlike, R.id.qib_collection)
        act(p[1], R.id.qtv_download)
        act(p[2], R.id.qtv_download)
        act(p[3], R.id.tvlike)
        // likes: listed, opened in the details screen, no delete button
        val likes = follow<XzActivity>(mine.findViewById(R.id.viewdz))
        var rv = likes.findViewById<RecyclerView>(R.id.rv)
        assertEquals(listOf(p[0].id, p[3].id), ids(rv))
        // Row 1 is tapped, but the whole likes list is sent.
        assertEquals(listOf(p[0].id, p[3].id), sent(opens(row(rv, 1), DetailsActivity::class)))
        // The likes screen has no delete-all button.
        assertNull(likes.findViewById<View>(R.id.top_bar_right_image))

        // downloads: delete one (cancel keeps it, confirm removes that record only)
        var xz = follow<XzActivity>(mine.findViewById(R.id.viewxz))
        rv = xz.findViewById(R.id.rv)
        assertEquals(listOf(p[0].id, p[1].id, p[2].id), ids(rv))
        assertEquals(listOf(p[0].id, p[1].id, p[2].id), sent(opens(row(rv, 0), DetailsActivity::class)))
        // The middle record, p1.
        row(rv, 1).findViewById<View>(R.id.del).performClick()
        answer("删除本条记录", false)
        assertEquals(3, ids(rv).size)
        row(rv, 1).findViewById<View>(R.id.del).performClick()
        answer("删除本条记录", true)
        assertEquals(listOf(p[0].id, p[2].id), ids(rv))
        // Reopened to show the delete was stored.
        xz = follow(mine.findViewById(R.id.viewxz))
        assertEquals(listOf(p[0].id, p[2].id), ids(xz.findViewById(R.id.rv)))

        // delete all: every download record goes; likes and favourites stay
        xz.findViewById<View>(R.id.top_bar_right_image).performClick()
        // Confirm deletes every download record and closes the screen.
        answer("是否所有记录", true)
        assertTrue(xz.isFinishing)
        assertTrue(ids(follow<XzActivity>(mine.findViewById(R.id.viewxz)).findViewById(R.id.rv)).isEmpty())
        showMine()
        // Favourites 1 (p0), downloads 0, likes 2 (p0, p3): deleting downloads leaves p0's like
        // and favourite.
        assertEquals(listOf("1", "0", "2"), counts())
    }

    @Test
    fun aLikePostedByTheDetailsShowsInTheDownloadList() {
        walls(2, 2).forEach { act(it, R.id.qtv_download) }
        val rv = follow<XzActivity>(mine.findViewById(R.id.viewxz)).findViewById<RecyclerView>(R.id.rv)
        // a details screen on a device holds its own copy of the item, which it posts liked
        val liked = fresh(data(rv)[1] as Bizhi).apply { islike = 1 }
        // The list must apply this posted copy to its own row 1 even though it holds another
        // object for that wallpaper.
        EventBus.getDefault().post(RefreshEvent(1, liked))
        AppRunner.idle()
        // Row 1's object now shows the like.
        assertEquals(1, (data(rv)[1] as Bizhi).islike)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun adSwitchKeepsItsState() {
        // tv9 shows only on the vivo/xiaomi/baidu channels (AdSdkHelper.isSpecialChannel); its click opens the dialog
        fun dialog(): View {
            // Each call taps tv9 again and takes the dialog it shows.
            mine.findViewById<View>(R.id.tv9).performClick()
            AppRunner.idle()
            return ShadowDialog.getLatestDialog().window!!.decorView
        }
        var d = dialog()
        // Starts on, with its label and its switch parts looking on.
        assertEquals("开启", text(d, R.id.tv))
        assertTrue(AppRunner.looksOn(d.findViewById(R.id.bg3), d.findViewById(R.id.check31), d.findViewById(R.id.check32)))
        // bg3 toggles the switch.
        d.findViewById<View>(R.id.bg3).performClick()
        assertEquals("关闭", text(d, R.id.tv))
        assertFalse(AppRunner.looksOn(d.findViewById(R.id.bg3), d.findViewById(R.id.check31), d.findViewById(R.id.check32)))
        // Kept under ADNotice/isOpen; the default true makes a missing key fail.
        assertFalse(ctx.getSharedPreferences("ADNotice", Context.MODE_PRIVATE).getBoolean("isOpen", true))
        // The ad SDK's config data carries the off value.
        assertTrue(TTAdSdk.getAdConfig().data.contains("\"value\":\"0\""))
        d.findViewById<View>(R.id.qibclose).performClick()
        // qibclose dismisses the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // opened again, it shows the kept state; switching back hands "on" to the ad SDK
        d = dialog()
        // Opened again, it shows the state kept from before.
        assertEquals("关闭", text(d, R.id.tv))
        d.findViewById<View>(R.id.bg3).performClick()
        assertEquals("开启", text(d, R.id.tv))
        assertTrue(TTAdSdk.getAdConfig().data.contains("\"value\":\"1\""))
    }

    @Test
    fun aboutShowsTheVersion() {
        val about = follow<AboutUsActivity>(mine.findViewById(R.id.tv6))
        assertEquals("V3.9", text(about.window.decorView, R.id.tv_app_version))
        // The customer service entry is hidden.
        assertEquals(View.GONE, about.findViewById<View>(R.id.tv_customer_service).visibility)
    }

    @Test
    fun policyPagesShowTheirPages() {
        val url = AppRunner.loadedUrl(follow<PrivacyActivity>(mine.findViewById(R.id.tv7)))
        // The privacy page comes from the backend base URL; its text is fetched over HTTP to check
        // it is the served page.
        assertEquals(ApiConfig.baseUrl + "m/privacy.html", url)
        assertTrue(URL(url!!).readText().contains("function setCompany("))
        // the user agreement from the tab, the purchase notice as the VIP screens open it
        val agreement = follow<PrivacyActivity>(mine.findViewById(R.id.tv8))
        assertEquals("file:///android_asset/user_agreement.html", AppRunner.loadedUrl(agreement))
        // Type 2 opens the VIP purchase notice, as the VIP screens start it.
        PrivacyActivity.start(main, 2)
        val notice = AppRunner.follow<PrivacyActivity>()
        assertEquals("file:///android_asset/vip.html", AppRunner.loadedUrl(notice))
        val web = notice.findViewById<WebView>(R.id.webView)
        // Robolectric's WebView loads no pages, so onPageFinished is called by hand for the screen
        // to run its script.
        shadowOf(web).webViewClient.onPageFinished(web, "file:///android_asset/vip.html")
        assertTrue(shadowOf(web).lastEvaluatedJavascript.startsWith("setVipContent("))
        // each page defines the functions the screen calls
        for (page in listOf("privacy_policy.html", "user_agreement.html", "vip.html")) {
            // Every page must define all four functions, whichever the screen calls on it.
            val html = ctx.assets.open(page).reader().readText()
            for (f in listOf("setCompany", "textModify", "setVipContent", "setNotice")) assertTrue(html.contains("function $f("))
        }
    }

    @Test
    fun privacyPolicyFallsBackToTheAssetPage() {
        val asset = "file:///android_asset/privacy_policy.html"
        // the backend answers with another code
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/api/getPolicyInfo") { exchange ->
                val body = """{"code":500,"msg":"error"}""".toByteArray()
                // HTTP status 200 with a body code of 500, so the fallback must follow the code in
                // the JSON, not the HTTP status.
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        ApiConfig.baseUrl = "http://127.0.0.1:${server.address.port}/"
        assertEquals(asset, AppRunner.loadedUrl(follow<PrivacyActivity>(mine.findViewById(R.id.tv7))))
        // nothing answers
        server.stop(0)
        assertEquals(asset, AppRunner.loadedUrl(follow<PrivacyActivity>(mine.findViewById(R.id.tv7))))
    }

    @Test
    fun feedbackAsksForLoginThenOpens() {
        val entry = mine.findViewById<View>(R.id.tv5)
        // Logged out, the feedback entry opens login.
        opens(entry, LoginIndexActivity::class)
        login("feedback_user")
        val feedback = AppRunner.open<FeedbackActivity>(opens(entry, FeedbackActivity::class))
        AppRunner.idle(3500) // the badge asks for the reply count every 3 s: none
        // The tv_item badge stays hidden when there are no replies.
        assertEquals(View.GONE, mine.findViewById<View>(R.id.tv_item).visibility)
        feedback.findViewById<View>(R.id.btn_feedback_submit).performClick()
        // Submitting closes the feedback screen.
        assertTrue(feedback.isFinishing)
    }

    @Test
    fun badgeRefreshEndsWithTheTabsView() {
        // The stub answers 0 and counts calls.
        val asked = countRequests(0)
        login("badge_user")
        opens(mine.findViewById(R.id.tv5), FeedbackActivity::class)
        val fm = main.supportFragmentManager
        val tab = fm.fragments.first { it is MineFragment }
        // Detaching destroys the tab's view while its refresh can still be scheduled.
        fm.beginTransaction().detach(tab).commitNow()
        AppRunner.idle(3500) // no view: no badge to update
        // Attaching makes a new view; the 4000 wait after the reset spans one 3 s period.
        fm.beginTransaction().attach(tab).commitNow()
        // Counts only the requests after the reattach.
        asked[0] = 0
        AppRunner.idle(4000)
        assertEquals(1, asked[0]) // one refresh loop, not one per view made
    }

    @Test
    fun oldMineScreenRefreshesTheFeedbackCountUntilClosed() {
        val asked = countRequests(5)
        login("old_mine_user")
        // setup runs the screen through create, start and resume.
        val screen = Robolectric.buildActivity(MineActivity::class.java).setup()
        // the screen has no list for its adapter: tap the feedback item through it
        val adapter = MineActivity::class.java.getDeclaredField("mAdapter").apply { isAccessible = true }.get(screen.get()) as LoginMineAdapter
        // The position is found by the feedback icon's resource id; mine stands in for the clicked
        // view.
        adapter.getOnItemClickListener()!!.onItemClick(adapter, mine, adapter.getItemPosition(R.mipmap.icon_set_feedback))
        AppRunner.idle(3500)
        assertTrue(asked[0] > 0)
        // The count is reset after destroy, so the next wait measures only requests made once the
        // screen is gone.
        screen.pause().stop().destroy()
        asked[0] = 0
        AppRunner.idle(3500)
        assertEquals(0, asked[0])
    }
}
