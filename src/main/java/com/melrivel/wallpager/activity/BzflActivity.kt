/*
 * Shows a category screen: a horizontal tab list of names from WallpaperUtils.getsjbz() sits above
 * a ViewPager that holds one fragment per name, and the "Type" extra decides which fragment class
 * fills the pages. Tapping a tab highlights it and jumps the pager to that index without
 * animation. Swiping the pager highlights the matching tab and scrolls the list to it, so tab
 * index and page index must always mean the same category. Callers open it through start(), which
 * passes the title and type extras.
 */
package com.melrivel.wallpager.activity

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.viewpager.widget.ViewPager
import com.bz.ziti.diy.R
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrivel.wallpager.ad.AdActivity
import com.melrivel.wallpager.adapter.BaseCheckPositionAdapter
import com.melrivel.wallpager.adapter.FragmentAdapter
import com.melrivel.wallpager.base.BaseFragment
import com.melrivel.wallpager.fragment.BzFragment
import com.melrivel.wallpager.fragment.DnbzFragment
import com.melrivel.wallpager.util.WallpaperUtils
import kotlinx.android.synthetic.main.activity_fl1.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

class BzflActivity : AdActivity() {
    companion object {
        fun start(context: Context?, title: String, type: String) {
            context ?: return
            // Both values travel as string extras and are read back in init() under the same keys.
            context.startActivity<BzflActivity>("Title" to title, "Type" to type)
        }
    }

    private var title = ""
    var type = ""
        private set

    override fun getLayoutId(): Int = R.layout.activity_fl1

    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        // Wrapping in a string template turns a missing extra into the text "null" rather than an
        // empty string; for type that means the else branch below.
        title = "${intent.getStringExtra("Title")}"
        type = "${intent.getStringExtra("Type")}"

        topBar.setTitle(title)

        val typeAdapter = FlTypeAdapter().apply {
            setOnItemClickListener { _, _, position ->
                if (selectPosition(position)) {
                    // The pager moves only when selectPosition returns true; the jump skips the
                    // slide animation.
                    qvp_dynamic.setCurrentItem(position, false)
                }
            }
        }
        recycler_dynamic_type.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        (recycler_dynamic_type.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_dynamic_type.adapter = typeAdapter
        // Tabs and pages come from separate getsjbz() calls, so the pairing by index holds only
        // while that call returns the same items in the same order each time.
        typeAdapter.setList(WallpaperUtils.getsjbz())
        val list = arrayListOf<BaseFragment>()

        // Only a type equal to "2" builds BzFragment pages; every other value, including "null",
        // builds DnbzFragment pages.
        if(TextUtils.equals("2", type)) {
            for (item in WallpaperUtils.getsjbz()) {
                list.add(BzFragment.newInstance(type, item))
            }
        }else {
            for (item in WallpaperUtils.getsjbz()) {
                list.add(DnbzFragment.newInstance(type, item))
            }
        }

        // A limit equal to the page count keeps every fragment alive once created, so switching
        // tabs does not rebuild them.
        qvp_dynamic.offscreenPageLimit = list.size
        qvp_dynamic.adapter = FragmentAdapter(supportFragmentManager, list)
        qvp_dynamic.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                typeAdapter.selectPosition(position)
                recycler_dynamic_type.scrollToPosition(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    private class FlTypeAdapter : BaseCheckPositionAdapter<String, BaseViewHolder>(R.layout.item_fltype) {
        init {
            // Starts with the first tab highlighted to match the pager, which opens on page 0.
            selectedPosition = 0
        }

        override fun convert(holder: BaseViewHolder, item: String) {
            val view = holder.getView<TextView>(R.id.tv_item)
            view.text = item
            // getItemPosition looks the item up in the data list, so if two tabs share a name only
            // the first of them can ever match the selection.
            if (selectedPosition == getItemPosition(item)) {
                view.textColor = Color.parseColor("#ffffff")
                view.setBackgroundResource(R.mipmap.fltype_sel)
            } else {
                view.textColor = Color.parseColor("#717171")
                view.setBackgroundResource(R.mipmap.fltype_nor)
            }
        }
    }
}
