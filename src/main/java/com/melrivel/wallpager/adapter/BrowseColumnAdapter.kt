/*
 * Binds albums to item_column rows with the name, a count label and the cover that Glide loads
 * from picpath; unlike BrowseAlbumAdapter it shows no collection button.
 */
package com.melrivel.wallpager.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bz.ziti.diy.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrivel.wallpager.entity.Bizhizj

class BrowseColumnAdapter : BaseQuickAdapter<Bizhizj, BaseViewHolder>(R.layout.item_column) {
    override fun convert(holder: BaseViewHolder, item: Bizhizj) {
        holder.setText(R.id.tv1,item.name)
        // The count label for size 12 reads 共12张图.
        holder.setText(R.id.tvnum,"共"+item.size+"张图")
        Glide.with(context).load(item.picpath)
            .into(holder.getView<ImageView>(R.id.iv1))
    }
}
