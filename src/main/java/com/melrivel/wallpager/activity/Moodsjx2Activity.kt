/*
 * Shows wallpapers with dynamic = 2 and lljl = 0 in a two-column grid, titled by the "type" extra.
 * Every refresh picks a random starting offset, so each pull shows a different slice of the table.
 * Load-more pages on from that offset. Tapping an item opens DetailsActivity with the whole loaded
 * list.
 */
package com.melrivel.wallpager.activity

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import com.bz.ziti.diy.R
import com.melrivel.wallpager.App
import com.melrivel.wallpager.ad.AdActivity
import com.melrivel.wallpager.adapter.HomeAdapter
import com.melrivel.wallpager.entity.Bizhi
import kotlinx.android.synthetic.main.activity_moods.*
import org.jetbrains.anko.startActivity
import org.litepal.LitePal
import java.util.ArrayList
import java.util.Random

class Moodsjx2Activity : AdActivity() {

    private lateinit var mAdapter: HomeAdapter
    private var page = 0
    /**
     * The random base offset stays fixed for all load-more pages until the next refresh.
     */
    private var seed = 0

    companion object Launcher {
        fun start(context: Context?, type: Int) {
            context?.startActivity<Moodsjx2Activity>("type" to type)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_moods

    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        // A missing extra defaults to 1, which gives the first title. Any other value gives the
        // second.
        if (intent.getIntExtra("type", 1) == 1) {
            topBar.setTitle("精品壁纸")
        } else {
            topBar.setTitle("热门壁纸")
        }

        mAdapter = HomeAdapter()
        rv.layoutManager = GridLayoutManager(mActivity, 2)
        rv.adapter = mAdapter

        refreshLayout.autoRefresh()

        refreshLayout.setOnRefreshListener {
            page = 0
            // The seed is between 0 and 999.
            seed = Random().nextInt(1000)
            loadPage()
        }
        refreshLayout.setOnLoadMoreListener {
            page++
            loadPage()
        }

        mAdapter.setOnItemClickListener { adapter, view, position ->
            DetailsActivity.start(mActivity, view, position, mAdapter.data as ArrayList<Bizhi>)
        }
    }

    /**
     * The offset is seed + page * defaultPageSize. For example, seed 300 on page 2 reads from row
     * 300 + 2 * defaultPageSize.
     */
    private fun loadPage() {
        val bizhiList = LitePal
            .where("dynamic = ? and lljl = 0", "2")
            .limit(App.defaultPageSize)
            .offset(seed + page * App.defaultPageSize)
            .find(Bizhi::class.java)
        // Page 0 replaces the adapter's list with setNewInstance, and later pages are appended.
        if (page == 0) {
            mAdapter.setNewInstance(bizhiList)
        } else {
            mAdapter.addData(bizhiList)
        }
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

}
