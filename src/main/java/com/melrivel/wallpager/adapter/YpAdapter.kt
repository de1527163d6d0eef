/*
 * Writes each String item into the tvcd text of an item_yp row, with no other view binding.
 */
package com.melrivel.wallpager.adapter

import com.bz.ziti.diy.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class YpAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_yp) {

    override fun convert(holder: BaseViewHolder, item: String) {

        holder.setText(R.id.tvcd,item)
    }
}
