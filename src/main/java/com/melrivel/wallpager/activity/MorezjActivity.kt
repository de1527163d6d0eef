/*
 * Lists wallpaper albums (Bizhizj rows with type 1 and lljl 0), ten per page, with pull-to-refresh
 * and load-more sharing one page counter. Tapping an album opens ZjList2Activity with the album's
 * name, picture path, collect flag and id, then records the album through
 * LocalDataManager.saveBizhizjHistory. Tapping an album's collection button flips its iscollect
 * flag in memory, writes the flag to the database by id and redraws that row. Pressing back simply
 * finishes the screen.
 */
package com.melrivel.wallpager.activity

import android.content.ContentValues
import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import com.bz.ziti.diy.R
import com.melrivel.wallpager.ad.AdActivity
import com.melrivel.wallpager.adapter.BzzjAdapter
import com.melrivel.wallpager.entity.Bizhizj
import com.melrivel.wallpager.util.LocalDataManager
import kotlinx.android.synthetic.main.activity_zj_more.*
import org.jetbrains.anko.startActivity
import org.litepal.LitePal

class MorezjActivity : AdActivity() {

    /**
     * Set to 0 by refresh and increased by load-more before loadData reads it.
     */
    private var page = 0
    private val adapter = BzzjAdapter()

    companion object {
        fun start(context: Context?) {
            context?.startActivity<MorezjActivity>()
        }
    }

    override fun getLayoutId() = R.layout.activity_zj_more

    override fun doOnBackPressed() {
        finish()
    }

    override fun init() {

        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.setTitle("壁纸专辑")

        showBannerAd(bannerView)

        rv.setLayoutManager(LinearLayoutManager(mActivity))
        rv.setAdapter(adapter)

        adapter.setOnItemClickListener { _, view, position ->

            ZjList2Activity.start(
                mActivity,
                view,
                adapter.getItem(position).name,
                adapter.getItem(position).picpath,
                adapter.getItem(position).iscollect,
                adapter.getItem(position).id
            )
            // History is saved after the album screen is started, and the adapter's own item is
            // passed in.
            LocalDataManager.saveBizhizjHistory(adapter.getItem(position));

        }

        adapter.addChildClickViewIds(R.id.qib_collection)
        // Only clicks on views registered with addChildClickViewIds reach here. The flag toggles
        // so that 0 becomes 1 and any other value becomes 0.
        adapter.setOnItemChildClickListener { _, _, i ->

            if (adapter.getItem(i).iscollect == 0) {
                adapter.getItem(i).iscollect = 1
            } else {
                adapter.getItem(i).iscollect = 0
            }
            // The ContentValues holds only iscollect, so the update changes that single column of
            // the row whose id matches the item. Because the item was already flipped, the list
            // and the database end up with the same value.
            val value = ContentValues()
            value.put("iscollect", adapter.getItem(i).iscollect)
            LitePal.update(Bizhizj::class.java, value, adapter.getItem(i).id)
            // Rebinds only the tapped row so its collection icon shows the new value.
            adapter.notifyItemChanged(i)
        }

        refreshLayout.setOnRefreshListener {
            page = 0
            loadData()
        }

        refreshLayout.setOnLoadMoreListener {
            page++
            loadData()
        }

        refreshLayout.autoRefresh()
    }


    private fun loadData() {

        // Page 3 skips 30 rows and takes up to 10. No order clause is given, so rows come back in
        // the query's default order.
        val list = LitePal
            .where("type = ? and lljl = 0", "1")
            .limit(10)
            .offset(page * 10)
            .find(Bizhizj::class.java)

        if (page == 0) {
            adapter.setNewInstance(list)
        } else {
            adapter.addData(list)
        }
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }
}
