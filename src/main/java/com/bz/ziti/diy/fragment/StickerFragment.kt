/*
 * Six-column grid in MakeActivity of the stickers from StickerModel.load(); cells show the small
 * icon. A tap decodes the sticker's large resource into a bitmap and passes it as a drawable to
 * MakeActivity.addSticker. The close text calls resetToOperations.
 */
package com.bz.ziti.diy.fragment

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bz.ziti.diy.R
import com.bz.ziti.diy.activity.MakeActivity
import com.bz.ziti.diy.entity.StickerModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrivel.wallpager.base.BaseFragment

/**
 * 贴纸面板：点一个贴纸把它的大图加到画布上
 */
class StickerFragment(private val makeActivity: MakeActivity) : BaseFragment() {

    private val adapter = object : BaseQuickAdapter<StickerModel, BaseViewHolder>(R.layout.item_make_picture) {
        override fun convert(holder: BaseViewHolder, item: StickerModel) {
            holder.setImageResource(R.id.iv_make_item, item.icon)
        }
    }

    override fun getLayoutId() = R.layout.fragment_make_panel

    override fun initViews() {
        requireView().findViewById<TextView>(R.id.tv_make_panel_close).setOnClickListener {
            makeActivity.resetToOperations()
        }

        adapter.setNewInstance(StickerModel.load())
        // Decoding runs on every tap, so each added sticker gets its own bitmap instead of sharing
        // one.
        adapter.setOnItemClickListener { _, _, position ->
            val bitmap = BitmapFactory.decodeResource(resources, adapter.getItem(position).iconBig)
            // Passing resources gives the BitmapDrawable the screen density, so the intrinsic size
            // that DrawableSticker draws at follows that density.
            makeActivity.addSticker(BitmapDrawable(resources, bitmap))
        }
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rv_make_panel)
        recyclerView.layoutManager = GridLayoutManager(mContext, 6)
        recyclerView.adapter = adapter
    }
}
