/*
 * Horizontal panel in MakeActivity whose items are image paths inside one assets folder.
 * loadTypePath fills it, a tap passes the path to MakeActivity.loadWallpaper, and the close text
 * calls resetToOperations. Because the adapter is a field, loadTypePath can fill it before or
 * after initViews attaches it.
 */
package com.bz.ziti.diy.fragment

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bz.ziti.diy.R
import com.bz.ziti.diy.activity.MakeActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrivel.wallpager.base.BaseFragment

/**
 * 模版面板：一个背景类型的图片，点一张换成图片的背景
 */
class TemplateFragment(private val makeActivity: MakeActivity) : BaseFragment() {

    // 图片是 assets 里的路径
    private val adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_make_picture) {
        override fun convert(holder: BaseViewHolder, item: String) {
            Glide.with(context).load("file:///android_asset/$item").into(holder.getView<ImageView>(R.id.iv_make_item))
        }
    }

    override fun getLayoutId() = R.layout.fragment_make_panel

    override fun initViews() {
        requireView().findViewById<TextView>(R.id.tv_make_panel_close).setOnClickListener {
            makeActivity.resetToOperations()
        }

        adapter.setOnItemClickListener { _, _, position ->
            makeActivity.loadWallpaper(adapter.getItem(position))
        }
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rv_make_panel)
        recyclerView.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = adapter
    }

    // 列出类型文件夹里的图片
    fun loadTypePath(typePath: String) {
        // AssetManager.list returns bare names, so each one is prefixed with its folder, e.g.
        // "a.jpg" becomes "make/simple/a.jpg"; setNewInstance replaces any earlier type's list.
        adapter.setNewInstance(makeActivity.assets.list(typePath)!!.map { "$typePath/$it" }.toMutableList())
    }
}
