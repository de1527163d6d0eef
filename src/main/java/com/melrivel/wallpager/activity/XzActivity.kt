/*
 * Lists either downloaded or liked wallpapers from the local LitePal database in a three-column
 * grid. The "Type" extra passed to start picks the list: 1 means downloads and any other value
 * means likes. init wires the top bar, both adapters and the refresh layout, then loadData queries
 * one page and attaches the matching adapter. Pull-to-refresh resets page to 0 and load-more
 * increments it, so every query's offset follows that shared counter. Deleting clears the
 * isdownload flag rather than removing rows, and RefreshEvent posts replace one item in whichever
 * list is showing.
 */
package com.melrivel.wallpager.activity

import android.content.ContentValues
import android.content.Context
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.bz.ziti.diy.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.melrivel.wallpager.App
import com.melrivel.wallpager.ad.AdActivity
import com.melrivel.wallpager.adapter.HomeAdapter
import com.melrivel.wallpager.adapter.HomedownAdapter1
import com.melrivel.wallpager.entity.Bizhi
import com.melrivel.wallpager.entity.RefreshEvent
import com.melrivel.wallpager.view.DelDialog
import com.scwang.smart.refresh.layout.api.RefreshLayout
import kotlinx.android.synthetic.main.activity_xz.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import org.litepal.LitePal

class XzActivity : AdActivity() {

    companion object Launcher {

        /**
         * Passes the type as the "Type" extra; a null context starts nothing.
         */
        fun start(context: Context?, type :Int) {
            context?.let {
                it.startActivity<XzActivity>(
                    "Type" to type
                )
            }
        }
    }

    /**
     * 1 selects the download list; read from the intent in init, it decides the title, the
     * delete-all button, the query and which adapter is shown.
     */
    private var type = 1
    /**
     * Shows liked wallpapers when type is not 1.
     */
    private lateinit var mAdapter: HomeAdapter
    /**
     * Shows downloaded wallpapers when type is 1; its del child view deletes one record.
     */
    private lateinit var mAdapter1: HomedownAdapter1


    override fun init() {
        loadAd()
        type = intent.getIntExtra("Type", 1)
        topBar.addLeftBackImageButton()
            .setOnClickListener { onBackClick(it) }

        // Only the download list gets the delete-all button.
        if (type == 1) {
            topBar.setTitle("下载记录")
            topBar.addRightImageButton(R.mipmap.del_b, R.id.top_bar_right_image)
                .setOnClickListener {
                    onDeleteAllClick(it)
                }
        } else {
            topBar.setTitle("点赞记录")
        }

        mAdapter = HomeAdapter()
        mAdapter1 = HomedownAdapter1()

        rv.layoutManager = GridLayoutManager(mActivity, 3)
        mAdapter.setOnItemClickListener { adapter, view, position ->
            onHomeItemClick(adapter, view, position)
        }
        mAdapter1.setOnItemClickListener { adapter, view, position ->
            onDownloadItemClick(adapter, view, position)
        }

        mAdapter.setOnItemLongClickListener { adapter, view, position ->
            onItemLongClick(adapter, view, position)
        }
        // The del view must be registered as a child click id, or the child click listener below
        // never fires.
        mAdapter1.addChildClickViewIds(R.id.del)
        mAdapter1.setOnItemChildClickListener { adapter, view, position ->
            onDeleteItemClick(adapter, view, position)
        }
        mAdapter.setEmptyView(R.layout.empty_ll)
        mAdapter1.setEmptyView(R.layout.empty_ll)
        // Loads page 0 before the refresh listeners exist, so the first query replaces the list.
        loadData()
        refreshLayout.setOnRefreshListener { onRefresh(it) }
        refreshLayout.setOnLoadMoreListener { onLoadMore(it) }
    }

        /**
         * Replaces the item at event.pos with event.model in the visible adapter, on the main
         * thread; removing and then inserting at the same index keeps the order of the other
         * items.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun refresh(event: RefreshEvent) {
            val pos = event.pos
            // The item is replaced in the list on screen: type 1 shows mAdapter1.
            val adapter = if (type == 1) mAdapter1 else mAdapter
            adapter.removeAt(pos)
            adapter.addData(pos, event.model)
        }


    /**
     * Zero-based page shared by loadData, onRefresh and onLoadMore.
     */
    private var page = 0
    private fun loadData() {
        // Each page reads defaultPageSize rows, starting at page times that size; with a size of
        // 20, page 2 reads rows 40 to 59.
        if (type == 1) {
            val wallpapers = LitePal.where(" lljl = 0 and  isdownload = 1")
                .limit(App.defaultPageSize)
                .offset(page * App.defaultPageSize)
                .find(Bizhi::class.java)
            // Page 0 attaches the adapter and replaces its data; later pages append to it.
            if (page == 0) {
                rv.adapter = mAdapter1
                mAdapter1.setList(wallpapers)
            } else mAdapter1.addData(wallpapers)
        } else {
            val wallpapers = LitePal.where("  lljl = 0 and islike = 1")
                .limit(App.defaultPageSize)
                .offset(page * App.defaultPageSize)
                .find(Bizhi::class.java)
            if (page == 0) {
                rv.adapter = mAdapter
                mAdapter.setList(wallpapers)
            } else mAdapter.addData(wallpapers)
        }
        // Both indicators are stopped, whichever gesture started the load.
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    override fun getLayoutId(): Int = R.layout.activity_xz


    private fun onBackClick(it: View) {
        finish()
    }


    private fun onDeleteAllClick(it: View) {
        DelDialog.show(mActivity, "是否所有记录", object : DelDialog.OnClickBottomListener {
            override fun onPositiveClick() {
                // Clears isdownload on every Bizhi row, not only those on screen, then closes the
                // screen instead of reloading.
                val values = ContentValues()
                values.put("isdownload", 0)
                LitePal.updateAll(Bizhi::class.java, values)
                toast("删除成功")
                finish()
            }

            override fun onNegativeClick() {
            }
        })

    }

    private fun onHomeItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        DetailsActivity.start(mActivity, view, position, mAdapter.data as ArrayList<Bizhi>)


    }

    private fun onDownloadItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        DetailsActivity.start(
            mActivity,
            view,
            position,
            mAdapter1.data as ArrayList<Bizhi>)
    }

    private fun onItemLongClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ): Boolean {
        // Returning false leaves the long press unconsumed.
        return false
    }

    private fun onDeleteItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        DelDialog.show(mActivity, "删除本条记录", object : DelDialog.OnClickBottomListener {

            override fun onPositiveClick() {
                val values = ContentValues()
                values.put("isdownload", 0)
                // position is the one clicked when the dialog opened; that item's id picks the row
                // whose isdownload is cleared, and then the item leaves the list.
                LitePal.update(Bizhi::class.java, values, mAdapter1.getItem(position).id)
                mAdapter1.removeAt(position)

            }

            override fun onNegativeClick() {
            }
        })

    }

    private fun onRefresh(refreshLayout: RefreshLayout) {
        // Resetting to 0 makes loadData replace the list instead of appending.
        page = 0
        loadData()
    }

    private fun onLoadMore(refreshLayout: RefreshLayout) {
        // Advances before loading so the next offset starts after the rows already shown.
        page++
        loadData()
    }
}
