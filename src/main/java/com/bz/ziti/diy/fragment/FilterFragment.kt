/*
 * Horizontal panel in MakeActivity that lists overlay images by drawable resource id and sends the
 * tapped id to MakeActivity.setOverlayImage; the close text calls resetToOperations. Each id is
 * wrapped in a BgColor so the shared quick adapter can bind it.
 */
package com.bz.ziti.diy.fragment

import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bz.ziti.diy.R
import com.bz.ziti.diy.activity.MakeActivity
import com.bz.ziti.diy.entity.BgColor
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrivel.wallpager.base.BaseFragment

/**
 * 滤镜面板：盖在图片上的半透明图，第一个（0）是不加滤镜
 */
class FilterFragment(private val makeActivity: MakeActivity) : BaseFragment() {

    private val adapter = object : BaseQuickAdapter<BgColor, BaseViewHolder>(R.layout.item_make_filter) {
        override fun convert(holder: BaseViewHolder, item: BgColor) {
            holder.setImageResource(R.id.iv_make_filter, item.bgResId)
        }
    }

    override fun getLayoutId() = R.layout.fragment_make_panel

    override fun initViews() {
        requireView().findViewById<TextView>(R.id.tv_make_panel_close).setOnClickListener {
            makeActivity.resetToOperations()
        }

        // Order matters: index 0 is the no-filter entry with id 0, so a tap on the first cell
        // passes 0 to setOverlayImage.
        val filters = arrayListOf(0, R.mipmap.ic_make_filter1, R.mipmap.ic_make_filter2, R.mipmap.ic_make_filter3)
        // Each id, e.g. R.mipmap.ic_make_filter1, becomes a BgColor whose bgResId is read by both
        // convert and the click handler.
        adapter.setNewInstance(filters.map { BgColor().apply { bgResId = it } }.toMutableList())
        adapter.setOnItemClickListener { _, _, position ->
            makeActivity.setOverlayImage(adapter.getItem(position).bgResId)
        }
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rv_make_panel)
        recyclerView.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = adapter
    }
}
