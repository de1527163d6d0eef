/*
 * Robolectric tests that drive MainActivity's albums and discover tabs and the screens they open.
 * Each shown list is checked against a LitePal query, and each tap is checked by the class and
 * extras of the next intent the app asks for. started() takes that intent within 3000 ms, and
 * AppRunner.open builds the activity from it, so a test can follow one screen into the next. Every
 * test starts the backend, mostly through main(), and tearDown stops it. Waits are AppRunner.idle
 * calls with fixed millisecond budgets.
 */
package com.melrivel.wallpager

import android.content.ContentValues
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import backend.BackendServer
import com.bz.ziti.diy.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.melrivel.wallpager.activity.BdActivity
import com.melrivel.wallpager.activity.DetailsActivity
import com.melrivel.wallpager.activity.DetailsDynamicActivity
import com.melrivel.wallpager.activity.FlActivity
import com.melrivel.wallpager.activity.MainActivity
import com.melrivel.wallpager.activity.MoodsActivity
import com.melrivel.wallpager.activity.Moodsjx2Activity
import com.melrivel.wallpager.activity.MorersActivity
import com.melrivel.wallpager.activity.MorezjActivity
import com.melrivel.wallpager.activity.SearchActivity
import com.melrivel.wallpager.activity.ZjList2Activity
import com.melrivel.wallpager.activity.ZjListActivity
import com.melrivel.wallpager.ad.AdConfig
import com.melrivel.wallpager.entity.Bizhi
import com.melrivel.wallpager.entity.Bizhizj
import com.melrivel.wallpager.entity.FlModel
import com.melrivel.wallpager.entity.RefreshEvent
import com.melrivel.wallpager.entity.SeacherModel
import com.melrivel.wallpager.fragment.SearchFragment
import com.melrivel.wallpager.fragment.Tab2Fragment
import com.melrivel.wallpager.fragment.Tab3Fragment
import com.melrivel.wallpager.view.ZoomQMUIAlphaImageButton
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import kotlin.reflect.KClass

/** The albums and discover tabs, the album, category, ranking and collection screens, and search. */
@RunWith(RobolectricTestRunner::class)
class AlbumsAndSearchTest {
    @After
    fun tearDown() {
        // This runs after every test, including failed ones, so one test's server is not left
        // running into the next.
        BackendServer.stop()
    }

