/*
 * Binds Bizhi wallpaper cards in a list built on BaseAdAdapter over MultiItemEntity items.
 * getAdLayoutId supplies item_wallpaper1, and bindAdItem fills each card. A card shows a
 * thumbnail, a title and a like count, which is made and stored the first time it is zero.
 */
package com.melrivel.wallpager.adapter

import android.content.ContentValues

import com.bumptech.glide.Glide
import com.bz.ziti.diy.R
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.melrivel.wallpager.entity.Bizhi

import java.util.Random

import org.litepal.LitePal

class HomeAdAdapter : BaseAdAdapter<com.chad.library.adapter.base.entity.MultiItemEntity, BaseViewHolder>() {
    override fun getAdLayoutId(): Int {
        return R.layout.item_wallpaper1
    }


    override fun bindAdItem(holder: BaseViewHolder, item: com.chad.library.adapter.base.entity.MultiItemEntity) {
        val view = holder.getView<QMUIRadiusImageView2>(R.id.qiv2_item)
        // Only Bizhi items are bound, and for any other MultiItemEntity this method sets nothing.
        if (item is Bizhi) {
            Glide.with(context).load(item.smallpicture).into(view)
            holder.setText(R.id.type, item.title)

            // No count stored yet: show a random one and store it
            if (item.like == 0) {
                // The value is 0 to 4999. It is kept on the item and written to the Bizhi row with
                // a matching id, so later binds take the else branch unless the draw was 0.
                val randomValues = Random().nextInt(5000)
                holder.setText(R.id.tvnum, randomValues.toString())
                item.like = randomValues
                val values = ContentValues()
                values.put("like", randomValues)
                LitePal.update(Bizhi::class.java, values, item.id.toLong())
            } else {
                holder.setText(R.id.tvnum, item.like.toString())
            }
        }
    }
}
