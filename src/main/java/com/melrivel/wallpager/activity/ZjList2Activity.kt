/*
 * Shows one wallpaper album: a header with its title, cover image and wallpaper count, and a
 * two-column grid of wallpapers whose titles contain the album title. The start launcher passes
 * the title, cover path, collected state and album id. init reads them, queries LitePal and fills
 * the adapter. The collect button toggles collected and writes it back to the album row, and
 * RefreshEvent posts replace one grid item.
 */
package com.melrivel.wallpager.activity

import android.app.ActivityOptions
import android.content.ContentValues
import android.content.Intent
import android.os.Build
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.bz.ziti.diy.R
import com.melrivel.wallpager.App
import com.melrivel.wallpager.ad.AdActivity
import com.melrivel.wallpager.adapter.WallpaperAdapter
import com.melrivel.wallpager.base.BaseActivity
import com.melrivel.wallpager.entity.Bizhi
import com.melrivel.wallpager.entity.Bizhizj
import com.melrivel.wallpager.entity.RefreshEvent
import kotlinx.android.synthetic.main.activity_zj_list1.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.litepal.LitePal

class ZjList2Activity : AdActivity() {



    companion object Launcher {
        /**
         * Starts the screen with a shared-element transition from view; below Lollipop (API 21) it
         * starts nothing.
         */
        fun start(context: BaseActivity, view: View, title: String, path: String,iscollection:Int,id:Long) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val intent = Intent(context, ZjList2Activity::class.java)
                intent.putExtra("Title", title)
                intent.putExtra("path", path)
                intent.putExtra("iscollect", iscollection)
                intent.putExtra("id", id)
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

    /**
     * Kept when the intent has no "Title" extra.
     */
    private var title = "清新可爱"
    private var path = ""

    /**
     * Nonzero means the album is collected; toggling only ever sets it to 0 or 1.
     */
    private var collected = 0
    /**
     * Id of the Bizhizj row that the collect button updates; 0 when no "id" extra was passed.
     */
    private  var collectId = 0L
    private val adapter = WallpaperAdapter()

    override fun init() {

        loadAd()
        topBar.setTitle("壁纸专辑")

        title = intent.getStringExtra("Title") ?: title
        // A missing path becomes the literal string "path", which Glide is then given to load.
        path = intent.getStringExtra("path") ?: "path"
        collectId = intent.getLongExtra("id",0L)
        collected = intent.getIntExtra("iscollect", 0)
        if (collected != 0) qib_collection.setImageResource(R.mipmap.ic_collection_sel)
        tv1.text = title
        Glide.with(mActivity).load(path).into(iv1)


        topBar.addLeftBackImageButton()
            .setOnClickListener { onBackClick(it) }
        qib_collection.setOnClickListener { onCollectionClick(it) }

        rv.layoutManager = GridLayoutManager(mContext, 2)
        rv.adapter = adapter
        showBannerAd(bannerView)
        // The title is matched as a substring, so a title of "abc" also matches "xabcx"; the diy
        // version further keeps only rows with no llmodel_id.
        val data =
            if (App.getInstance().isDiyVersion) LitePal.where(
                "title like ? and dynamic = 2  and lljl = 0 and llmodel_id is null",
                "%$title%"
            ).find(
                Bizhi::class.java
            ) else
                LitePal.where(
                    "title like ? and dynamic = 2  and lljl = 0",
                    "%$title%"
                )
                    .find(Bizhi::class.java)
        tvnum.text = "壁纸数量:${data.size}"
        // The listener hands DetailsActivity the queried list itself, so its positions match the
        // order given to the adapter.
        adapter.setOnItemClickListener { _, view, position ->
            DetailsActivity.start(mActivity, view, position, data as ArrayList<Bizhi>)
        }
        adapter.setList(data)
    }

    private fun onBackClick(it: View) {
        this.finish()
    }


    override fun getLayoutId(): Int = R.layout.activity_zj_list1


    /**
     * Overrides the ad base's close hook to leave this screen.
     */
    override fun adCloseCallBack() {
        finish()
    }

    private fun onCollectionClick(it: View) {

        // Flips the state and the icon together, so the next tap undoes this one.
        if (collected==0) {
            collected = 1
            qib_collection.setImageResource(R.mipmap.ic_collection_sel)
        } else {
            qib_collection.setImageResource(R.mipmap.ic_collection)

            collected = 0
        }

        // Only the iscollect column of the row with collectId is written.
        val values = ContentValues()
        values.put("iscollect", collected)
        LitePal.update(Bizhizj::class.java, values, collectId)
    }

    /**
     * Swaps the item at event.pos for event.model on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refresh(event: RefreshEvent) {
        val pos = event.pos
        adapter.removeAt(pos)
        adapter.addData(pos, event.model)
    }

}
