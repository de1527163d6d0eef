/*
 * Shows wallpaper rows from the local LitePal database as a vertical list for one type and
 * category name, both read from the fragment arguments. Rows are paged by App.defaultPageSize from
 * an offset of randomOffset plus page times the page size. Pull-to-refresh resets page to 0 and
 * draws a new randomOffset, load-more increments page, and both then rerun the query. In the DIY
 * version the query also requires llmodel_id to be null. Page 0 replaces the adapter contents,
 * later pages append, and an EventBus RefreshEvent swaps one row in place.
 */
package com.melrivel.wallpager.fragment

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bz.ziti.diy.R
import com.melrivel.wallpager.App
import com.melrivel.wallpager.activity.DetailsDnActivity
import com.melrivel.wallpager.adapter.HomednAdapter
import com.melrivel.wallpager.base.BaseActivity
import com.melrivel.wallpager.base.BaseFragment
import com.melrivel.wallpager.entity.Bizhi
import com.melrivel.wallpager.entity.RefreshEvent
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.litepal.LitePal
import java.util.Random

class DnbzFragment : BaseFragment() {
    private lateinit var mAdapter: HomednAdapter
    private var type = "1"
    private var name = "漫画"
    /**
     * Zero-based page index; 0 means the adapter contents are replaced rather than appended to.
     */
    private var page = 0
    override fun initData() {
        // A missing argument keeps the default above; newInstance always sets both.
        type = arguments?.getString("Type") ?: type
        name = arguments?.getString("Name") ?: name
        registerEventBus()
        setupViews()
    }

    private fun setupViews() {
        mAdapter = HomednAdapter()
        // Opens the detail screen with the tapped view, its position and the adapter's whole
        // current list, so the position indexes into that list.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            DetailsDnActivity.start(mActivity as BaseActivity, view, position, mAdapter.data as ArrayList<Bizhi>)
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_bz).apply {
            layoutManager = LinearLayoutManager(mContext)
            adapter = mAdapter
        }

        // 加载数据
        if (App.getInstance().isDiyVersion()) {
            loadFilteredData()
        } else {
            loadData()
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).apply {
            setOnRefreshListener {
                page = 0
                // Each pull-to-refresh starts from a new random row, 0 to 999 and within the
                // matching rows, so the first screen changes. The first load uses offset 0.
                val diy = if (App.getInstance().isDiyVersion()) " and llmodel_id is null " else ""
                // Counts with the same filter as the loaders, including the DIY clause, so the
                // offset is drawn over the same rows. For example, 0 rows gives a bound of 1 and
                // offset 0, 40 rows gives 0 to 39, and 5000 rows gives 0 to 999.
                val count = LitePal.where("dynamic = ? and type2= ?  and lljl = 0" + diy, type, name).count(Bizhi::class.java)
                randomOffset = Random().nextInt(count.coerceIn(1, 1000))
                if (App.getInstance().isDiyVersion()) {
                    loadFilteredData()
                } else {
                    loadData()
                }
            }
            setOnLoadMoreListener {
                // Load-more keeps the current randomOffset, so pages continue from the refresh's
                // starting row: offset 7 with a page size of 20 reads from row 27 on page 1.
                page++
                if (App.getInstance().isDiyVersion()) {
                    loadFilteredData()
                } else {
                    loadData()
                }
            }
        }
    }

    // 每次下拉刷新时随机选取的起始偏移
    private var randomOffset = 0

    private fun loadData() {
        // Runs synchronously in the caller's thread; the filter must match the one counted in the
        // refresh listener.
        val newData = LitePal.where("dynamic = ? and type2= ?  and lljl = 0", type, name)
            .limit(App.defaultPageSize)
            .offset(randomOffset + page * App.defaultPageSize)
            .find(Bizhi::class.java)
        // Page 0 is passed to setNewInstance and later pages to addData.
        if (page == 0) {
            mAdapter.setNewInstance(newData)
        } else {
            mAdapter.addData(newData)
        }
        // Both finish calls run whatever started the load, so whichever indicator is active stops
        // once the rows are set.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).apply {
            finishRefresh()
            finishLoadMore()
        }
    }

    private fun loadFilteredData() {
        // Same as loadData except for the added llmodel_id clause.
        val newData = LitePal.where("dynamic = ? and type2= ?  and lljl = 0 and llmodel_id is null ", type, name)
            .limit(App.defaultPageSize)
            .offset(randomOffset + page * App.defaultPageSize)
            .find(Bizhi::class.java)
        if (page == 0) {
            mAdapter.setNewInstance(newData)
        } else {
            mAdapter.addData(newData)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).apply {
            finishRefresh()
            finishLoadMore()
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_bz

    companion object DnbzFactory {
        /**
         * Arguments are the only path by which type and name reach initData.
         */
        fun newInstance(type: String, name: String): DnbzFragment {
            val fragment = DnbzFragment()
            val bundle = Bundle()
            bundle.putString("Type", type)
            bundle.putString("Name", name)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Delivered on the main thread because it touches the adapter. Both calls use the event's pos,
     * in this order, when this list holds the event's wallpaper there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refresh(event: RefreshEvent) {
        val pos = event.pos
        // getOrNull gives null for a pos outside the list, so an out-of-range or stale position
        // returns here instead of throwing; for example, pos 5 on a 3-item list is ignored.
        if (mAdapter.data.getOrNull(pos)?.id != event.model.id) return
        mAdapter.removeAt(pos)
        mAdapter.addData(pos, event.model)
    }
}
