/*
 * Shows albums of type "2" with lljl = 0 as a vertical list, paged 20 rows at a time from LitePal.
 * Pull-to-refresh reloads page 0 and replaces the list, while load-more appends the next page.
 * Tapping an album opens its list screen and records it in local history.
 */
package com.melrivel.wallpager.activity

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import com.bz.ziti.diy.R
import com.melrivel.wallpager.ad.AdActivity
import com.melrivel.wallpager.adapter.Tab3tgAdapter
import com.melrivel.wallpager.entity.Bizhizj
import com.melrivel.wallpager.util.LocalDataManager
import kotlinx.android.synthetic.main.activity_moods.*
import org.jetbrains.anko.startActivity
import org.litepal.LitePal

class MoodsActivity : AdActivity() {

    private lateinit var mAdapter: Tab3tgAdapter
    /**
     * The page index is zero-based, so page n reads rows n*20 through n*20+19.
     */
    private var page = 0

    companion object Launcher {
        fun start(context: Context?) {
            context?.startActivity<MoodsActivity>()
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_moods

    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.setTitle("人气壁纸")

        mAdapter = Tab3tgAdapter()
        rv.layoutManager = LinearLayoutManager(mActivity)
        rv.adapter = mAdapter

        loadPage()

        // Resetting to page 0 makes loadPage replace the list instead of appending to it.
        refreshLayout.setOnRefreshListener {
            page = 0
            loadPage()
        }
        refreshLayout.setOnLoadMoreListener {
            page++
            loadPage()
        }

        // Opens the album by its name and picpath with the tapped view, then saves the album to
        // browsing history.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            ZjListActivity.Launcher.start(mActivity, view, mAdapter.getItem(position).name, mAdapter.getItem(position).picpath)
            LocalDataManager.saveBizhizjHistory(mAdapter.getItem(position))
        }
    }

    /**
     * Runs synchronously on the calling thread. For example, page 2 uses offset 40 and returns at
     * most 20 albums.
     */
    private fun loadPage() {
        var albums: List<Bizhizj> = LitePal
            .where("type = ? and lljl = 0", "2")
            .limit(20)
            .offset(page * 20)
            .find(Bizhizj::class.java)

        // Page 0 reattaches the adapter and replaces its data, and later pages append. Both finish
        // calls run so that whichever gesture triggered the load ends.
        if (page == 0) {
            rv.adapter = mAdapter
            mAdapter.setList(albums)
        } else {
            mAdapter.addData(albums)
        }
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

}
