/*
 * Shows up to five Bizhi thumbnails in item_tab2_iv cells. It caps the reported item count and
 * loads each smallpicture into a rounded image.
 */
package com.melrivel.wallpager.adapter

import com.bumptech.glide.Glide
import com.bz.ziti.diy.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.melrivel.wallpager.entity.Bizhi

class ZjitemAdapter : BaseQuickAdapter<Bizhi, BaseViewHolder>(R.layout.item_tab2_iv) {

    override fun getDefItemCount(): Int {
        // Lists longer than five are cut off for display. Eight items show 5, three items show 3,
        // and an empty list shows 0.
        if(data.size>5)
            return 5

        return data.size
    }
    override fun convert(holder: BaseViewHolder, item: Bizhi) {

        val iv: QMUIRadiusImageView2 = holder.getView(R.id.bg)
        Glide.with(context).load(item.smallpicture).into(iv)

    }
}
