/*
 * Shows, in a two-column grid, the locally stored wallpapers whose tags contain the title passed
 * in the "Title" extra, loaded from LitePal in pages of App.defaultPageSize. Tapping a cell opens
 * DetailsActivity with the whole list and the tapped index. A RefreshEvent, handled on the main
 * thread, swaps one item in place.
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
import kotlinx.android.synthetic.main.activity_fl.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.litepal.LitePal

class FlActivity : AdActivity() {
    private var page = 0
    private var title = ""
    private lateinit var adapter: HomeAdapter

    companion object {
        fun start(context: Context?, title: String) {
            context?.run {
                startActivity<FlActivity>("Title" to title)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refresh(event: RefreshEvent) {
        // Only positions inside the current list are replaced: with 5 items, pos 4 is swapped and
        // pos 5 is ignored. Removing and then inserting at the same index keeps every other item's
        // position.
        if (event.pos <= adapter.data.size - 1) {
            adapter.data.removeAt(event.pos)
            adapter.addData(event.pos, event.model)
            adapter.notifyItemChanged(event.pos)

        }
    }

    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        // getStringExtra gives null when "Title" is missing, and the template turns that into the
        // text "null", which then becomes the tag filter.
        title = "${intent.getStringExtra("Title")}"
        topBar.setTitle(title)
        adapter = HomeAdapter()
        rv.layoutManager = GridLayoutManager(mActivity, 2)
        rv.adapter = adapter
        adapter.setOnItemClickListener { baseQuickAdapter, view, i ->
            DetailsActivity.start(mActivity, view, i, adapter.data as ArrayList<Bizhi>)
        }
        loadData()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_fl
    }

    private fun loadData() {
        // The LIKE pattern wraps the title in wildcards, so a title of cat matches tags such as
        // "cute cat"; only rows with dynamic 2 and lljl 0 qualify.
        val wallpapers =
            LitePal.where("dynamic = 2 and tags like ? and lljl =0", "%$title%").limit(App.defaultPageSize)
                .offset(page * App.defaultPageSize).find(Bizhi::class.java)
        if (page == 0) {
            adapter.setNewInstance(wallpapers)
        } else {
            adapter.addData(wallpapers)
        }
    }


}
