/*
 * Binds a column row with its name, a "共N张图" count and a cover, and turns the column's tags string
 * into a horizontal list of tag items through Tabg2Adapter. Tapping a tag launches SearchActivity
 * with that tag's text as the title.
 */
package com.melrivel.wallpager.adapter

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bz.ziti.diy.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrivel.wallpager.activity.SearchActivity
import com.melrivel.wallpager.base.BaseActivity
import com.melrivel.wallpager.entity.Bizhizj

import java.util.Arrays

class ColumnAdapter : BaseQuickAdapter<Bizhizj, BaseViewHolder>(R.layout.item_column) {
    override fun convert(holder: BaseViewHolder, item: Bizhizj) {
        holder.setText(R.id.tv1, item.name)
        holder.setText(R.id.tvnum, "共" + item.size + "张图")
        Glide.with(context).load(item.picpath).into(holder.getView(R.id.iv1))
        val rv = holder.getView<RecyclerView>(R.id.rv)
        rv.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        val tabAdapter = Tabg2Adapter()
        rv.adapter = tabAdapter
        // Tags may be separated by spaces or commas; the empty pieces between two separators are dropped
        val tag = item.tags.replace(" ", ",").split(",").filter { it.isNotEmpty() }.toTypedArray()
        // Example: "风景 城市,,夜" becomes "风景,城市,,夜", then [风景, 城市, "", 夜], then [风景, 城市, 夜]. A blank
        // tags string gives an empty list.
        tabAdapter.setNewInstance(Arrays.asList(*tag))
        tabAdapter.setOnItemClickListener { adapter, view, position -> onTagClick(tabAdapter,adapter, view, position) }
    }

    /**
     * Only the position is used, and the tag text comes from the Tabg2Adapter passed in. The
     * context must be a BaseActivity for the cast to succeed.
     */
    private fun onTagClick(tab0Adapter :Tabg2Adapter,adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        SearchActivity.launchWithTitle(context as BaseActivity, tab0Adapter.getItem(position))
    }
}
