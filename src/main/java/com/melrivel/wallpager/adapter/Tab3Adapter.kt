/*
 * Binds each FlModel as a single rounded image loaded by Glide from its pic field, with no text.
 */
package com.melrivel.wallpager.adapter

import com.bumptech.glide.Glide
import com.bz.ziti.diy.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.melrivel.wallpager.entity.FlModel

class Tab3Adapter : BaseQuickAdapter<FlModel,BaseViewHolder>(R.layout.item_tab3_iv) {

    override fun convert(holder: BaseViewHolder, item: FlModel) {
        val view = holder.getView<QMUIRadiusImageView2>(R.id.bg)
        Glide.with(context).load(item.pic).into(view)
    }
}
