/*
 * Shows the wallpapers marked isset = 1 in a two-column grid, loaded once in init. Tapping a
 * wallpaper opens DetailsActivity with the tapped position and the adapter's whole data list. As
 * an EventBus subscriber, refresh handles each RefreshEvent on the main thread by replacing the
 * entry at event.pos with event.model.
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

/**
 * 我的使用
 */
class MysyActivity : AdActivity() {

    private var title = "我的使用"

    /**
     * Nothing in this class changes page, so it stays 0.
     */
    private var page = 0
    /**
     * Assigned in init, so it has to be set before refresh or loadData use it; reading a lateinit
     * property earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: HomeAdapter

    companion object {
        fun start(context: Context?) {
            context?.startActivity<MysyActivity>()
        }
    }

    override fun getLayoutId() = R.layout.activity_fl

    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.setTitle(title)

        adapter = HomeAdapter()
        rv.setLayoutManager(GridLayoutManager(mActivity, 2))
        rv.setAdapter(adapter)

        adapter.setOnItemClickListener { _, view, position ->
            DetailsActivity.start(mActivity, view, position, adapter.data as ArrayList<Bizhi>)
        }
        // The empty_ll layout is shown when loadData finds no matching wallpapers.
        adapter.setEmptyView(R.layout.empty_ll)
        loadData()
        adapter.setEmptyView(R.layout.empty_ll)
    }

    /**
     * ThreadMode.MAIN makes EventBus call this on the main thread, so the adapter is changed on
     * the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refresh(event: RefreshEvent) {


        var position = event.pos
        val bizhi=adapter.data.get(position) as Bizhi
        // Removing and then inserting at the same index swaps one entry: with pos 3, the old item
        // 3 is dropped and event.model takes index 3, leaving the other items where they were.
        adapter.data.removeAt(position!!)

        adapter.addData(position!!, event.model)
        adapter.notifyItemChanged(position)

    }

    /**
     * Lists wallpapers with isset = 1 (not their history copies), App.defaultPageSize per page. Here it is only called from
     * init with page 0, so the contents go through setNewInstance.
     */
    private fun loadData() {

        val list = LitePal
            .where("isset = 1 and lljl = 0")
            .limit(App.defaultPageSize)
            .offset(page * App.defaultPageSize)
            .find(Bizhi::class.java)

        if (page == 0) {
            adapter.setNewInstance(list)
        } else {
            adapter.addData(list)
        }
    }
}
