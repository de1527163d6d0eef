/*
 * Shows each item as an animated GIF, loaded by Glide from the item taken as a resource id.
 */
package com.melrivel.wallpager.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bz.ziti.diy.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class DtAdapter :
    BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_dt) {
    override fun convert(holder: BaseViewHolder, item: Any) {
        // Items must be Int resource ids, and any other type throws ClassCastException here.
        loadImage(holder, item as Int)
    }

    protected fun loadImage(viewHolder: BaseViewHolder, res: Int) {
        Glide.with(context).asGif().load(res).into(viewHolder.getView<ImageView>(R.id.qiv2_item))
    }
}
