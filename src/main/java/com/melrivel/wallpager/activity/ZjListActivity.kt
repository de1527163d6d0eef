/*
 * Shows the wallpapers whose titles contain a given album title in a two-column grid, under a
 * header with that title and cover image. start passes the title and cover path. init reads them,
 * queries LitePal once and fills the adapter, and item clicks open DetailsActivity on the same
 * list. Unlike ZjList2Activity there is no collect button or count, and the query always excludes
 * rows that have an llmodel_id.
 */
package com.melrivel.wallpager.activity

import android.app.ActivityOptions
import android.content.Intent
import android.os.Build
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.bz.ziti.diy.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.melrivel.wallpager.ad.AdActivity
import com.melrivel.wallpager.adapter.WallpaperAdapter
import com.melrivel.wallpager.base.BaseActivity
import com.melrivel.wallpager.entity.Bizhi
import com.melrivel.wallpager.entity.RefreshEvent
import kotlinx.android.synthetic.main.activity_zj_list.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.litepal.LitePal

class ZjListActivity : AdActivity() {

    companion object Launcher {
        /**
         * Uses a shared-element transition from view; below Lollipop it starts nothing.
         */
        fun start(context: BaseActivity, view: View, title: String, path: String) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val intent = Intent(context, ZjListActivity::class.java)
                intent.putExtra("Title", title)
                intent.putExtra("path", path)
                ContextCompat.startActivity(
                    context,
                    intent,
                    ActivityOptions.makeSceneTransitionAnimation(
                        context,
                        view,
                        context.getResources().getString(R.string.TransitionName)
                    ).toBundle()
                )
            }
        }
    }

    private var title = "清新可爱"
    private var path = ""
    private val adapter = WallpaperAdapter()



    override fun init() {
        title = intent.getStringExtra("Title") ?: title
        // A missing path extra becomes the literal string "path".
        path = intent.getStringExtra("path") ?: "path"
        tvtitle.text = title


        Glide.with(mActivity).load(path).into(iv)

        topBar.addLeftBackImageButton()
            .setOnClickListener { onBackClick(it) }

        recycler_wallpaper.layoutManager = GridLayoutManager(mContext, 2)
        recycler_wallpaper.adapter = adapter
        showBannerAd(bannerView)
        // Substring match on title: with title "abc", "%$title%" also keeps "xabcx"; isnull keeps
        // only rows without an llmodel_id.
        val data =  LitePal.where("title like ? and dynamic = 2 and lljl = 0 and llmodel_id isnull", "%$title%").find(
            Bizhi::class.java
        )
        adapter.setOnItemClickListener { _, view, position ->
            DetailsActivity.start(
                mActivity,
                view,
                position,
                data as ArrayList<Bizhi>
            )
        }
       // The long press is routed to onItemLongClick, which returns false so it is not consumed.
       adapter.setOnItemLongClickListener { adapter, view, i ->
            onItemLongClick(adapter, view, i)

        }
        adapter.setList(data)
    }

    private fun onBackClick(it: View) {
        this.finish()
    }


     override fun getLayoutId(): Int = R.layout.activity_zj_list

    private fun onItemLongClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        i: Int
    ): Boolean {
        return false
    }


    /**
     * Leaves this screen when the ad base's close hook runs.
     */
    override fun adCloseCallBack() {
        finish()
    }

    /**
     * Replaces the grid item at event.pos with event.model on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refresh(event: RefreshEvent) {
        val pos = event.pos
        adapter.removeAt(pos)
        adapter.addData(pos, event.model)
    }

}
