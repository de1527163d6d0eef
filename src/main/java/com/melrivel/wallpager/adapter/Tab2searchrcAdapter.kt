/*
 * Lists search entries, binding only each SeacherModel's searchstr into tvname, while searchnum is
 * not shown.
 */
package com.melrivel.wallpager.adapter

import com.bz.ziti.diy.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrivel.wallpager.entity.SeacherModel

class Tab2searchrcAdapter : BaseQuickAdapter<SeacherModel,BaseViewHolder>(R.layout.item_tab2_rc) {
    override fun convert(holder: BaseViewHolder, item: SeacherModel) {
        holder.setText(R.id.tvname,item.searchstr)
    }
}
