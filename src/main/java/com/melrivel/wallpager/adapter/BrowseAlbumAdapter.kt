/*
 * Binds album entries to item_browse_zj rows: the name, a wallpaper count label, the cover that
 * Glide loads from picpath, and a collection button whose icon depends on iscollect. The adapter
 * only displays the data; clicks on the button are not handled here.
 */
package com.melrivel.wallpager.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bz.ziti.diy.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.melrivel.wallpager.entity.Bizhizj

class BrowseAlbumAdapter : BaseQuickAdapter<Bizhizj, BaseViewHolder>(R.layout.item_browse_zj) {
    override fun convert(holder: BaseViewHolder, item: Bizhizj) {
        holder.setText(R.id.tv1,item.name)
        // The size is concatenated as is, so a size of 8 reads 壁纸数量:8.
        holder.setText(R.id.tvnum,"壁纸数量:"+item.size)
        Glide.with(context).load(item.picpath)
            .into(holder.getView<ImageView>(R.id.iv1))
        val qb=holder.getView<QMUIAlphaImageButton>(R.id.qib_collection)
        // Only iscollect == 0 shows the empty icon, and any other value shows the selected one.
        // Both branches set an image, so recycled rows never keep a stale icon.
        if(item.iscollect==0){
            qb.setImageResource(R.mipmap.ic_collection)
        }else{
            qb.setImageResource(R.mipmap.ic_collection_sel)
        }
    }
}
