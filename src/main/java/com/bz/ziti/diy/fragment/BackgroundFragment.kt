/*
 * Horizontal panel inside MakeActivity that lists two fixed background types. A tap hands the
 * type's assets folder to MakeActivity.showTemplateFragment, and the close text sends the activity
 * back to its operations through resetToOperations. The adapter is created with the fragment but
 * filled only in initViews, so it has no items before the view is built.
 */
package com.bz.ziti.diy.fragment

import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bz.ziti.diy.R
import com.bz.ziti.diy.activity.MakeActivity
import com.bz.ziti.diy.entity.TypeModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrivel.wallpager.base.BaseFragment

/**
 * 背景面板：背景类型（assets/make 下的文件夹），点一个类型打开它的模版面板
 */
class BackgroundFragment(private val makeActivity: MakeActivity) : BaseFragment() {

    /**
     * Each row shows only the type name; the path stays on the model for the click handler.
     */
    private val adapter = object : BaseQuickAdapter<TypeModel, BaseViewHolder>(R.layout.item_make_type) {
        override fun convert(holder: BaseViewHolder, item: TypeModel) {
            holder.setText(R.id.tv_make_type, item.typeName)
        }
    }

    override fun getLayoutId() = R.layout.fragment_make_panel

    override fun initViews() {
        requireView().findViewById<TextView>(R.id.tv_make_panel_close).setOnClickListener {
            makeActivity.resetToOperations()
        }

        // Paths are folders relative to assets, e.g. "make/simple"; a tap passes
        // getItem(position).path on unchanged.
        adapter.setNewInstance(arrayListOf(type("简约", "make/simple"), type("清新", "make/fresh")))
        adapter.setOnItemClickListener { _, _, position ->
            makeActivity.showTemplateFragment(adapter.getItem(position).path)
        }
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rv_make_panel)
        recyclerView.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = adapter
    }

    private fun type(name: String, path: String) = TypeModel().apply {
        typeName = name
        this.path = path
    }
}
