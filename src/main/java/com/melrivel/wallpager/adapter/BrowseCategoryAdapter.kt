/*
 * Binds category models to item_tab2_fl rows, loading picture into the bg image with Glide and
 * writing name into tvname.
 */
package com.melrivel.wallpager.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bz.ziti.diy.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrivel.wallpager.entity.ClssifyModel

class BrowseCategoryAdapter : BaseQuickAdapter<ClssifyModel, BaseViewHolder>(R.layout.item_tab2_fl) {
    override fun convert(holder: BaseViewHolder, item: ClssifyModel) {
        // Both the picture and the name are set on every bind, so a recycled holder shows nothing
        // from its previous item.
        Glide.with(context).load(item.picture)
            .into(holder.getView<ImageView>(R.id.bg))
        holder.setText(R.id.tvname, item.name)
    }
}
