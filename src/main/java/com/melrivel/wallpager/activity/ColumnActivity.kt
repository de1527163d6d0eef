/*
 * Lists albums stored in the local LitePal database in pages of ten, with pull-to-refresh and
 * load-more driving a page counter that loadData reads. Tapping a row opens TjlistActivity with
 * that album's fields and records the album in local history.
 */
package com.melrivel.wallpager.activity

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import com.bz.ziti.diy.R
import com.melrivel.wallpager.ad.AdActivity
import com.melrivel.wallpager.adapter.ColumnAdapter
import com.melrivel.wallpager.entity.Bizhizj
import com.melrivel.wallpager.util.LocalDataManager
import kotlinx.android.synthetic.main.activity_zj_more.*
import org.jetbrains.anko.startActivity
import org.litepal.LitePal

class ColumnActivity: AdActivity() {
    private var adapter=ColumnAdapter()
    /**
     * Zero-based page index; loadData reads from row page * 10 onward.
     */
    private var page=0
    companion object {
        fun start(context: Context?) {
            context?.startActivity<ColumnActivity>()
        }
    }

    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.setTitle("图集专栏")
        showBannerAd(bannerView)
        rv.layoutManager=LinearLayoutManager(mActivity)
        rv.adapter=adapter
        adapter.setOnItemClickListener{ baseQuickAdapter, view, i ->
            TjlistActivity.start(
                mActivity,
                view,
                (baseQuickAdapter.getItem(i) as Bizhizj).name,
                (baseQuickAdapter.getItem(i) as Bizhizj).tags,
                (baseQuickAdapter.getItem(i) as Bizhizj).picpath,
                (baseQuickAdapter.getItem(i) as Bizhizj).size,
                (baseQuickAdapter.getItem(i) as Bizhizj).iscollect,
                (baseQuickAdapter.getItem(i) as Bizhizj).id.toLong()
            )
            LocalDataManager.saveBizhizjHistory(baseQuickAdapter.getItem(i) as Bizhizj)
        }
        // The refresh callback starts over at page 0 and the load-more callback moves to the next page; both
        // reload through loadData.
        refreshLayout.setOnRefreshListener{
            page=0
            loadData()
        }
        refreshLayout.setOnLoadMoreListener{
            page++
            loadData()
        }
        // Triggers the refresh listener, so the first page loads through the same path as a
        // pull-down.
        refreshLayout.autoRefresh()
    }
    override fun goBack() {
        finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_zj_more
    }
    private fun loadData() {
        // Only rows with type "3" and lljl 0 qualify; page 2 asks for offset 20, which gives the
        // 21st to 30th matches.
        val albums = LitePal.where("type = ? and lljl = 0","3").limit(10).offset(page * 10).find(Bizhizj::class.java)
        // Both indicators stop before the empty check, so the spinner ends even when no rows come
        // back.
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()

        if (albums.isNullOrEmpty()) {
            return
        }
        // Page 0 replaces the whole list, and later pages append to it.
        if (page == 0) {
            adapter.setNewInstance(albums)
        } else {
            adapter.addData(albums)
        }
    }
}
