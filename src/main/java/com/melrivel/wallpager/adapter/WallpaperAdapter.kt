/*
 * Binds each Bizhi to an item_wallpaper1 cell. Glide loads the smallpicture thumbnail into the
 * image, and the title and like count fill the two texts.
 */
package com.melrivel.wallpager.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bz.ziti.diy.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrivel.wallpager.entity.Bizhi

class WallpaperAdapter : BaseQuickAdapter<Bizhi, BaseViewHolder>(R.layout.item_wallpaper1) {


    override fun convert(holder: BaseViewHolder, item: Bizhi) {
        val iv: ImageView = holder.getView(R.id.qiv2_item)
        Glide.with(context).load(item.smallpicture).into(iv)
        holder.setText(R.id.type,item.title)
        // The like value is converted to text, because a numeric argument to setText would be
        // taken as a resource id.
        holder.setText(R.id.tvnum,item.like.toString())


    }
}
