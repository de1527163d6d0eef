/*
 * Binds a collection as a category tile, loading the picpath cover through Glide into bg and
 * putting the collection name into tvname.
 */
package com.melrivel.wallpager.adapter

import com.bumptech.glide.Glide
import com.bz.ziti.diy.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrivel.wallpager.entity.Bizhizj

class Tab2typeAdapter : BaseQuickAdapter<Bizhizj,BaseViewHolder>(R.layout.item_tab2_fl) {
    override fun convert(holder: BaseViewHolder, item: Bizhizj) {
        Glide.with(context).load(item.picpath).into(holder.getView(R.id.bg))
        holder.setText(R.id.tvname,item.name)
    }
}
