/*
 * Detail screen for one collection, opened through launcher.start with a shared-element transition
 * from the tapped view. init reads the extras and shows the name, cover and 0/1 collect state. It
 * then builds the wallpaper list from a Bizhizj carrying the name and size, and fills a two-column
 * grid whose taps open DetailsActivity. The collect button flips the state and writes it to the
 * database row with the passed id.
 */
package com.melrivel.wallpager.activity

import android.app.ActivityOptions
import android.content.ContentValues
import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.bz.ziti.diy.R
import com.melrivel.wallpager.ad.AdActivity
import com.melrivel.wallpager.adapter.tjzlAdapter
import com.melrivel.wallpager.base.BaseActivity
import com.melrivel.wallpager.entity.Bizhi
import com.melrivel.wallpager.entity.Bizhizj
import kotlinx.android.synthetic.main.activity_zj_list1.*
import org.litepal.LitePal

/**
 * 图集专栏详情：封面、名称、数量和收藏按钮，下面是该专栏的壁纸（与 ZjList2Activity 同一布局）
 */
class TjlistActivity : AdActivity() {

    companion object launcher {
        /**
         * tags 由专栏列表自己显示成标签，这里不再用到
         */
        fun start(context: BaseActivity, view: View, name: String?, tags: String?, picpath: String?, size: Int, iscollect: Int, id: Long) {
            val intent = Intent(context, TjlistActivity::class.java)
            intent.putExtra("name", name)
            intent.putExtra("picpath", picpath)
            intent.putExtra("size", size)
            intent.putExtra("iscollect", iscollect)
            intent.putExtra("id", id)
            // The tapped view and the TransitionName string are paired with the view carrying the
            // same transition name on the screen being opened.
            ContextCompat.startActivity(
                context,
                intent,
                ActivityOptions.makeSceneTransitionAnimation(
                    context,
                    view,
                    context.resources.getString(R.string.TransitionName)
                ).toBundle()
            )
        }
    }

    /**
     * 0 means not collected and 1 means collected; the starting value comes from the "iscollect"
     * extra.
     */
    private var collected = 0
    /**
     * Row id taken from the "id" extra; it is 0 when the extra is missing.
     */
    private var collectId = 0L
    private val adapter = tjzlAdapter()

    override fun getLayoutId(): Int = R.layout.activity_zj_list1

    override fun init() {
        topBar.setTitle("图集专栏")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        val name = intent.getStringExtra("name") ?: ""
        collected = intent.getIntExtra("iscollect", 0)
        collectId = intent.getLongExtra("id", 0L)
        tv1.text = name
        Glide.with(mActivity).load(intent.getStringExtra("picpath")).into(iv1)
        // Uses the same icon mapping as onCollectionClick, so the starting state and every toggle
        // look the same.
        qib_collection.setImageResource(if (collected == 0) R.mipmap.ic_collection else R.mipmap.ic_collection_sel)
        qib_collection.setOnClickListener { onCollectionClick() }

        // 专栏的壁纸和 Bizhizj.getList() 一样：标题包含专栏名，最多 size 张
        val data = Bizhizj().apply {
            this.name = name
            this.size = intent.getIntExtra("size", 0)
        }.getList()
        tvnum.text = "壁纸数量:${data.size}"
        rv.layoutManager = GridLayoutManager(mContext, 2)
        rv.adapter = adapter
        // DetailsActivity receives the tapped view, the index and the full list that the grid
        // shows.
        adapter.setOnItemClickListener { _, view, position ->
            DetailsActivity.start(mActivity, view, position, data as ArrayList<Bizhi>)
        }
        // The count text above is computed from this same list, so it always matches the grid.
        adapter.setList(data)
        showBannerAd(bannerView)
    }

    /**
     * 收藏状态在 0 和 1 之间切换，写回 id 对应的 Bizhizj
     */
    private fun onCollectionClick() {
        collected = if (collected == 0) 1 else 0
        qib_collection.setImageResource(if (collected == 0) R.mipmap.ic_collection else R.mipmap.ic_collection_sel)
        val values = ContentValues()
        values.put("iscollect", collected)
        // Updates only the iscollect column of the row whose id is collectId; e.g. tapping twice
        // from 0 writes 1 and then 0.
        LitePal.update(Bizhizj::class.java, values, collectId)
    }
}
