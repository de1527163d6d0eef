/*
 * Lists plain tag strings, one item_tag row per string, with no other state.
 */
package com.melrivel.wallpager.adapter

import com.bz.ziti.diy.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class TagDetailsAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_tag) {

    /**
     * Each string is bound unchanged to tvname, and nothing else in the row is set.
     */
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tvname,item)
    }
}
