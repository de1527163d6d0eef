/*
 * Shows String items in item_tga2, one text each. It reports a fixed item count of 2, whatever the
 * data list holds.
 */
package com.melrivel.wallpager.adapter

import com.bz.ziti.diy.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class Tabg2Adapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_tga2) {


    /**
     * The count stays 2 even when the list has fewer or more entries.
     */
    override fun getDefItemCount(): Int {
        return 2
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_item,item)

    }
}
