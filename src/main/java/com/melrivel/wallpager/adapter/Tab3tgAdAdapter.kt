/*
 * Binds collection cards for a list built on BaseAdAdapter over MultiItemEntity items.
 * getAdLayoutId supplies item_tab3_tj as the layout, and bindAdItem fills each card.
 */
package com.melrivel.wallpager.adapter

import com.bumptech.glide.Glide
import com.bz.ziti.diy.R
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.melrivel.wallpager.entity.Bizhizj

class Tab3tgAdAdapter : BaseAdAdapter<com.chad.library.adapter.base.entity.MultiItemEntity, BaseViewHolder>() {

    override fun getAdLayoutId(): Int {
        return R.layout.item_tab3_tj
    }

    override fun bindAdItem(holder: BaseViewHolder, item: com.chad.library.adapter.base.entity.MultiItemEntity) {
        // Only Bizhizj items are bound. Each such card gets the fixed label 合集, the collection
        // name and its picpath cover, while other item types leave the view untouched.
        if (item is Bizhizj) {
            holder.setText(R.id.tvnum, "合集")
            holder.setText(R.id.tv1, item.name.toString())
            val view = holder.getView<QMUIRadiusImageView2>(R.id.bg)
            Glide.with(context).load(item.picpath).into(view)

        }
    }
}
