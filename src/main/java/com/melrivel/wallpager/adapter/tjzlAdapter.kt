/*
 * Binds each Bizhi in item_tj by loading its smallpicture thumbnail into qiv2_item with Glide, and
 * sets no text.
 */
package com.melrivel.wallpager.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bz.ziti.diy.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrivel.wallpager.entity.Bizhi

class tjzlAdapter : BaseQuickAdapter<Bizhi, BaseViewHolder>(R.layout.item_tj) {

    override fun convert(holder: BaseViewHolder, item: Bizhi) {
        val iv: ImageView = holder.getView(R.id.qiv2_item)
        Glide.with(context).load(item.smallpicture).into(iv)

    }
}
