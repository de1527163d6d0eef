/*
 * Binds a category tile from a ClssifyModel, setting the background straight from the pic resource
 * id without Glide, and putting the name in tvname.
 */
package com.melrivel.wallpager.adapter

import com.bz.ziti.diy.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrivel.wallpager.entity.ClssifyModel

class Hometype1Adapter : BaseQuickAdapter<ClssifyModel, BaseViewHolder>(R.layout.item_dynamic_type2) {
    override fun convert(holder: BaseViewHolder, item: ClssifyModel) {
        holder.setImageResource(R.id.bg,item.pic)
        holder.setText(R.id.tvname,item.name)
    }
}
