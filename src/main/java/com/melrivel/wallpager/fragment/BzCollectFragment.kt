/*
 * Lists the collected wallpapers of one dynamic type in a two-column grid, reading them a page at
 * a time from LitePal Bizhi rows. initData first takes the type argument, then registers for
 * events, then builds the list and loads page 0. Pull-to-refresh resets the page and replaces the
 * list, and load-more appends the next page. A RefreshEvent removes the wallpaper from this list
 * once it is no longer collected.
 */
package com.melrivel.wallpager.fragment

import android.os.Bundle
import android.text.TextUtils

import androidx.recyclerview.widget.GridLayoutManager

import com.bz.ziti.diy.R
import com.melrivel.wallpager.App
import com.melrivel.wallpager.activity.DetailsActivity
import com.melrivel.wallpager.activity.DetailsDynamicActivity
import com.melrivel.wallpager.adapter.HomeAdapter
import com.melrivel.wallpager.base.BaseActivity
import com.melrivel.wallpager.base.BaseFragment
import com.melrivel.wallpager.entity.Bizhi
import com.melrivel.wallpager.entity.RefreshEvent

import kotlinx.android.synthetic.main.fragment_bz.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.litepal.LitePal

class BzCollectFragment : BaseFragment() {

    private var page = 0
    /**
     * Defaults to "1" unless the "Type" argument sets it. It is compared with the dynamic column
     * in queries.
     */
    private var type = "1"
    override fun getLayoutId(): Int {
        return R.layout.fragment_bz
    }

    private lateinit var mAdapter: HomeAdapter
    override fun initData() {
        arguments?.apply {
            type = getString("Type") ?: type
        }
        registerEventBus()
        initListViews()
    }
    private fun initListViews() {
        //适配器
        mAdapter = HomeAdapter()
        mAdapter.setOnItemClickListener { adapter, view, position ->
            if (TextUtils.equals("1", type)) {
                DetailsDynamicActivity.start(
                    mActivity,
                    mAdapter.data as ArrayList<Bizhi>,
                    position

                )
            } else {
                DetailsActivity.start(
                    mActivity as BaseActivity,
                    view,
                    position,
                    mAdapter.data as ArrayList<Bizhi>
                )
            }

        }
        recycler_bz.layoutManager =
            GridLayoutManager(mContext, 2)
        recycler_bz.adapter = mAdapter
        loadData()
        //刷新加载监听
        refreshLayout.setOnRefreshListener { //下拉刷新
            page = 0
            loadData()
        }
        // The page is raised before loadData runs, so the query already uses the new offset.
        refreshLayout.setOnLoadMoreListener {
            page++
            loadData()
        }
        // Shown when the adapter has no rows, for example when nothing of this type is collected.
        mAdapter.setEmptyView(R.layout.empty_collect)
    }

    private fun loadData() {


        // Only rows with iscollection 1 and lljl 0 are read. Page 2 skips 2 × App.defaultPageSize
        // rows.
        val find = LitePal.where("dynamic = ? and iscollection= ? and lljl = 0", type, "1")
            .limit(App.defaultPageSize).offset(page * App.defaultPageSize).find(Bizhi::class.java)
        // Page 0 replaces the list and later pages append to it. Both finish calls run, whichever
        // gesture started the load.
        if (page == 0) mAdapter.setNewInstance(find) else mAdapter.addData(find)
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refresh(event: RefreshEvent) {
        val model = event.model
        // The event's position is that of the list the details were opened from, so the wallpaper
        // is looked up by id.
        val pos = mAdapter.data.indexOfFirst { it.id == model.id }
        // A wallpaper still marked as collected is kept, and an id missing from this list is
        // ignored.
        if (model.iscollection!=1 && pos != -1) {
            mAdapter.removeAt(pos)
        }
    }




    companion object {
        /**
         * Puts type under "Type", the key initData reads.
         */
        fun newInstance(type: String): BzCollectFragment {
            val args = Bundle()
            args.putString("Type", type)
            val fragment = BzCollectFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
