/*
 * Lists the stored Bizhizj rows with type = 3, lljl = 0 and iscollect = 1 from LitePal, page by
 * page, in a ColumnAdapter. Refresh sets page to 0 so loadData replaces the items, load-more
 * increments page so loadData appends the next App.defaultPageSize rows, and autoRefresh at the
 * end of initViews triggers the first load. Tapping a row starts TjlistActivity through its
 * launcher with the row's name, tags, picpath, size, iscollect and id, then saves the row to the
 * history via LocalDataManager.
 */
package com.melrivel.wallpager.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import com.bz.ziti.diy.R
import com.melrivel.wallpager.App
import com.melrivel.wallpager.activity.TjlistActivity
import com.melrivel.wallpager.adapter.ColumnAdapter
import com.melrivel.wallpager.base.BaseActivity
import com.melrivel.wallpager.base.BaseFragment
import com.melrivel.wallpager.entity.Bizhizj
import com.melrivel.wallpager.util.LocalDataManager
import kotlinx.android.synthetic.main.fragment_bz.*
import org.litepal.LitePal

class BzzlFragment : BaseFragment() {

    companion object {
        fun newInstance(): BzzlFragment {
            return BzzlFragment()
        }
    }

    /**
     * Zero-based page; the query offset is page * App.defaultPageSize, so page 1 starts right
     * after the first full page.
     */
    private var page = 0
    private val columnAdapter = ColumnAdapter()

    override fun initViews() {
        recycler_bz.layoutManager = LinearLayoutManager(mActivity)
        recycler_bz.adapter = columnAdapter
        columnAdapter.setOnItemClickListener { adapter, view, position ->
            TjlistActivity.launcher.start(
                mActivity as BaseActivity,
                view,
                columnAdapter.getItem(position).name,
                columnAdapter.getItem(position).tags,
                columnAdapter.getItem(position).picpath,
                columnAdapter.getItem(position).size,
                columnAdapter.getItem(position).iscollect,
                columnAdapter.getItem(position).id,
            )
            LocalDataManager.saveBizhizjHistory(columnAdapter.getItem(position))
        }
        columnAdapter.setEmptyView(R.layout.empty_collect)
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
            .where("type = 3 and lljl = 0 and iscollect= 1")
            .limit(App.defaultPageSize)
            .offset(page * App.defaultPageSize)
            .find(Bizhizj::class.java)
        // Page 0 goes through setNewInstance and later pages through addData. An empty result still reaches both
        // calls below.
        if (page == 0) {
            columnAdapter.setNewInstance(list)
        } else {
            columnAdapter.addData(list)
        }
        // Both finish calls run after every load, so whichever indicator is active stops whether
        // or not the query found rows.
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
