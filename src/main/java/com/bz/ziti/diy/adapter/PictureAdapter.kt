/*
 * Grid adapter for the picture picker that binds each file path to its cell's ImageView through
 * Glide, which loads and decodes the file off the main thread.
 */
package com.bz.ziti.diy.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bz.ziti.diy.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 选图页的格子，每项是一张图片的文件路径
 */
class PictureAdapter(data: ArrayList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_picture, data) {

    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(context).load(item).into(holder.getView<ImageView>(R.id.iv_picture))
    }
}