    /** MainActivity with feed ads on (the ad stand-in answers no fill) and no search left from another test. */
    private fun main(): MainActivity {
        AppRunner.startBackend()
        // Both flags are set explicitly, because they are globals that an earlier test may have
        // changed.
        AdConfig.adEnabled = true
        AdConfig.adDisabled = false
        // This clears every sticky event on the default bus, not only search events.
        EventBus.getDefault().removeAllStickyEvents()
        return AppRunner.open(Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java))
    }

    /**
     * Clicks the bottom button, waits 500 ms and returns the first attached fragment of the class.
     * first() throws NoSuchElementException if the click produced no such fragment.
     */
    private fun <T : Fragment> tab(main: MainActivity, button: Int, cls: Class<T>): T {
        AppRunner.find(main.window.decorView, button, ZoomQMUIAlphaImageButton::class.java)!!.performClick()
        AppRunner.idle(500)
        return cls.cast(main.supportFragmentManager.fragments.first { cls.isInstance(it) })
    }

    /** Taps row [pos] of [rv] (or the view [child] in it), as a finger would. */
    private fun tap(rv: RecyclerView, pos: Int, child: Int = 0) {
        // Scrolling first gets the row bound, so that findViewHolderForAdapterPosition can return
        // it. A row that is still not laid out fails at the !! instead.
        rv.scrollToPosition(pos)
        AppRunner.idle()
        val row = rv.findViewHolderForAdapterPosition(pos)!!.itemView
        (if (child == 0) row else row.findViewById<View>(child)).performClick()
        AppRunner.idle()
    }

    private fun click(root: View, id: Int) {
        // findViewById returns null for an absent id, and the performClick call then throws, so
        // the test fails at the click.
        root.findViewById<View>(id).performClick()
        AppRunner.idle()
    }

    /** The screen the app asked for next, which must be [cls]. */
    private fun started(cls: KClass<*>): Intent {
        // A null intent fails with the expected screen's name, and a different class fails the
        // assertEquals on the component.
        val intent = AppRunner.nextStarted(3000) ?: throw AssertionError("no activity started, expected ${cls.simpleName}")
        assertEquals(cls.java.name, intent.component!!.className)
        return intent
    }

    /**
     * This reads the adapter's backing list, not the views, so rows that are off screen count too.
     */
    private fun data(rv: RecyclerView) = (rv.adapter as BaseQuickAdapter<*, *>).data

    /**
     * Reduces the list passed to details under "Data" to titles for comparison. The !! fails if
     * the extra is missing.
     */
    private fun wallpapers(intent: Intent) = intent.getParcelableArrayListExtra<Bizhi>("Data")!!.map { it.title }

    /**
     * Counts stored rows with this picpath and a nonzero lljl. Opening an album is expected to
     * leave exactly one such row.
     */
    private fun historyOf(album: Bizhizj) =
        LitePal.where("picpath = ? and lljl != 0", album.picpath).count(Bizhizj::class.java)

    /**
     * Reads the flag from the stored row by id, so it reflects what was saved rather than the
     * in-memory album.
     */
    private fun storedCollect(album: Bizhizj) =
        LitePal.where("id = ?", album.id.toString()).findFirst(Bizhizj::class.java).iscollect

    /**
     * Robolectric records the resource id a drawable was made from, so the shown icon can be
     * compared without comparing bitmaps.
     */
    private fun shownIcon(view: View) = shadowOf((view as ImageView).drawable).createdFromResId

    private fun loadMore(screen: View) {
        // autoLoadMore fires the layout's load-more as if the list had been scrolled to the end.
        // The 1500 ms wait lets the backend answer and the adapter append.
        AppRunner.find(screen, R.id.refreshLayout, SmartRefreshLayout::class.java)!!.autoLoadMore()
        AppRunner.idle(1500)
    }

    private fun refresh(screen: View) {
        // A refresh should leave only the first page, which the ranking and search tests check
        // after their load-more.
        AppRunner.find(screen, R.id.refreshLayout, SmartRefreshLayout::class.java)!!.autoRefresh()
        AppRunner.idle(1500)
    }

    @Test
    fun albumsTabShowsAlbumsWordsAndPreviewsAndEachTapOpensItsScreen() {
        val main = main()
        val tab2 = tab(main, R.id.qib2, Tab2Fragment::class.java)
        val head = tab2.bzzjAdapter.headerLayout!!
        val top = tab2.madapter.data
        assertEquals(10, top.size)
        // Comparing with a sorted copy proves the strip is already in descending size order: sizes
        // 9, 7, 7, 3 pass, while 7, 9 would fail.
        assertEquals(top.map { it.size }.sortedDescending(), top.map { it.size })
        // These are the twelve newest type-1 words by id, and the search chips must match them in
        // this order.
        val words = LitePal.where("type = ? ", "1").order("id desc").limit(12).find(SeacherModel::class.java)
        assertEquals(words.map { it.searchstr }, tab2.searchAdapter.data.map { it.searchstr })
        // the list holds the albums after the strip's ten; the ad stand-in fills no slot
        val albums = LitePal.where("type = ? and lljl = 0", "1").limit(30).offset(10).find(Bizhizj::class.java)
        assertEquals(albums.map { it.name }, tab2.bzzjAdapter.data.map { (it as Bizhizj).name })
        val rv3 = tab2.requireView().findViewById<RecyclerView>(R.id.rv3)
        rv3.scrollToPosition(1)
        AppRunner.idle()
        // Each album row holds its own nested RecyclerView of previews. Position 1 is albums[0]
        // because position 0 is the header.
        val previews = rv3.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<RecyclerView>(R.id.rv)
        assertTrue(previews.adapter!!.itemCount > 1)
        // Previews are tied to their album only by the title containing the album name.
        assertTrue(data(previews).all { (it as Bizhi).title.contains(albums[0].name) })

        // Tapping the strip's first album must open ZjListActivity with its name and picpath, and
        // must leave one history row for that album.
        tap(head.findViewById(R.id.rv1), 0)
        val strip = started(ZjListActivity::class)
        assertEquals(top[0].name, strip.getStringExtra("Title"))
        assertEquals(top[0].picpath, strip.getStringExtra("path"))
        assertEquals(1, historyOf(top[0]))
        tap(head.findViewById(R.id.rv2), 0)
        assertEquals(words[0].searchstr, started(SearchActivity::class).getStringExtra("Title"))
        click(head, R.id.morezj)
        started(MorezjActivity::class)
        click(head, R.id.more)
        started(MorersActivity::class)
        click(head, R.id.searchbg)
        // Unlike a tapped chip, the search box opens the search screen with no preset word.
        assertFalse(started(SearchActivity::class).hasExtra("Title"))
        tap(rv3, 1)
        val album = started(ZjList2Activity::class)
        assertEquals(albums[0].name, album.getStringExtra("Title"))
        assertEquals(albums[0].id, album.getLongExtra("id", 0))
        // The default of -1 tells a missing extra apart from a sent 0, which means not collected.
        assertEquals(0, album.getIntExtra("iscollect", -1))
        assertEquals(1, historyOf(albums[0]))
        // Taps the second preview inside the first album row. Details must receive Position 1
        // together with the whole preview list, not only the tapped item.
        tap(rv3.findViewHolderForAdapterPosition(1)!!.itemView.findViewById(R.id.rv), 1)
        val details = started(DetailsActivity::class)
        assertEquals(1, details.getIntExtra("Position", -1))
        assertEquals(data(previews).map { (it as Bizhi).title }, wallpapers(details))
    }

    @Test
    fun leavingBeforeTheAlbumsLoadDoesNotCrash() {
        AppRunner.startBackend()
        // Only lines from leaveMainWhileLoading that mention Tab2Fragment count, so problems
        // reported elsewhere do not fail this test.
        assertEquals(emptyList<String>(), AppRunner.leaveMainWhileLoading().filter { "Tab2Fragment" in it })
    }

    @Test
    fun albumCollectTogglesAreStoredAndShownOnTheNextVisit() {
        val main = main()
        val tab2 = tab(main, R.id.qib2, Tab2Fragment::class.java)
        val rv3 = tab2.requireView().findViewById<RecyclerView>(R.id.rv3)
        // Data index 0 sits at adapter position 1, after the header, which is why star() and the
        // taps use position 1.
        val album = tab2.bzzjAdapter.data[0] as Bizhizj
        // The view is fetched again on each call, because rebinding after a toggle may put the row
        // in a different view.
        fun star() = rv3.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.qib_collection)
        // Each tap on the star flips the stored iscollect between 0 and 1 and swaps the icon.
        tap(rv3, 1, R.id.qib_collection)
        assertEquals(1, storedCollect(album))
        assertEquals(R.mipmap.ic_collection_sel, shownIcon(star()))
        tap(rv3, 1, R.id.qib_collection)
        assertEquals(0, storedCollect(album))
        assertEquals(R.mipmap.ic_collection, shownIcon(star()))

        // collected from the row, the album screen gets the flag and its own id, shows it and flips it back
        tap(rv3, 1, R.id.qib_collection)
        tap(rv3, 1)
        // The album screen is built from the intent the row sent, so it sees the collect flag the
        // row passed.
        val screen = AppRunner.open<ZjList2Activity>(started(ZjList2Activity::class))
        val button = screen.findViewById<View>(R.id.qib_collection)
        assertEquals(R.mipmap.ic_collection_sel, shownIcon(button))
        // There is no idle between a click and its asserts, so the screen must store the flag and
        // redraw during the click itself.
        button.performClick()
        assertEquals(0, storedCollect(album))
        assertEquals(R.mipmap.ic_collection, shownIcon(button))
        button.performClick()
        assertEquals(1, storedCollect(album))

        // the next visit of the album list reads it from the catalogue
        MorezjActivity.start(main)
        val more = AppRunner.open<MorezjActivity>(started(MorezjActivity::class))
        AppRunner.idle(1000)
        // This album is the eleventh type-1 album, because the albums tab skips the strip's ten.
        // It therefore sits on the second page of ten here, and one load-more brings it in; if it
        // were absent, indexOfFirst would give -1 and the test would fail.
        loadMore(more.window.decorView)
        val rv = more.findViewById<RecyclerView>(R.id.rv)
        val pos = data(rv).indexOfFirst { (it as Bizhizj).id == album.id }
        rv.scrollToPosition(pos)
        AppRunner.idle()
        assertEquals(R.mipmap.ic_collection_sel, shownIcon(rv.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById(R.id.qib_collection)))
        // Un-collecting from this list writes 0 to the same stored record that the other screens
        // read.
        tap(rv, pos, R.id.qib_collection)
        assertEquals(0, storedCollect(album))
    }

    @Test
    fun allAlbumsPageByTenAndOpenTheTappedAlbum() {
        val main = main()
        click(tab(main, R.id.qib2, Tab2Fragment::class.java).bzzjAdapter.headerLayout!!, R.id.morezj)
        val more = AppRunner.open<MorezjActivity>(started(MorezjActivity::class))
        AppRunner.idle(1000)
        val rv = more.findViewById<RecyclerView>(R.id.rv)
        // This is the same query the screen pages through, in the database's default order. The
        // first ten must match, then twenty after one load-more.
        val all = LitePal.where("type = ? and lljl = 0", "1").find(Bizhizj::class.java)
        assertTrue(all.size > 10)
        assertEquals(all.take(10).map { it.name }, data(rv).map { (it as Bizhizj).name })
        loadMore(more.window.decorView)
        assertEquals(all.take(20).map { it.name }, data(rv).map { (it as Bizhizj).name })
        // Position 2 opens all[2], so this list has no header row before the albums.
        tap(rv, 2)
        val album = started(ZjList2Activity::class)
        assertEquals(all[2].name, album.getStringExtra("Title"))
        assertEquals(all[2].id, album.getLongExtra("id", 0))
        assertEquals(1, historyOf(all[2]))
    }

    @Test
    fun albumScreensListTheAlbumsWallpapersAndOpenDetails() {
        val main = main()
        val tab2 = tab(main, R.id.qib2, Tab2Fragment::class.java)
        val name = tab2.madapter.data[0].name
        tap(tab2.bzzjAdapter.headerLayout!!.findViewById(R.id.rv1), 0)
        val list = AppRunner.open<ZjListActivity>(started(ZjListActivity::class))
        val rv = list.findViewById<RecyclerView>(R.id.recycler_wallpaper)
        val shown = data(rv).map { (it as Bizhi).title }
        // The count shows that ZjListActivity lists every matching static row (title containing
        // the name, dynamic 2, lljl 0) with no page limit.
        assertEquals(LitePal.where("title like ? and dynamic = 2 and lljl = 0", "%$name%").count(Bizhi::class.java), shown.size)
        assertTrue(shown.size > 1 && shown.all { it.contains(name) })
        assertEquals(name, list.findViewById<TextView>(R.id.tvtitle).text.toString())
        tap(rv, 1)
        val details = started(DetailsActivity::class)
        assertEquals(1, details.getIntExtra("Position", -1))
        assertEquals(shown, wallpapers(details))

        // The albums tab is still alive under the screens started since, so its first list album
        // can open ZjList2Activity.
        val rv3 = tab2.requireView().findViewById<RecyclerView>(R.id.rv3)
        val album = tab2.bzzjAdapter.data[0] as Bizhizj
        tap(rv3, 1)
        val list2 = AppRunner.open<ZjList2Activity>(started(ZjList2Activity::class))
        val rv2 = list2.findViewById<RecyclerView>(R.id.rv)
        val shown2 = data(rv2).map { (it as Bizhi).title }
        assertTrue(shown2.size > 1 && shown2.all { it.contains(album.name) })
        // The label is built from the size of the shown list: seven wallpapers give "壁纸数量:7".
        assertEquals("壁纸数量:${shown2.size}", list2.findViewById<TextView>(R.id.tvnum).text.toString())
        // Position 0 is the first wallpaper, so this grid has no header.
        tap(rv2, 0)
        val details2 = started(DetailsActivity::class)
        assertEquals(0, details2.getIntExtra("Position", -1))
        assertEquals(shown2, wallpapers(details2))
    }

    @Test
    fun discoverTabShowsCategoriesAndCollectionsAndEachTapOpensItsScreen() {
        val main = main()
        val tab3 = tab(main, R.id.qib3, Tab3Fragment::class.java)
        val head = tab3.tgAdAdapter.headerLayout!!
        val grid = head.findViewById<RecyclerView>(R.id.rv2)
        // The category grid shows FlModel.getlist() in the same order.
        assertEquals(FlModel.getlist().map { it.name }, data(grid).map { (it as FlModel).name })
        // At most 30 type-2 rows with lljl 0 fill the list under the header, in query order.
        val collections = LitePal.where("type = ? and lljl = 0", "2").limit(30).find(Bizhizj::class.java)
        assertTrue(collections.size > 1)
        assertEquals(collections.map { it.name }, tab3.tgAdAdapter.data.map { (it as Bizhizj).name })

        // Grid position 3 must be the "游戏" category, which becomes the title of the category
        // screen.
        tap(grid, 3)
        assertEquals("游戏", started(FlActivity::class).getStringExtra("Title"))
        click(head, R.id.qib1)
        // qib1 sends type 2 to Moodsjx2Activity. qib2 and qib3 open BdActivity with Type 1
        // (downloads) and Type 2 (likes).
        assertEquals(2, started(Moodsjx2Activity::class).getIntExtra("type", 0))
        click(head, R.id.qib2)
        assertEquals(1, started(BdActivity::class).getIntExtra("Type", 0))
        click(head, R.id.qib3)
        assertEquals(2, started(BdActivity::class).getIntExtra("Type", 0))
        click(head, R.id.morezj)
        started(MoodsActivity::class)
        click(head, R.id.searchbg)
        started(SearchActivity::class)
        // Position 1 is collections[0] because position 0 is the header.
        tap(tab3.requireView().findViewById(R.id.rv3), 1)
        assertEquals(collections[0].name, started(ZjListActivity::class).getStringExtra("Title"))
        assertEquals(1, historyOf(collections[0]))
    }

    @Test
    fun categoryListsTheWallpapersTaggedWithIt() {
        val main = main()
        val tab3 = tab(main, R.id.qib3, Tab3Fragment::class.java)
        tap(tab3.tgAdAdapter.headerLayout!!.findViewById(R.id.rv2), 3)
        val category = AppRunner.open<FlActivity>(started(FlActivity::class))
        val rv = category.findViewById<RecyclerView>(R.id.rv)
        val shown = data(rv).map { it as Bizhi }
        // A LIKE '%游戏%' count also includes rows whose tags merely contain the word.
        val count = LitePal.where("dynamic = 2 and tags like ? and lljl = 0", "%游戏%").count(Bizhi::class.java)
        // Only one page is shown: 45 matches fill a full page, while 3 matches show 3 rows.
        assertEquals(minOf(count, App.defaultPageSize), shown.size)
        assertTrue(shown.size > 1 && shown.all { it.dynamic == 2 && it.tags.contains("游戏") })
        tap(rv, 1)
        val details = started(DetailsActivity::class)
        assertEquals(1, details.getIntExtra("Position", -1))
        assertEquals(shown.map { it.title }, wallpapers(details))
    }

    @Test
    fun rankingsOrderByDownloadsAndByLikesPageByPage() {
        val main = main()
        val head = tab(main, R.id.qib3, Tab3Fragment::class.java).tgAdAdapter.headerLayout!!
        // Runs the same checks for both buttons, each paired with the Bizhi field its ranking
        // orders by.
        for ((button, key) in listOf(R.id.qib2 to { b: Bizhi -> b.downloadnum }, R.id.qib3 to { b: Bizhi -> b.like })) {
            click(head, button)
            val ranking = AppRunner.open<BdActivity>(started(BdActivity::class))
            val rv = ranking.findViewById<RecyclerView>(R.id.rv)
            // Only the sorted values are compared, not titles, so rows with equal counts may
            // appear in any order without failing.
            val all = LitePal.where("dynamic = 2 and lljl = 0").find(Bizhi::class.java).map(key).sortedDescending()
            assertEquals(all.take(App.defaultPageSize), data(rv).map { key(it as Bizhi) })
            loadMore(ranking.window.decorView)
            // One load-more appends the second page, and the refresh below cuts the list back to
            // the first page.
            assertEquals(all.take(2 * App.defaultPageSize), data(rv).map { key(it as Bizhi) })
            refresh(ranking.window.decorView)
            assertEquals(all.take(App.defaultPageSize), data(rv).map { key(it as Bizhi) })
            tap(rv, 2)
            val details = started(DetailsActivity::class)
            assertEquals(2, details.getIntExtra("Position", -1))
            // Details receive the list as it stands after the refresh, which is one page.
            assertEquals(data(rv).map { (it as Bizhi).title }, wallpapers(details))
        }
    }

    @Test
    fun aLikePostedByTheDetailsShowsInTheDownloadRanking() {
        // Type 1 opens the download ranking.
        BdActivity.start(main(), 1)
        val rv = AppRunner.open<BdActivity>(started(BdActivity::class)).findViewById<RecyclerView>(R.id.rv)
        // a details screen on a device holds its own copy of the item, which it posts liked
        val liked = LitePal.findAll(Bizhi::class.java, (data(rv)[2] as Bizhi).id)[0].apply { like += 1 }
        // Posting RefreshEvent(2, …) with the changed copy must update the row at position 2.
        EventBus.getDefault().post(RefreshEvent(2, liked))
        AppRunner.idle()
        // The copy's like count is one more than the stored value, which was never saved, so
        // reloading from the database would not pass this check.
        assertEquals(liked.like, (data(rv)[2] as Bizhi).like)
    }

    @Test
    fun downloadRankingKeepsTheCountItShowsForAWallpaperNotYetDownloaded() {
        AppRunner.startBackend()
        // Every static row starts at a download count of 0.
        LitePal.updateAll(Bizhi::class.java, ContentValues().apply { put("downloadnum", 0) }, "dynamic = 2")
        // The ranking is opened directly with Type 1, without going through the main screen.
        val ranking = AppRunner.open<BdActivity>(Intent(ApplicationProvider.getApplicationContext(), BdActivity::class.java).putExtra("Type", 1))
        val rv = ranking.findViewById<RecyclerView>(R.id.rv)
        fun shown() = rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvnum).text.toString()
        val count = shown()
        // Rebinding row 0 must leave the shown text unchanged. The last assert also requires that
        // text to equal the stored downloadnum.
        rv.adapter!!.notifyItemChanged(0)
        AppRunner.idle()
        assertEquals(count, shown())
        assertEquals(count, LitePal.findAll(Bizhi::class.java, (data(rv)[0] as Bizhi).id)[0].downloadnum.toString())
    }

    @Test
    fun popularCollectionsOpenTheTappedCollection() {
        val main = main()
        click(tab(main, R.id.qib3, Tab3Fragment::class.java).tgAdAdapter.headerLayout!!, R.id.morezj)
        val moods = AppRunner.open<MoodsActivity>(started(MoodsActivity::class))
        val rv = moods.findViewById<RecyclerView>(R.id.rv)
        // Up to 20 type-2 rows with lljl 0, in query order and with no header, so position 1 is
        // collections[1].
        val collections = LitePal.where("type = ? and lljl = 0", "2").limit(20).find(Bizhizj::class.java)
        assertTrue(collections.size > 1)
        assertEquals(collections.map { it.name }, data(rv).map { (it as Bizhizj).name })
        tap(rv, 1)
        val list = started(ZjListActivity::class)
        assertEquals(collections[1].name, list.getStringExtra("Title"))
        assertEquals(collections[1].picpath, list.getStringExtra("path"))
        assertEquals(1, historyOf(collections[1]))
    }

    /** The three result lists of the search screen, by their Type "1" (dynamic), "2" (static), "3" (computer). */
    private fun results(search: SearchActivity) = search.supportFragmentManager.fragments
        .filterIsInstance<SearchFragment>().associate { it.requireArguments().getString("Type")!!.toInt() to it.requireView() }

    /**
     * Checks each tab against a LIKE count for its own dynamic value. For example, with the word
     * 游戏, tab 2 expects as many rows as there are static rows tagged with it, capped at one page.
     */
    private fun assertFound(search: SearchActivity, word: String) {
        for ((type, view) in results(search)) {
            val rows = data(view.findViewById(R.id.rv)).map { it as Bizhi }
            val count = LitePal.where("dynamic = ? and tags like ?", "$type", "%$word%").count(Bizhi::class.java)
            assertEquals("tab $type", minOf(count, App.defaultPageSize), rows.size)
            assertTrue(rows.all { it.dynamic == type && it.tags.contains(word) })
        }
    }

    /**
     * Type-2 SeacherModel rows hold the searched words, while type-1 rows are the hot words.
     */
    private fun history() = LitePal.where("type = ?", "2").find(SeacherModel::class.java).map { it.searchstr }

    /**
     * Returns each flow child's R.id.tvname in child order. A child without that view would throw
     * on later use.
     */
    private fun chips(search: SearchActivity, id: Int): List<TextView> {
        val flow = search.findViewById<android.view.ViewGroup>(id)
        return (0 until flow.childCount).map { flow.getChildAt(it).findViewById<TextView>(R.id.tvname) }
    }

    @Test
    fun searchFindsTheWordInTheTagsOfEachTabAndOpensDetails() {
        val main = main()
        click(tab(main, R.id.qib2, Tab2Fragment::class.java).bzzjAdapter.headerLayout!!, R.id.searchbg)
        val search = AppRunner.open<SearchActivity>(started(SearchActivity::class))
        // The history label stays hidden while nothing has been searched.
        assertEquals(View.GONE, search.findViewById<View>(R.id.tvlsjl).visibility)
        // Up to 20 type-1 words by descending searchnum are shown as chips in this order.
        val hot = LitePal.where("type = ? ", "1").order("searchnum desc").limit(20).find(SeacherModel::class.java)
        assertEquals(hot.map { it.searchstr }, chips(search, R.id.rv2).map { it.text.toString() })

        search.findViewById<TextView>(R.id.inputed).text = "游戏"
        // Searching swaps the type chooser for the result pager and stores the word once in
        // history.
        click(search.window.decorView, R.id.tv_search)
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.seachcontent).visibility)
        assertEquals(View.GONE, search.findViewById<View>(R.id.seachtype).visibility)
        assertEquals(listOf("游戏"), history())
        assertFound(search, "游戏")

        // paging and refresh of the static tab
        val static = results(search).getValue(2)
        val count = LitePal.where("dynamic = 2 and tags like ?", "%游戏%").count(Bizhi::class.java)
        click(search.window.decorView, R.id.type2)
        // The pager's pages count from 0, so the static tab is page 1.
        assertEquals(1, search.findViewById<ViewPager>(R.id.qvp_dynamic).currentItem)
        loadMore(static)
        // After one load-more there are two pages, or fewer if there are not that many matches.
        assertEquals(minOf(count, 2 * App.defaultPageSize), data(static.findViewById(R.id.rv)).size)
        refresh(static)
        assertEquals(minOf(count, App.defaultPageSize), data(static.findViewById(R.id.rv)).size)

        tap(static.findViewById(R.id.rv), 1)
        val details = started(DetailsActivity::class)
        assertEquals(1, details.getIntExtra("Position", -1))
        // Details receive the tab's Type as a string, and a Type 1 row opens
        // DetailsDynamicActivity instead.
        assertEquals("2", details.getStringExtra("type"))
        tap(results(search).getValue(1).findViewById(R.id.rv), 0)
        assertEquals("1", started(DetailsDynamicActivity::class).getStringExtra("type"))
    }

    @Test
    fun searchLeavesOutWallpapersOfAnotherModelAsTheListsDo() {
        // this (diy) version lists no row of another model (llmodel_id set)
        LitePal.updateAll(Bizhi::class.java, android.content.ContentValues().apply { put("llmodel_id", 1) }, "dynamic = 2")
        SearchActivity.launch(main())
        val search = AppRunner.open<SearchActivity>(started(SearchActivity::class))
        search.findViewById<TextView>(R.id.inputed).text = "游戏"
        click(search.window.decorView, R.id.tv_search)
        // The static results must be empty even though their tags still match. The computer tab
        // (Type 3) still shows rows, which proves the search itself ran.
        assertEquals(0, data(results(search).getValue(2).findViewById(R.id.rv)).size)
        assertTrue(data(results(search).getValue(3).findViewById(R.id.rv)).size > 1)
    }

    @Test
    fun searchHistoryKeepsOneEntryPerWordIgnoresAnEmptyFieldAndClears() {
        val main = main()
        SearchActivity.launch(main)
        var search = AppRunner.open<SearchActivity>(started(SearchActivity::class))
        val input = search.findViewById<TextView>(R.id.inputed)
        // Searching with an empty field shows a toast, reveals no results and stores nothing.
        click(search.window.decorView, R.id.tv_search)
        // The toast uses a custom view, so its tvErrorTips text is read.
        assertEquals("请输入搜索内容", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tvErrorTips).text.toString())
        assertEquals(View.GONE, search.findViewById<View>(R.id.seachcontent).visibility)
        assertEquals(emptyList<String>(), history())
        // Searching 猫咪 twice must still leave only one 猫咪 row, now stored after 海边 as if it had
        // been added again.
        for (word in listOf("猫咪", "海边", "猫咪")) {
            input.text = word
            click(search.window.decorView, R.id.tv_search)
        }
        assertEquals(listOf("海边", "猫咪"), history())

        // the next visit shows the newest word first; a tapped hot word searches
        SearchActivity.launch(main)
        search = AppRunner.open(started(SearchActivity::class))
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.tvlsjl).visibility)
        // Chips show the newest word first, which is the reverse of the stored order.
        assertEquals(listOf("猫咪", "海边"), chips(search, R.id.rv).map { it.text.toString() })
        // past 20 searches the 20 newest are shown, newest first
        val words = (1..22).map { "历史词%02d".format(it) }
        words.forEach { SeacherModel(it).apply { type = 2 }.save() }
        SearchActivity.launch(main)
        assertEquals(words.reversed().take(20), chips(AppRunner.open(started(SearchActivity::class)), R.id.rv).map { it.text.toString() })
        // Removing the extra words leaves only this test's own searches for the history checks
        // below.
        LitePal.deleteAll(SeacherModel::class.java, "searchstr like ?", "历史词%")
        // Uses the screen opened before the 22 words were saved, whose hot-word chips are still
        // shown.
        val word = chips(search, R.id.rv2)[0].text.toString()
        chips(search, R.id.rv2)[0].performClick()
        AppRunner.idle()
        assertEquals(word, search.findViewById<TextView>(R.id.inputed).text.toString())
        // The tapped hot word goes into the field and into history, after the two earlier words.
        assertEquals(listOf("海边", "猫咪", word), history())
        assertFound(search, word)

        // Clearing empties the table, hides the history block and removes every chip.
        click(search.window.decorView, R.id.qibdel)
        assertEquals(emptyList<String>(), history())
        for (id in listOf(R.id.sc, R.id.qibdel, R.id.tvlsjl)) assertEquals(View.GONE, search.findViewById<View>(id).visibility)
        assertEquals(0, search.findViewById<android.view.ViewGroup>(R.id.rv).childCount)
    }

    @Test
    fun hotWordRankingPagesByCountAndSearchesTheTappedWord() {
        val main = main()
        click(tab(main, R.id.qib2, Tab2Fragment::class.java).bzzjAdapter.headerLayout!!, R.id.more)
        val ranking = AppRunner.open<MorersActivity>(started(MorersActivity::class))
        AppRunner.idle(1000)
        val rv = ranking.findViewById<RecyclerView>(R.id.rv)
        // Only searchnum values are compared: the first page holds the top 20, and one load-more
        // makes it 40.
        val all = LitePal.where("type = ? ", "1").find(SeacherModel::class.java).map { it.searchnum }.sortedDescending()
        assertEquals(all.take(20), data(rv).map { (it as SeacherModel).searchnum })
        loadMore(ranking.window.decorView)
        assertEquals(all.take(40), data(rv).map { (it as SeacherModel).searchnum })
        // Data index 1 is adapter position 1, so this list has no header either.
        val word = (data(rv)[1] as SeacherModel).searchstr
        tap(rv, 1)
        val intent = started(SearchActivity::class)
        assertEquals(word, intent.getStringExtra("Title"))
        val search = AppRunner.open<SearchActivity>(intent)
        // Opening search with a Title runs the search at once, so the word is already in history
        // and every tab is filled.
        assertEquals(listOf(word), history())
        assertFound(search, word)
    }
}
