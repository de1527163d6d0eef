/*
 * Shows a ranked list of search entries, with a 1-based rank before the search text and its count
 * followed by "K次".
 */
package com.melrivel.wallpager.adapter

import com.bz.ziti.diy.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrivel.wallpager.entity.SeacherModel

class Tab2searchrsAdapter : BaseQuickAdapter<SeacherModel,BaseViewHolder>(R.layout.item_rs) {
    override fun convert(holder: BaseViewHolder, item: SeacherModel) {
        // Ranks start at 1: entry 0 with searchnum 12 reads "1、…" and "12K次".
        holder.setText(R.id.tv1,(getItemPosition(item) + 1).toString()+ "、" +item.searchstr)
        holder.setText(R.id.tv2,item.searchnum.toString() + "K次")
    }
}
