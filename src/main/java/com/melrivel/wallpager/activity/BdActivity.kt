/*
 * Lists local wallpaper rows from LitePal in a two-column grid, ranked by download count when the
 * launch extra Type is 1 and by the like column otherwise. Pull-to-refresh resets page to 0 and
 * load-more increments it, and both run loadData, which queries one page and either installs the
 * matching adapter with fresh data or appends to it. Tapping an item opens DetailsActivity with
 * the adapter's whole list, and a RefreshEvent swaps one item in place.
 */
package com.melrivel.wallpager.activity

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import com.bz.ziti.diy.R
import com.melrivel.wallpager.App
import com.melrivel.wallpager.ad.AdActivity
import com.melrivel.wallpager.adapter.HomeAdapter
import com.melrivel.wallpager.adapter.HomedownAdapter
import com.melrivel.wallpager.entity.Bizhi
import com.melrivel.wallpager.entity.RefreshEvent
import kotlinx.android.synthetic.main.activity_bd.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.litepal.LitePal

class BdActivity : AdActivity() {

    private lateinit var homeAdapter: HomeAdapter
    private lateinit var homedownAdapter: HomedownAdapter  //热门

    private var type = 1
    private var page = 0

    /**
     * Does nothing when context is null; the type travels as the Type extra read in init.
     */
    companion object launcher{
        fun start(context: Context?, type: Int) {
            if (context != null)
                context.startActivity<BdActivity>("Type" to type)
        }
    }


    override fun getLayoutId(): Int = R.layout.activity_bd

    override fun init() {
        setupPage()
        topBar.addLeftImageButton(R.mipmap.back_w, R.id.qmui_topbar_item_left_back)
            .setOnClickListener { finish() }

        // A missing extra falls back to 1, the download-ranked list.
        type = intent.getIntExtra("Type", 1)

        homeAdapter = HomeAdapter()
        homedownAdapter = HomedownAdapter()
        rv.layoutManager = GridLayoutManager(mActivity, 2)

        homeAdapter.setOnItemClickListener { _, view, position ->
            DetailsActivity.start(mActivity, view, position, homeAdapter.data as ArrayList<Bizhi>)
        }
        homedownAdapter.setOnItemClickListener { _, view, position ->
            DetailsActivity.start(
                mActivity,
                view,
                position,
                homedownAdapter.data as ArrayList<Bizhi>
            )
        }
        homeAdapter.setOnItemLongClickListener { _, _, _ ->
            false
        }
        if (type==1) {
            foot.setImageResource(R.mipmap.bd1_top)
        }else{
            foot.setImageResource(R.mipmap.bd_top2)
        }

        loadData()
        refreshLayout.setOnRefreshListener {
            page = 0
            loadData()
        }
        refreshLayout.setOnLoadMoreListener {
            page++
            loadData()
        }
    }


    private fun loadData() {
        if (type == 1) {
            // Both queries only take rows with dynamic = 2 and lljl = 0; the offset is page times
            // the page size, so with a size of 20, page 2 reads rows 40 to 59.
            val wallpapers = LitePal.where("dynamic = 2 and lljl = 0")
                .order("downloadnum desc")
                .limit(App.defaultPageSize)
                .offset(page * App.defaultPageSize)
                .find(Bizhi::class.java)
            if (page == 0) {
                // The adapter is attached only on the first page, so later pages append to the one
                // already shown.
                rv.adapter = homedownAdapter
                homedownAdapter.setNewInstance(wallpapers)
            } else {
                homedownAdapter.addData(wallpapers)
            }
        } else {
            val wallpapers = LitePal.where("dynamic = 2 and lljl = 0")
                .order("like_lpcolumn desc")
                .limit(App.defaultPageSize)
                .offset(page * App.defaultPageSize)
                .find(Bizhi::class.java)
            if (page == 0) {
                rv.adapter = homeAdapter
                homeAdapter.setNewInstance(wallpapers)
            } else {
                homeAdapter.addData(wallpapers)
            }
        }
        // Both finish calls run every time, since either a refresh or a load-more may have
        // triggered this load.
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refresh(event: RefreshEvent) {
        val position = event.pos
        // The item is replaced in the list on screen: type 1 shows homedownAdapter.
        val adapter = if (type == 1) homedownAdapter else homeAdapter
        // Removing then inserting at the same index replaces the item without moving its
        // neighbours; position must be a valid index in the current list.
        adapter.removeAt(position)
        adapter.addData(position, event.model)
    }
}
