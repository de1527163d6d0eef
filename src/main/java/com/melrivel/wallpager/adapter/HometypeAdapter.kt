/*
 * Binds a category tile whose rounded background is loaded by Glide from the picture field, with
 * the category name shown in tv_name.
 */
package com.melrivel.wallpager.adapter

import com.bumptech.glide.Glide
import com.bz.ziti.diy.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.melrivel.wallpager.entity.ClssifyModel

class HometypeAdapter : BaseQuickAdapter<ClssifyModel, BaseViewHolder>(R.layout.item_dynamic_type1) {
    override fun convert(holder: BaseViewHolder, item: ClssifyModel) {
        val view = holder.getView<QMUIRadiusImageView2>(R.id.bg)
        Glide.with(context).load(item.picture).into(view)
        holder.setText(R.id.tv_name,item.name)
    }
}
