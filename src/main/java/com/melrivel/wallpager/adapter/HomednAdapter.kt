/*
 * Binds a wallpaper card in the item_dnwallpaper layout with a thumbnail, a title and a like
 * count. A missing count is replaced by a random number, which is put on the item and persisted
 * through LitePal so it stays fixed afterwards.
 */
package com.melrivel.wallpager.adapter

import android.content.ContentValues
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bz.ziti.diy.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrivel.wallpager.entity.Bizhi

import java.util.Random

import org.litepal.LitePal

class HomednAdapter :
    BaseQuickAdapter<Bizhi, BaseViewHolder>(R.layout.item_dnwallpaper) {
    override fun convert(holder: BaseViewHolder, item: Bizhi) {
        Glide.with(context).load(item.smallpicture).into(holder.getView<ImageView>(R.id.qiv2_item))
        holder.setText(R.id.type, item.title)
        // No count stored yet: show a random one and store it
        if (item.like == 0){
            // The range is 0 to 4999, and drawing 0 keeps like at 0, so the next bind picks again.
            val randomValues = Random().nextInt(5000)
            holder.setText(R.id.tvnum,randomValues.toString())
            item.like = randomValues
            val values = ContentValues()
            values.put("like", randomValues)
            // Writes only the like column, for the Bizhi row whose id is item.id.
            LitePal.update(Bizhi::class.java, values, item.id.toLong())
        }else{
            holder.setText(R.id.tvnum,item.like.toString())
        }

    }
}
