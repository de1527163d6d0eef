/*
 * Exercises the Home tab of MainActivity and the screens opened from its lists and shortcut row,
 * against a backend started for each test and the LitePal database. Helpers find a HomeFragment
 * page by its Type argument, tap a tab to reach the DynamicItemFragment whose Name argument
 * matches, and read ids from BaseQuickAdapter data. Those ids are compared with direct LitePal
 * queries. Feed ads are switched on but get no fill, so grids hold only Bizhi rows. Each opened
 * detail screen is checked for receiving the grid's list and the tapped position.
 */
package com.melrivel.wallpager

import android.content.ContentValues
import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import com.bz.ziti.diy.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.melrivel.wallpager.activity.*
import com.melrivel.wallpager.ad.AdConfig
import com.melrivel.wallpager.entity.Bizhi
import com.melrivel.wallpager.entity.Bizhizj
import com.melrivel.wallpager.entity.ClssifyModel
import com.melrivel.wallpager.fragment.DynamicFragment
import com.melrivel.wallpager.fragment.DynamicItemFragment
import com.melrivel.wallpager.fragment.HomeFragment
import com.melrivel.wallpager.util.LocalDataManager
import com.melrivel.wallpager.util.WallpaperUtils
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner

/** The Home tab's pages, tabs and lists, its shortcut row and the screens it opens. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val ctx get() = ApplicationProvider.getApplicationContext<App>()

    @Before
    fun setUp() {
        // The backend starts before every test and tearDown stops it, so no test sees another's
        // server.
        AppRunner.startBackend()
        AdConfig.adEnabled = true // the feed ads go to the ad stand-in, which has no fill
        AdConfig.adDisabled = false
    }

    @After
    fun tearDown() = BackendServer.stop()

    /**
     * Idling for 1000 ms after opening gives the asynchronous category loads time to fill the
     * pages.
     */
    private fun main(): MainActivity = AppRunner.open<MainActivity>(Intent(ctx, MainActivity::class.java)).also { AppRunner.idle(1000) }

    /**
     * Every child of HomeFragment is cast to DynamicFragment, so any other child type would throw.
     * The page is chosen by its Type argument: "1" is the dynamic page, and "2" is the page shown
     * after tapping type2.
     */
    private fun page(main: MainActivity, type: String) = main.supportFragmentManager.fragments.first { it is HomeFragment }
        .childFragmentManager.fragments.map { it as DynamicFragment }.first { it.arguments!!.getString("Type") == type }

    /** Taps tab [name] of the page and returns its list. */
    private fun tab(page: DynamicFragment, name: String): DynamicItemFragment {
        // If name is not a tab, indexOfFirst gives -1, no view holder exists at that position, and
        // the !! in tap throws.
        tap(page.requireView().findViewById(R.id.recycler_dynamic_type), page.madapter.data.indexOfFirst { it.name == name })
        return page.childFragmentManager.fragments.first { it.arguments!!.getString("Name") == name } as DynamicItemFragment
    }

    /**
     * Scrolling first and idling lets the row be laid out, so its view holder exists. The 300 ms
     * idle lets the click's loads finish.
     */
    private fun tap(rv: RecyclerView, position: Int) {
        rv.scrollToPosition(position)
        AppRunner.idle()
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        AppRunner.idle(300)
    }

    private fun rv(f: Fragment, id: Int): RecyclerView = f.requireView().findViewById(id)
    private fun rv(a: android.app.Activity, id: Int): RecyclerView = a.findViewById(id)
    private fun data(rv: RecyclerView) = (rv.adapter as BaseQuickAdapter<*, *>).data
    private fun ids(rv: RecyclerView) = data(rv).map { (it as Bizhi).id }
    private fun ids(where: String, vararg args: String) = LitePal.where(where, *args).find(Bizhi::class.java).map { it.id }
    private fun names(rv: RecyclerView) = data(rv).map { (it as ClssifyModel).name }

    /** The list shows up to [count] rows of [all] in a row, from an offset of 0..[max], and more than one. */
    private fun assertSlice(shown: List<Long>, all: List<Long>, max: Int, count: Int = App.defaultPageSize) {
        // An empty shown list makes indexOf(null) return -1, which fails the range check. For
        // example, if shown starts at the id at index 12 of all, then from is 12, 12 must be at
        // most max, and shown must equal all from 12 up to 12 + count.
        val from = all.indexOf(shown.firstOrNull())
        assertTrue("offset $from, ${shown.size} rows", from in 0..max && shown.size > 1)
        // minOf cuts the expected slice at the end of all when the offset lies near the end.
        assertEquals(all.subList(from, minOf(from + count, all.size)), shown)
    }

    /**
     * Both autoLoadMore and autoRefresh load asynchronously, so the idle waits up to 3000 ms.
     */
    private fun refresh(layout: SmartRefreshLayout, more: Boolean = false) {
        if (more) layout.autoLoadMore() else layout.autoRefresh()
        AppRunner.idle(3000)
    }

    /** Taps item [position] and returns the started screen's intent, which must be [cls] with that list and position. */
    private fun open(rv: RecyclerView, position: Int, cls: Class<*>): Intent {
        tap(rv, position)
        val intent = AppRunner.nextStarted()!!
        assertEquals(cls.name, intent.component!!.className)
        assertEquals(position, intent.getIntExtra("Position", -1))
        val sent = intent.getParcelableArrayListExtra<Bizhi>("Data")!!.map { it.id }
        // filterIsInstance skips any non-Bizhi rows, so the Data extra is compared only with the
        // grid's wallpapers.
        assertEquals(data(rv).filterIsInstance<Bizhi>().map { it.id }, sent)
        return intent
    }

    /** Opens shortcut [position] of the dynamic page's 动漫 tab, as a user does. */
    private inline fun <reified T : android.app.Activity> shortcut(position: Int): T {
        // Each shortcut call opens a fresh MainActivity, then follows the started screen and idles
        // while it loads.
        tap(rv(tab(page(main(), "1"), "动漫"), R.id.recycler_dynamic_type), position)
        return AppRunner.follow<T>().also { AppRunner.idle(1000) }
    }

    @Test
    fun dynamicPageTabsChipsAndDetails() {
        // a chip in the history (a copy in the same table) is not shown as a chip
        LocalDataManager.saveClassifyHistory(LitePal.where("name = '海边'").findFirst(ClssifyModel::class.java))
        val page = page(main(), "1")
        // The dynamic page's tabs start with the favourites tab, followed by the categories.
        assertEquals(listOf("收藏", "动漫", "风景", "游戏", "动物"), page.madapter.data.map { it.name })
        val tab = tab(page, "风景")
        val chips = rv(tab, R.id.recycler_dynamic_type)
        assertEquals(listOf("海边", "星空"), names(chips))
        val grid = rv(tab, R.id.recycler_dynamic)
        // the feed ads got no fill: only wallpapers, those of the first chip
        assertTrue(data(grid).all { it is Bizhi && it.dynamic == 1 && it.type2 == "风景" && it.tags.contains("海边") })
        // The first load fills exactly one page of App.defaultPageSize rows.
        assertEquals(App.defaultPageSize, data(grid).size)

        tap(chips, 1)
        assertTrue(data(grid).all { (it as Bizhi).tags.contains("星空") })
        // Chip history is kept in rows with a nonzero lljl, read back here by name.
        val history = { LitePal.where("lljl != 0").find(ClssifyModel::class.java).map { it.name } }
        assertEquals(listOf("海边", "星空"), history())
        tap(chips, 1) // once a day
        assertEquals(listOf("海边", "星空"), history())

        // A detail screen opened from position 3 also gets the page type "1" and the tab name.
        val intent = open(grid, 3, DetailsDynamicActivity::class.java)
        assertEquals("1", intent.getStringExtra("type"))
        assertEquals("风景", intent.getStringExtra("name"))
    }

    @Test
    fun staticPageTabsAndDetails() {
        val main = main()
        // The type2 switch shows the static page; after idling, its DynamicFragment with Type "2"
        // exists.
        main.findViewById<TextView>(R.id.type2).performClick()
        AppRunner.idle(300)
        val page = page(main, "2")
        // The static tabs are the favourites tab followed by WallpaperUtils.getsjbz().
        assertEquals(listOf("收藏") + WallpaperUtils.getsjbz(), page.madapter.data.map { it.name })
        val tab = tab(page, "动漫")
        assertEquals(listOf("热血", "萌系"), names(rv(tab, R.id.recycler_dynamic_type)))
        val grid = rv(tab, R.id.recycler_dynamic)
        assertTrue(data(grid).all { it is Bizhi && it.dynamic == 2 && it.type2 == "动漫" && it.tags.contains("热血") })
        val intent = open(grid, 0, DetailsActivity::class.java)
        assertEquals("2", intent.getStringExtra("type"))
        assertEquals("动漫", intent.getStringExtra("name"))
    }

    @Test
    fun shortcutRowOpensItsScreensAndItsTabListsWholeCategory() {
        // a history copy and a row of another model: neither is listed (lljl = 0, diy version: llmodel_id null)
        val shown = ids("dynamic = 1 and type2 = '动漫'")
        // Two extra rows are inserted, one with lljl 1 and one with lljl 0. The update then gives
        // llmodel_id to rows with lljl 0 and no title, so neither new row may be listed. The
        // expected shown ids were read before the inserts.
        for (day in listOf(1L, 0L)) Bizhi().apply { dynamic = 1; type2 = "动漫"; tags = "动漫"; lljl = day }.save()
        LitePal.updateAll(Bizhi::class.java, ContentValues().apply { put("llmodel_id", 1) }, "lljl = 0 and title is null")
        val tab = tab(page(main(), "1"), "动漫")
        val row = rv(tab, R.id.recycler_dynamic_type)
        assertEquals(listOf("手机壁纸", "电脑壁纸", "充电壁纸", "人气精选", "专栏壁纸"), names(row))
        // under 40 rows: from offset 0
        assertEquals(shown, ids(rv(tab, R.id.recycler_dynamic)))

        // Each of the five shortcuts is tapped in turn, and one started intent is consumed per
        // tap.
        val opened = (0..4).map { tap(row, it); AppRunner.nextStarted()!! }
        assertEquals(listOf(BzflActivity::class.java, BzflActivity::class.java, ChargeActivity::class.java,
            MoodsjxActivity::class.java, ColumnActivity::class.java).map { it.name }, opened.map { it.component!!.className })
        // The first two shortcuts open the same screen and differ only by their Title and Type
        // extras.
        assertEquals(listOf("手机壁纸" to "2", "电脑壁纸" to "3"), opened.take(2).map { it.getStringExtra("Title") to it.getStringExtra("Type") })
    }

    @Test
    fun favouritesTabShowsCollectedRowsOrItsEmptyView() {
        val collected = ids("dynamic = 2 and type2 = '风景'").take(2)
        // Two static scenery rows are marked collected by id, so only the static favourites tab
        // should list them.
        collected.forEach { LitePal.update(Bizhi::class.java, ContentValues().apply { put("iscollection", 1) }, it) }
        val main = main()
        val empty = tab(page(main, "1"), "收藏")
        // The dynamic favourites tab is empty, showing the empty view and no chips.
        assertEquals(0, data(rv(empty, R.id.recycler_dynamic)).size)
        assertTrue((rv(empty, R.id.recycler_dynamic).adapter as BaseQuickAdapter<*, *>).hasEmptyView())
        assertEquals(0, data(rv(empty, R.id.recycler_dynamic_type)).size)

        main.findViewById<TextView>(R.id.type2).performClick()
        AppRunner.idle(300)
        val favourites = tab(page(main, "2"), "收藏")
        val grid = rv(favourites, R.id.recycler_dynamic)
        assertEquals(collected, ids(grid))
        // all un-favourited: a pull to refresh empties the grid and shows the empty view
        LitePal.updateAll(Bizhi::class.java, ContentValues().apply { put("iscollection", 0) })
        // A pull to refresh reloads the favourites from the database.
        refresh(favourites.requireView().findViewById(R.id.refreshLayout))
        assertEquals(0, data(grid).size)
        assertTrue((grid.adapter as BaseQuickAdapter<*, *>).hasEmptyView())
    }

    @Test
    fun pagingAndRandomOffsetRefresh() {
        val main = main()
        main.findViewById<TextView>(R.id.type2).performClick()
        AppRunner.idle(300)
        val tab = tab(page(main, "2"), "游戏")
        val grid = rv(tab, R.id.recycler_dynamic)
        // The grid shows the tab's first chip, so the expected rows are the 电竞-tagged ones.
        val all = ids("dynamic = 2 and type2 = '游戏' and tags like '%电竞%'")
        // The first load starts at an offset from 0 to 29.
        assertSlice(ids(grid), all, 29)
        val layout = tab.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // Load more appends a second page after the same offset, so the slice doubles in length.
        refresh(layout, more = true)
        assertSlice(ids(grid), all, 29, 2 * App.defaultPageSize)
        // A refresh goes back to one page, again from an offset from 0 to 29.
        refresh(layout)
        assertSlice(ids(grid), all, 29)
    }

    @Test
    fun qualityButtonOpensQualityWallpapers() {
        val home = main().supportFragmentManager.fragments.first { it is HomeFragment }
        // The qibjp button starts a screen with type extra 1, which titles itself 精品壁纸.
        home.requireView().findViewById<android.view.View>(R.id.qibjp).performClick()
        val intent = AppRunner.nextStarted()!!
        assertEquals(1, intent.getIntExtra("type", 0))
        val quality = AppRunner.open<Moodsjx2Activity>(intent)
        AppRunner.idle(2000)
        assertEquals("精品壁纸", quality.findViewById<QMUITopBarLayout>(R.id.topBar).topBar.title)
        val grid = rv(quality, R.id.rv)
        val all = ids("dynamic = 2 and lljl = 0")
        // Offsets up to 999 are accepted here, both on the first load and after load more.
        assertSlice(ids(grid), all, 999)
        refresh(quality.findViewById(R.id.refreshLayout), more = true)
        assertSlice(ids(grid), all, 999, 2 * App.defaultPageSize)
        open(grid, 2, DetailsActivity::class.java)
    }

    @Test
    fun popularPicks() {
        val popular = shortcut<MoodsjxActivity>(3)
        // The popular list's offset may be anything from 0 to 499.
        assertSlice(ids(rv(popular, R.id.rv)), ids("dynamic = 2 and lljl = 0"), 499)
        open(rv(popular, R.id.rv), 1, DetailsActivity::class.java)
    }

    @Test
    fun phoneAndComputerWallpapersByCategory() {
        val phone = shortcut<BzflActivity>(0)
        val tabs = rv(phone, R.id.recycler_dynamic_type)
        assertEquals(WallpaperUtils.getsjbz(), data(tabs))
        tap(tabs, 1)
        // isResumed picks the fragment of the selected tab among those that carry the same Name
        // argument.
        val page = phone.supportFragmentManager.fragments.first { it.isResumed && it.arguments!!.getString("Name") == "游戏" }
        val grid = rv(page, R.id.recycler_bz)
        val all = ids("dynamic = 2 and type2 = '游戏' and lljl = 0")
        // The first load starts at offset 0; only a refresh moves to an offset within 0..999.
        assertEquals(all.take(App.defaultPageSize), ids(grid))
        refresh(page.requireView().findViewById(R.id.refreshLayout))
        assertSlice(ids(grid), all, 999)
        val intent = open(grid, 1, DetailsActivity::class.java)
        assertEquals("游戏", intent.getStringExtra("name"))

        val computer = shortcut<BzflActivity>(1)
        val first = computer.supportFragmentManager.fragments.first { it.arguments!!.getString("Name") == "动漫" }
        assertEquals(ids("dynamic = 3 and type2 = '动漫'").take(App.defaultPageSize), ids(rv(first, R.id.recycler_bz)))
        // The computer screen's first tab is 动漫 with dynamic 3 rows, and its grid opens
        // DetailsDnActivity.
        open(rv(first, R.id.recycler_bz), 0, DetailsDnActivity::class.java)
    }

    @Test
    fun refreshOfASmallCategoryStartsWithinIt() {
        // five wallpapers left in the category: every refresh shows some of them
        for (position in 0..1) {
            val where = "dynamic = ${position + 2} and type2 = '游戏' and lljl = 0"
            // Keeps the first five ids and deletes every other row of the clause whose id is
            // greater than the fifth.
            val keep = ids(where).take(5)
            LitePal.deleteAll(Bizhi::class.java, "$where and id > ?", keep.last().toString())
            val screen = shortcut<BzflActivity>(position)
            tap(rv(screen, R.id.recycler_dynamic_type), 1)
            val page = screen.supportFragmentManager.fragments.first { it.isResumed && it.arguments!!.getString("Name") == "游戏" }
            repeat(3) {
                refresh(page.requireView().findViewById(R.id.refreshLayout))
                val shown = ids(rv(page, R.id.recycler_bz))
                assertTrue(shown.isNotEmpty())
                // Shown must be the tail of keep. For example, with five rows and an offset of 3,
                // the grid shows keep[3] and keep[4].
                assertEquals(keep.takeLast(shown.size), shown)
            }
        }
    }

    @Test
    fun favouriteInOneCategoryLeavesTheOtherCategoriesAsTheyWere() {
        for ((position, details) in listOf(0 to DetailsActivity::class.java, 1 to DetailsDnActivity::class.java)) {
            val screen = shortcut<BzflActivity>(position)
            // The fragment is looked up again on every call, so the checks read the live grids
            // after the detail screen acts.
            fun grid(name: String) = rv(screen.supportFragmentManager.fragments.first { it.arguments!!.getString("Name") == name }, R.id.recycler_bz)
            val other = ids(grid("动漫"))
            tap(rv(screen, R.id.recycler_dynamic_type), 1)
            // The detail screen opens at position 1, and the collection button is tapped on its
            // page 1.
            Details.tap(Details.page(AppRunner.open(open(grid("游戏"), 1, details)), 1), R.id.qib_collection)
            // Only the tapped row's iscollection changes; the other category keeps the same ids.
            assertEquals(1, (data(grid("游戏"))[1] as Bizhi).iscollection)
            assertEquals(other, ids(grid("动漫")))
        }
    }

    @Test
    fun leavingBeforeTheCategoriesLoadDoesNotCrash() {
        // The strings returned by leaveMainWhileLoading must not mention DynamicFragment after
        // MainActivity is left during loading.
        assertEquals(emptyList<String>(), AppRunner.leaveMainWhileLoading().filter { "DynamicFragment" in it })
    }

    @Test
    fun chargingWallpapers() {
        val charge = shortcut<ChargeActivity>(2)
        val all = ids("dynamic = 1 and lljl = 0")
        // The charging list starts at offset 0 over dynamic 1 rows; a refresh moves to an offset
        // within 0..999.
        assertEquals(all.take(App.defaultPageSize), ids(rv(charge, R.id.rv)))
        refresh(charge.findViewById(R.id.refreshLayout))
        assertSlice(ids(rv(charge, R.id.rv)), all, 999)
        open(rv(charge, R.id.rv), 0, DetailsChargeActivity::class.java)
    }

    @Test
    fun columnsOpenTheirWallpapers() {
        val columns = shortcut<ColumnActivity>(4)
        val list = rv(columns, R.id.rv)
        val shown = data(list).map { it as Bizhizj }
        // The columns list is the type 3 Bizhizj rows in query order.
        assertEquals(LitePal.where("type = 3").find(Bizhizj::class.java).map { it.name }, shown.map { it.name })
        // The first column row holds a nested chip list with two entries, one per word of its
        // tags.
        val chips = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.rv)
        assertEquals(2, chips.adapter!!.itemCount)
        tap(chips, 1)
        // Chip 1 starts a screen titled with the second space-separated word of the column's tags.
        assertEquals(shown[0].tags.split(" ")[1], AppRunner.nextStarted()!!.getStringExtra("Title"))

        tap(list, 1)
        val intent = AppRunner.nextStarted()!!
        assertEquals(shown[1].name, intent.getStringExtra("name"))
        assertEquals(shown[1].id, intent.getLongExtra("id", 0))
        // Opening a column records it in history, so it is the only Bizhizj row with a nonzero
        // lljl.
        assertEquals(listOf(shown[1].name), LitePal.where("lljl != 0").find(Bizhizj::class.java).map { it.name })
        val column = AppRunner.open<TjlistActivity>(intent)
        assertEquals(shown[1].name, column.findViewById<TextView>(R.id.tv1).text)
        val grid = rv(column, R.id.rv)
        // The column's grid lists the dynamic 2 wallpapers whose title contains the column name.
        assertEquals(ids("title like ? and dynamic = 2", "%${shown[1].name}%"), ids(grid))
        open(grid, 1, DetailsActivity::class.java)
    }
}
