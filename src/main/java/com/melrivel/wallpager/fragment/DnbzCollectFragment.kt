/*
 * Shows the favourited Bizhi wallpapers (iscollection = 1, lljl = 0) whose dynamic column equals
 * the type passed to newInstance, paged from LitePal into a HomednAdapter. initViews reads the
 * type argument, registers for events and then builds the list, which loads page 0 straight away.
 * Refresh and load-more reset or advance page and call the same loader again. When
 * App.getInstance().isDiyVersion is true, the loader also requires llmodel_id to be null. A
 * RefreshEvent handled on the main thread removes the wallpaper from the list once it is no longer
 * favourited.
 */
package com.melrivel.wallpager.fragment

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.bz.ziti.diy.R
import com.melrivel.wallpager.App
import com.melrivel.wallpager.activity.DetailsDnActivity
import com.melrivel.wallpager.adapter.HomednAdapter
import com.melrivel.wallpager.base.BaseActivity
import com.melrivel.wallpager.base.BaseFragment
import com.melrivel.wallpager.entity.Bizhi
import com.melrivel.wallpager.entity.RefreshEvent
import kotlinx.android.synthetic.main.fragment_bz_collect.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.litepal.LitePal

class DnbzCollectFragment : BaseFragment() {
    /**
     * Value matched against the dynamic column; "1" is kept when no Type argument was set.
     */
    private var type = "1"
    private var page = 0
    private lateinit var mAdapter: HomednAdapter
    /**
     * Added to every query offset. It stays 0: the favourites are paged from offset 0, also on refresh.
     */
    private var randomOffset = 0

    companion object {
        fun newInstance(type: String): DnbzCollectFragment {
            val fragment = DnbzCollectFragment()
            val args = Bundle()
            args.putString("Type", type)
            fragment.arguments = args
            return fragment
        }
    }

    private fun setupRecycler() {
        mAdapter = HomednAdapter()
        // The details screen receives the tapped position together with the adapter's whole
        // current list, cast to ArrayList<Bizhi>.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            DetailsDnActivity.start(
                mActivity as BaseActivity,
                view,
                position,
                mAdapter.data as ArrayList<Bizhi>
            )
        }
        recycler_bz.layoutManager = LinearLayoutManager(mContext)
        recycler_bz.adapter = mAdapter
        mAdapter.setEmptyView(R.layout.empty_collect)
        // The first page is loaded here directly rather than through the refresh layout, while
        // page is still 0, so setNewInstance fills the list.
        if (App.getInstance().isDiyVersion) loadCollectedNoModel() else loadCollectedAll()
        refreshLayout.setOnRefreshListener { refreshLayout ->
            page = 0
            if (App.getInstance().isDiyVersion) loadCollectedNoModel() else loadCollectedAll()
        }
        refreshLayout.setOnLoadMoreListener { refreshLayout ->
            page++
            if (App.getInstance().isDiyVersion) loadCollectedNoModel() else loadCollectedAll()
        }
    }

    private fun loadCollectedAll() {
        val list =
            LitePal.where("dynamic = ?  and lljl = 0  and iscollection = 1", type)
                .limit(App.defaultPageSize)
                .offset(randomOffset + page * App.defaultPageSize)
                .find(Bizhi::class.java)
        // Page 0 replaces the items and later pages append; with randomOffset at 0 and a page size
        // of 20, page 2 reads from offset 40.
        if (page == 0) mAdapter.setNewInstance(list) else mAdapter.addData(list)
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    private fun loadCollectedNoModel() {
        val list = LitePal.where(
            "dynamic = ?  and lljl = 0 and llmodel_id is null  and iscollection = 1 ",
            type
        )
            .limit(App.defaultPageSize)
            .offset(randomOffset + page * App.defaultPageSize)
            .find(Bizhi::class.java)
        if (page == 0) mAdapter.setNewInstance(list) else mAdapter.addData(list)
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }


        /**
         * Drops the event's wallpaper once its model no longer has iscollection = 1. It is looked up
         * by id, as the event's position is that of the list the details were opened from.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun refresh(event: RefreshEvent) {
            var pos = mAdapter.data.indexOfFirst { it.id == event.model.id }
            if (event.model.iscollection != 1 && pos != -1) {
                mAdapter.removeAt(pos)
            }
        }

    override fun initViews() {
        // Keeps the previous type when arguments or the Type key are missing.
        type = arguments?.getString("Type") ?: type
            registerEventBus()
        setupRecycler()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_bz_collect
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
