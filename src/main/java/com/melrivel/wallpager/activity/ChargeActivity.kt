/*
 * Lists Bizhi rows from LitePal where dynamic is "1" and lljl is 0 in a two-column grid, one page
 * of App.defaultPageSize rows at a time. Pull-to-refresh restarts at page 0 from a new random row
 * offset, and load-more appends the next page after the same offset. Tapping an item opens
 * DetailsChargeActivity with the whole loaded list and the tapped index. A RefreshEvent delivered
 * on the main thread replaces one item in place.
 */
package com.melrivel.wallpager.activity

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import com.bz.ziti.diy.R
import com.melrivel.wallpager.App
import com.melrivel.wallpager.ad.AdActivity
import com.melrivel.wallpager.adapter.HomeAdapter
import com.melrivel.wallpager.entity.Bizhi
import com.melrivel.wallpager.entity.RefreshEvent
import kotlinx.android.synthetic.main.activity_charge.*
import java.util.Random
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.litepal.LitePal

class ChargeActivity : AdActivity() {
    companion object {
        fun start(context: Context?) {
            context ?: return
            context.startActivity<ChargeActivity>()
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_charge

    private lateinit var mAdapter: HomeAdapter
    private var pageIndex = 0
    /**
     * Zero on the first load, so the initial screen starts at the first matching row.
     */
    private var randomOffset = 0

    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.setTitle("充电壁纸")
        mAdapter = HomeAdapter()
        rv.layoutManager = GridLayoutManager(mActivity, 2)
        rv.adapter = mAdapter
        mAdapter.setOnItemClickListener { _, view, position ->
            DetailsChargeActivity.start(
                mActivity,
                view,
                position,
                (mAdapter.data) as ArrayList<Bizhi>
            )
        }
        loadData()
        refreshLayout.setOnRefreshListener {
            pageIndex = 0
            // nextInt(1000) gives 0 to 999; an offset past the last matching row returns an empty
            // page.
            randomOffset = Random().nextInt(1000)
            loadData()
        }
        refreshLayout.setOnLoadMoreListener {
            // The next page keeps the refresh's random base, so it follows on from the rows shown.
            pageIndex++
            loadData()
        }
    }

    private fun loadData() {
        val data =
            LitePal.where("dynamic = ? and lljl = 0", "1")
                .limit(App.defaultPageSize)
                .offset(randomOffset + pageIndex * App.defaultPageSize)
                .find(Bizhi::class.java)
        // Page 0 replaces the list; later pages append to it.
        if (pageIndex == 0) {
            mAdapter.setNewInstance(data)
        } else {
            mAdapter.addData(data)
        }
        // Both indicators are stopped after every load, whichever gesture started it.
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refresh(event: RefreshEvent) {
        val position = event.pos
        // Removing and re-adding at the same index swaps in the new model, so pos must index the
        // current list.
        mAdapter.removeAt(position)
        mAdapter.addData(position,event.model)
        //刷新页面
        mAdapter.notifyItemChanged(position)
    }
}
