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

/**
 * Shows collected rows of type 1 or 2 and stores the collected flag back through LitePal.
 */
class BzzjFragment : BaseFragment() {

    companion object {
        fun newInstance(): BzzjFragment {
            return BzzjFragment()
        }
    }

    /**
     * Zero-based page index. Each load reads one page-size block starting at page * page size.
     */
    private var page = 0
    private val zjapter = BzzjAdapter()

    override fun initViews() {
        recycler_bz.layoutManager = LinearLayoutManager(mActivity)
        recycler_bz.adapter = zjapter
        zjapter.setOnItemClickListener { adapter, view, position ->
            ZjList2Activity.start(
                mActivity as BaseActivity,
                view,
                zjapter.getItem(position).name,
                zjapter.getItem(position).picpath,
                zjapter.getItem(position).iscollect,
                zjapter.getItem(position).id,
            )
            LocalDataManager.saveBizhizjHistory(zjapter.getItem(position))
        }
        zjapter.setEmptyView(R.layout.empty_collect)
        zjapter.addChildClickViewIds(R.id.qib_collection)
        // Flips the flag so 0 becomes 1 and any other value becomes 0. Only that column is written
        // back, to the row with this id.
        zjapter.setOnItemChildClickListener { adapter, view, position ->
            if (zjapter.getItem(position).iscollect == 0) {
                zjapter.getItem(position).iscollect = 1
            } else {
                zjapter.getItem(position).iscollect = 0
            }
            val values = ContentValues()
            values.put("iscollect", zjapter.getItem(position).iscollect)
            LitePal.update(Bizhizj::class.java, values, zjapter.getItem(position).id)
            // The query keeps only iscollect = 1, but a row switched to 0 stays listed until the
            // next load.
            zjapter.notifyItemChanged(position)
        }
        // Setting page back to 0 sends loadData into its first-page branch.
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
        // With a page size of 20, page 2 reads rows 40 to 59.
        val mdata3 = LitePal
            .where("(type = 1 or type = 2) and lljl = 0 and iscollect= 1")
            .limit(App.defaultPageSize)
            .offset(page * App.defaultPageSize)
            .find(Bizhizj::class.java)
        if (page == 0) {
            zjapter.setNewInstance(mdata3)
        } else {
            zjapter.addData(mdata3)
        }
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
