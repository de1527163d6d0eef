/*
 * Turns a list of file paths into pager pages. A path ending in ".mp4" gets a looping VideoView;
 * any other path is loaded into the ImageView by Glide, and its video view is hidden. The pages
 * map holds every page that has been created and not yet destroyed, so setCurrentPosition can walk
 * it, start the video at the new position and pause the rest. Button taps only report the page's
 * path through the listener, which decides what selecting or clearing means.
 */
package com.bz.ziti.diy.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.VideoView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.bz.ziti.diy.R

/**
 * Full-screen pager over image and video paths. Only the current page's video plays; each page's
 * download button selects its path, and its remove-ad button clears it.
 */
class ImagePagerAdapter(private val paths: ArrayList<String>, private var currentPosition: Int) : PagerAdapter() {

    interface PathSelectListener {
        fun onPathSelected(path: String)
        fun onPathCleared(path: String)
    }

    /**
     * Stays null until setListener is called; taps before then do nothing because of the safe
     * calls.
     */
    private var listener: PathSelectListener? = null
    /**
     * Maps each position to its live page. It is filled in instantiateItem and emptied in
     * destroyItem, so playback is only driven on pages still in the container.
     */
    private val pages = HashMap<Int, View>()

    fun setListener(listener: PathSelectListener) {
        this.listener = listener
    }

    /**
     * Example: with pages 1, 2 and 3 alive, moving to position 2 starts page 2's video and pauses
     * those of pages 1 and 3; image pages are skipped.
     */
    fun setCurrentPosition(position: Int) {
        currentPosition = position
        pages.forEach { (index, page) -> playIfCurrent(index, page) }
    }

    /**
     * Rebuilds every page, e.g. after the screen comes back, so the current video plays again.
     */
    fun refresh() = notifyDataSetChanged()

    override fun getCount() = paths.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = LayoutInflater.from(container.context).inflate(R.layout.item_image_pager, container, false)
        val path = paths[position]
        val video = page.findViewById<VideoView>(R.id.video_view)
        if (path.endsWith(".mp4")) {
            video.setVideoPath(path)
            // Looping is set on the MediaPlayer once it is prepared, so the video restarts at its
            // end instead of stopping.
            video.setOnPreparedListener { it.isLooping = true }
        } else {
            video.visibility = View.GONE
            Glide.with(container.context).load(path).into(page.findViewById<ImageView>(R.id.image_view))
        }
        page.findViewById<View>(R.id.qtv_download).setOnClickListener { listener?.onPathSelected(path) }
        page.findViewById<View>(R.id.ivCloseAd).setOnClickListener { listener?.onPathCleared(path) }
        container.addView(page)
        pages[position] = page
        // Playback is decided as soon as the page exists, so a page built at the current position
        // starts without waiting for setCurrentPosition.
        playIfCurrent(position, page)
        return page
    }

    private fun playIfCurrent(position: Int, page: View) {
        val video = page.findViewById<VideoView>(R.id.video_view)
        // Image pages have their video view set to GONE, so this check leaves them untouched.
        if (video.visibility != View.VISIBLE) return
        if (position == currentPosition) video.start() else video.pause()
    }

    override fun destroyItem(container: ViewGroup, position: Int, page: Any) {
        container.removeView(page as View)
        pages.remove(position)
    }

    // POSITION_NONE makes refresh() rebuild every page.
    override fun getItemPosition(page: Any) = POSITION_NONE

    override fun isViewFromObject(view: View, page: Any) = view == page
}
