/*
 * Shows the stored Bizhizj rows of type 1 or 2 that have lljl = 0 and iscollect = 1 as a paged
 * list read from the LitePal database. A pull to refresh resets page to 0 and replaces the
 * adapter's items, a load-more advances page and appends, and autoRefresh at the end of initViews
 * triggers the first load through the refresh listener. Tapping a row opens ZjList2Activity with
 * that row's fields and records it through LocalDataManager.saveBizhizjHistory. Tapping the
 * qib_collection child flips iscollect, writes it back by id and redraws the row.
 */
package com.melrivel.wallpager.fragment

import android.content.ContentValues
import androidx.recyclerview.widget.LinearLayoutManager
import com.bz.ziti.diy.R
import com.melrivel.wallpager.App
import com.melrivel.wallpager.activity.ZjList2Activity
import com.melrivel.wallpager.adapter.BzzjAdapter
import com.melrivel.wallpager.base.BaseActivity
import com.melrivel.wallpager.base.BaseFragment
import com.melrivel.wallpager.entity.Bizhizj
import com.melrivel.wallpager.util.LocalDataManager
import kotlinx.android.synthetic.main.fragment_bz.*
import org.litepal.LitePal

class BzzjFragment : BaseFragment() {

    companion object {
        fun newInstance(): BzzjFragment {
            return BzzjFragment()
        }
    }

    /**
     * Zero-based page index; loadData reads from offset page * App.defaultPageSize, so with a page
     * size of 10, page 2 starts at row 20.
     */
    private var page = 0
    private val zjAdapter = BzzjAdapter()

    override fun initViews() {
        recycler_bz.layoutManager = LinearLayoutManager(mActivity)
        recycler_bz.adapter = zjAdapter
        zjAdapter.setOnItemClickListener { adapter, view, position ->
            ZjList2Activity.start(
                mActivity as BaseActivity,
                view,
                zjAdapter.getItem(position).name,
                zjAdapter.getItem(position).picpath,
                zjAdapter.getItem(position).iscollect,
                zjAdapter.getItem(position).id,
            )
            LocalDataManager.saveBizhizjHistory(zjAdapter.getItem(position))
        }
        zjAdapter.setEmptyView(R.layout.empty_collect)
        // Registering this view id is what routes taps on qib_collection to the child click
        // listener below.
        zjAdapter.addChildClickViewIds(R.id.qib_collection)
        zjAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (zjAdapter.getItem(position).iscollect == 0) {
                zjAdapter.getItem(position).iscollect = 1
            } else {
                zjAdapter.getItem(position).iscollect = 0
            }
            val values = ContentValues()
            values.put("iscollect", zjAdapter.getItem(position).iscollect)
            // Only the iscollect column of the row with the item's id is updated, and the
            // in-memory item was changed first so notifyItemChanged shows the new state. A row
            // switched to 0 stays visible until the next refresh, because the iscollect filter
            // applies only when loading.
            LitePal.update(Bizhizj::class.java, values, zjAdapter.getItem(position).id)
            zjAdapter.notifyItemChanged(position)
        }
        refreshLayout.setOnRefreshListener { refreshLayout ->
            page = 0
            loadData()
        }
        refreshLayout.setOnLoadMoreListener { refreshLayout ->
            page++
            loadData()
        }
        refreshLayout.autoRefresh()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_bz
    }


    private fun loadData() {
        val list = LitePal
            .where("(type = 1 or type = 2) and lljl = 0 and iscollect= 1")
            .limit(App.defaultPageSize)
            .offset(page * App.defaultPageSize)
            .find(Bizhizj::class.java)
        if (page == 0) {
            zjAdapter.setNewInstance(list)
        } else {
            zjAdapter.addData(list)
        }
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
