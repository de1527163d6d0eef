/*
 * Binds each wallpaper collection row with its name, wallpaper count, cover and a collect icon,
 * and shows the collection's wallpapers in a nested horizontal list. Tapping a wallpaper in that
 * list opens DetailsActivity with the tapped position and the nested adapter's whole data list.
 */
package com.melrivel.wallpager.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bz.ziti.diy.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.melrivel.wallpager.activity.DetailsActivity
import com.melrivel.wallpager.base.BaseActivity
import com.melrivel.wallpager.entity.Bizhi
import com.melrivel.wallpager.entity.Bizhizj

class BzzjAdapter : BaseQuickAdapter<Bizhizj, BaseViewHolder>(R.layout.item_tab2_zj) {
    override fun convert(holder: BaseViewHolder, item: Bizhizj) {
        holder.setText(R.id.tv1, item.name)
        holder.setText(R.id.tvnum, "壁纸数量:" + item.size)
        Glide.with(context).load(item.picpath).into(holder.getView(R.id.iv1))
        val iscollect = holder.getView<QMUIAlphaImageButton>(R.id.qib_collection)
        // An iscollect of 0 shows the plain icon, and any other value shows the selected icon.
        if (item.iscollect == 0) {
            iscollect.setImageResource(R.mipmap.ic_collection)
        } else {
            iscollect.setImageResource(R.mipmap.ic_collection_sel)
        }
        val rv = holder.getView<RecyclerView>(R.id.rv)
        rv.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // A new nested adapter is made on every bind, so a recycled row drops the previous
        // collection's list and click handler.
        val zjitemAdapter = ZjitemAdapter()
        rv.adapter = zjitemAdapter
        zjitemAdapter.setNewInstance(item.list)
        // The context must be a BaseActivity and the data an ArrayList<Bizhi>, or these casts
        // throw.
        zjitemAdapter.setOnItemClickListener { _, view, position ->
            DetailsActivity.start(context as BaseActivity, view, position, zjitemAdapter.data as ArrayList<Bizhi>)
        }
    }
}
