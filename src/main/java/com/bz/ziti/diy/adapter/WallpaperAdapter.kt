/*
 * Binds one wallpaper string per cell in one of two modes, chosen at bind time by whether a
 * listener has been set. Without a listener the string is a file path shown as a preview; with one
 * it is an assets-relative path, and three buttons report it back. setItemSize overrides the image
 * size of every cell.
 */
package com.bz.ziti.diy.adapter

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bz.ziti.diy.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Wallpaper grid. Built with a layout id it shows image paths (an ".mp4" as its "_small.gif"
 * sibling) and the caller handles taps; built with data it shows asset wallpapers, each with
 * preview, look and download buttons for the listener.
 */
class WallpaperAdapter(layoutResId: Int, data: ArrayList<String>?) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {

    /**
     * Path mode: starts with no data, which is filled later through setList or setData.
     */
    constructor(layoutResId: Int) : this(layoutResId, null)
    /**
     * Asset mode uses the fixed list layout, which holds the preview, look and download buttons
     * that convert wires.
     */
    constructor(data: ArrayList<String>) : this(R.layout.item_wallpaper_list, data)

    interface WallpaperItemListener {
        fun onPreview(item: String)
        fun onLook(item: String)
        fun onDownload(item: String)
    }

    private var listener: WallpaperItemListener? = null
    private var itemWidth = 0
    private var itemHeight = 0

    fun setListener(listener: WallpaperItemListener) {
        this.listener = listener
    }

    fun setItemSize(width: Int, height: Int) {
        itemWidth = width
        itemHeight = height
    }

    fun setData(list: ArrayList<String>) = setList(list)

    override fun convert(holder: BaseViewHolder, item: String) {
        val image = holder.getView<ImageView>(R.id.qiv2_item)
        // 0 keeps the layout's own size.
        if (itemWidth > 0) image.layoutParams = image.layoutParams.apply { width = itemWidth; height = itemHeight }
        // Copied into a local so the null check smart-casts, and each click lambda keeps the
        // listener seen at bind time.
        val listener = listener
        if (listener == null) {
            holder.setGone(R.id.ivz, true)
            // Example: "dir/a.mp4" becomes "dir/a_small.gif", so a video shows as a small animated
            // preview; other paths load unchanged.
            Glide.with(context).load(item.replace(".mp4", "_small.gif")).centerCrop().into(image)
            return
        }
        Glide.with(context).load("file:///android_asset/$item").centerCrop().into(image)
        holder.getView<View>(R.id.tv_preview).setOnClickListener { listener.onPreview(item) }
        holder.getView<View>(R.id.tv_look).setOnClickListener { listener.onLook(item) }
        holder.getView<View>(R.id.tv_download).setOnClickListener { listener.onDownload(item) }
    }
}
