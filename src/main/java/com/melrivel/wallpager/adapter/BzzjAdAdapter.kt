/*
 * Fills each plain data row of the ad-mixed list with a wallpaper collection. The row shows the
 * collection's name and count, a cover loaded by Glide, a collect icon chosen by iscollect, and a
 * horizontal nested list of its wallpapers. Tapping a wallpaper opens DetailsActivity at the
 * tapped position.
 */
package com.melrivel.wallpager.adapter

import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bz.ziti.diy.R
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.melrivel.wallpager.activity.DetailsActivity
import com.melrivel.wallpager.base.BaseActivity
import com.melrivel.wallpager.entity.Bizhi
import com.melrivel.wallpager.entity.Bizhizj

class BzzjAdAdapter : BaseAdAdapter<MultiItemEntity, BaseViewHolder>() {
    override fun getAdLayoutId(): Int {
        return R.layout.item_tab2_zj
    }

    override fun bindAdItem(holder: BaseViewHolder, item: MultiItemEntity) {
        if (item is Bizhizj) {
            holder.setText(R.id.tv1,item.name)
            holder.setText(R.id.tvnum,"壁纸数量:"+item.size)
            Glide.with(context).load(item.picpath)
                .into(holder.getView<ImageView>(R.id.iv1))
            val qb=holder.getView<QMUIAlphaImageButton>(R.id.qib_collection)
            // Only iscollect 0 shows the plain icon; any other value shows the selected icon.
            if(item.iscollect==0){
                qb.setImageResource(R.mipmap.ic_collection)
            }else{
                qb.setImageResource(R.mipmap.ic_collection_sel)
            }
            // A new layout manager and nested adapter are created on every bind, so a recycled
            // holder never keeps the previous collection's list.
            val rv=holder.getView<RecyclerView>(R.id.rv)
            val ll=LinearLayoutManager(context)
            ll.orientation=LinearLayoutManager.HORIZONTAL
            rv.layoutManager=ll
            val zjAdapter= ZjitemAdapter()
            rv.adapter=zjAdapter
            zjAdapter.setNewInstance(item.list)
            // Passes the tapped view, the index within this collection and the nested adapter's
            // data cast to ArrayList<Bizhi>. context must be a BaseActivity for the cast to hold.
            zjAdapter.setOnItemClickListener { _, view, position ->
                DetailsActivity.start(context as BaseActivity, view, position, zjAdapter.data as ArrayList<Bizhi>)
            }
        }
    }


}
