/*
 * Binds each Bizhizj in the item_tab3_tj layout. Its size becomes a count label such as "12张" and
 * its name fills the title. Its picpath is loaded into the rounded background image.
 */
package com.melrivel.wallpager.adapter

import com.bumptech.glide.Glide
import com.bz.ziti.diy.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.melrivel.wallpager.entity.Bizhizj

class Tab3tgAdapter : BaseQuickAdapter<Bizhizj, BaseViewHolder>(R.layout.item_tab3_tj) {


    override fun convert(holder: BaseViewHolder, item: Bizhizj) {
        holder.setText(R.id.tvnum,"${item.size}张")
        holder.setText(R.id.tv1,item.name.toString())

        val iv: QMUIRadiusImageView2 = holder.getView(R.id.bg)
        // Glide is bound to the adapter's context, and into() replaces any earlier load on this
        // recycled view with the new picpath.
        Glide.with(context).load(item.picpath)
            .into(iv)
    }
}
