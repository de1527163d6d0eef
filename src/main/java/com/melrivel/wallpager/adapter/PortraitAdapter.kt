/*
 * Each item is an image source string that Glide loads into the item's image view, and nothing
 * else is bound.
 */
package com.melrivel.wallpager.adapter

import com.bumptech.glide.Glide
import com.bz.ziti.diy.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PortraitAdapter : BaseQuickAdapter<String,BaseViewHolder>(R.layout.item_portrait) {
    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(context).load(item).into(holder.getView(R.id.qiv2_item))

    }
}
