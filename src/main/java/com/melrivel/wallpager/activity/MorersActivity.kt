/*
 * Shows the locally stored search terms with type 1 in order of their search count, highest first,
 * and loads them page by page as the user pulls to refresh or scrolls for more. Tapping a term
 * opens SearchActivity with that term. The refresh and load-more listeners share the page field
 * with loadData: each one sets page first and then calls loadData. autoRefresh at the end of init
 * starts the first load.
 */
package com.melrivel.wallpager.activity

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import com.bz.ziti.diy.R
import com.melrivel.wallpager.ad.AdActivity
import com.melrivel.wallpager.adapter.Tab2searchrsAdapter
import com.melrivel.wallpager.entity.SeacherModel
import kotlinx.android.synthetic.main.activity_rs_more.*
import org.jetbrains.anko.startActivity
import org.litepal.LitePal

class MorersActivity : AdActivity() {

    /**
     * Holds the page that loadData fetches next: refresh sets it back to 0, and load-more adds one
     * before loading.
     */
    private var page = 0
    private val adapter = Tab2searchrsAdapter()

    companion object {
        fun start(context: Context?) {
            context?.startActivity<MorersActivity>()
        }
    }

    override fun getLayoutId() = R.layout.activity_rs_more

    override fun init() {

        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.setTitle("热词排行")

        showBannerAd(bannerView)

        rv.setLayoutManager(LinearLayoutManager(mActivity))
        rv.setAdapter(adapter)

        adapter.setOnItemClickListener { _, _, position ->
            SearchActivity.launchWithTitle(mActivity, adapter.getItem(position).searchstr)
        }

        refreshLayout.setOnRefreshListener {
            page = 0
            loadData()
        }

        refreshLayout.setOnLoadMoreListener {
            page++
            loadData()
        }

        // Triggers the refresh listener, so the first load runs with page 0 and fills the list
        // through setNewInstance.
        refreshLayout.autoRefresh()
    }


    /**
     * Page n skips n*20 rows and takes up to 20; for example, page 2 covers rows 40 to 59. Page 0
     * goes to setNewInstance, and later pages are appended with addData.
     */
    private fun loadData() {
        val list = LitePal
            .where("type = ? ", "1")
            .order("searchnum desc")
            .offset(page * 20)
            .limit(20)
            .find(SeacherModel::class.java)

        if (page == 0) {
            adapter.setNewInstance(list)
        } else {
            adapter.addData(list)
        }
        // Both finish calls are made because loadData serves both listeners and does not track
        // which gesture started it.
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }
}
