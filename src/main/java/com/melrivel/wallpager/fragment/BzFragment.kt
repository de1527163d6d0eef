/*
 * Lists wallpapers of one dynamic type and one type2 category in a two-column grid, reading
 * LitePal Bizhi rows a page at a time. In the diy version, loadFilteredData skips rows that have
 * llmodel_id set; otherwise loadLocalData reads all matching rows. Both loaders share page and
 * randomOffset and read from offset randomOffset + page × App.defaultPageSize. Pull-to-refresh
 * re-randomizes randomOffset and reloads page 0. A RefreshEvent swaps the event's model into the
 * row at its position.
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

import java.util.Random

import kotlinx.android.synthetic.main.fragment_bz.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.litepal.LitePal

class BzFragment : BaseFragment() {
    private var page = 0
    /**
     * type and name default to "1" and the category text. The "Type" and "Name" arguments override
     * them, and they feed the dynamic and type2 filters.
     */
    private var type = "1"
    private var name = "漫画"
    override fun getLayoutId(): Int {
        return R.layout.fragment_bz
    }

    private lateinit var mAdapter: HomeAdapter
    override fun initData() {
        arguments?.apply {
            type = getString("Type") ?: type
            name = getString("Name") ?: name
        }
        registerEventBus()
        initListViews()
    }
    private fun initListViews() {
        //适配器
        mAdapter = HomeAdapter()
        // Type "1" opens the dynamic details screen and other types open the static one. Both also
        // receive type and name.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            if (TextUtils.equals("1", type)) {
                DetailsDynamicActivity.startWithType(
                    mActivity,
                    mAdapter.data as ArrayList<Bizhi>,
                    position,
                    type,
                    name
                )
            } else {
                DetailsActivity.startWithType(
                    mActivity as BaseActivity,
                    view,
                    position,
                    mAdapter.data as ArrayList<Bizhi>,
                    type,
                    name
                )
            }

        }
        // Returning true consumes the long press, so it does nothing further.
        mAdapter. setOnItemLongClickListener { _, _, _ ->  // 处理item长按事件
            true
        }
        recycler_bz.layoutManager =
            GridLayoutManager(mContext, 2)
        recycler_bz.adapter = mAdapter
        // The diy version goes through loadFilteredData, which also requires llmodel_id to be null.
        if (App.getInstance().isDiyVersion()) {
            loadFilteredData()
        } else {
            loadLocalData()
        }
        //刷新加载监听
        refreshLayout.setOnRefreshListener { //下拉刷新
            page = 0
            // Picks a new start in 0..999 that lies within the matching rows, and later pages
            // continue from it.
            val diy = if (App.getInstance().isDiyVersion()) " and llmodel_id is null " else ""
            // Counts with the same filters as the loader about to run, so the offset falls within
            // that loader's rows.
            val count = LitePal.where("dynamic = ? and type2= ? and lljl = 0" + diy, type, name).count(Bizhi::class.java)
            // coerceIn keeps the bound at least 1, so nextInt gets a valid bound when nothing
            // matches. For example, a count of 0 gives offset 0, a count of 350 gives 0..349, and
            // a count of 5000 gives 0..999.
            randomOffset = Random().nextInt(count.coerceIn(1, 1000))
            if (App.getInstance().isDiyVersion()) {
                loadFilteredData()
            } else {
                loadLocalData()
            }
        }
        refreshLayout.setOnLoadMoreListener {
            // The page is raised before loading, so the next page continues after the current
            // random start.
            page++
            if (App.getInstance().isDiyVersion()) {
                loadFilteredData()
            } else {
                loadLocalData()
            }
        }
    }

    private fun loadLocalData() {
        // With randomOffset 37, page 2 reads from row 37 + 2 × App.defaultPageSize.
        val find =
            LitePal.where("dynamic = ? and type2= ? and lljl = 0", type, name)
                .limit(App.defaultPageSize)
                .offset(randomOffset + page * App.defaultPageSize).find(Bizhi::class.java)
        // Page 0 replaces the list and later pages append to it.
        if (page == 0) mAdapter.setNewInstance(find) else mAdapter.addData(find)

        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }
    // 下拉刷新时随机生成的起始偏移
    private var randomOffset = 0

    private fun loadFilteredData() {
        // Same query as loadLocalData, plus the llmodel_id is null condition.
        val find =
            LitePal.where("dynamic = ? and type2= ? and lljl = 0 and llmodel_id is null ", type, name)
                .limit(App.defaultPageSize)
                .offset(randomOffset + page * App.defaultPageSize).find(Bizhi::class.java)
        if (page == 0) mAdapter.setNewInstance(find) else mAdapter.addData(find)

        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refresh(event: RefreshEvent) {
        // Every event that names this list's wallpaper at its pos acts on it, whatever the model's
        // iscollection value. Events from the other categories' lists leave this one alone.
        val pos = event.pos
        // getOrNull gives null for a position outside the list, which counts as a mismatch and
        // ends the handler.
        if (mAdapter.data.getOrNull(pos)?.id != event.model.id) return
        // Removing and then inserting at the same pos swaps in the event's model and leaves the
        // row where it was.
        mAdapter.removeAt(pos)
        val model = event.model
        mAdapter.addData(pos,model)
    }


    companion object {
        /**
         * Puts type under "Type" and name under "Name", the keys initData reads.
         */
        fun newInstance(type: String, name: String): BzFragment {
            val args = Bundle()
            args.putString("Type", type)
            args.putString("Name", name)
            val fragment = BzFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
