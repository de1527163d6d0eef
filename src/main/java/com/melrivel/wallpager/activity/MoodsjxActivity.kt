/*
 * Shows wallpapers with dynamic = 2 and lljl = 0 in a two-column grid titled as a popularity pick.
 * Each refresh picks a random starting offset and reloads page 0, and load-more appends pages that
 * follow that offset. Tapping an item opens DetailsActivity with the whole loaded list and the
 * tapped position.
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

class MoodsjxActivity : AdActivity() {

    private lateinit var mAdapter: HomeAdapter
    private var page = 0
    /**
     * The value 50 applies only until the first refresh replaces it with a random seed.
     */
    private var seed = 50

    companion object Launcher {
        fun start(context: Context?) {
            context?.startActivity<MoodsjxActivity>()
        }
    }


    override fun getLayoutId(): Int = R.layout.activity_moods

    override fun init() {

        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.setTitle("人气精选")

        mAdapter = HomeAdapter()
        rv.layoutManager = GridLayoutManager(mActivity, 2)
        rv.adapter = mAdapter

        refreshLayout.autoRefresh()

        refreshLayout.setOnRefreshListener {
            page = 0
            // The seed is between 0 and 499, half the range used by Moodsjx2Activity.
            seed = Random().nextInt(500)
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
     * The offset is seed + page * defaultPageSize. For example, seed 120 on page 1 starts at row
     * 120 + defaultPageSize.
     */
    private fun loadPage() {
        val bizhiList = LitePal
            .where("dynamic = ? and lljl = 0", "2")
            .limit(App.defaultPageSize)
            .offset(seed + page * App.defaultPageSize)
            .find(Bizhi::class.java)

        // Page 0 reattaches the adapter and replaces its data, and later pages append. Both finish
        // calls stop either spinner.
        if (page == 0) {
            rv.adapter = mAdapter
            mAdapter.setNewInstance(bizhiList)
        } else {
            mAdapter.addData(bizhiList)
        }
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

}
