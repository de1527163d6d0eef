/*
 * Shows the collection screen as five tabs over a swipeable pager. Each label tv1 to tv5 maps by
 * index to one fragment in the pager, and iv1 to iv5 mark the current tab. Taps and swipes both
 * end in selectTab, which repaints the strip and sets the pager page, so the strip and the pager
 * stay in step however the user moves. The tab index and the order in which fragments are added to
 * the list must match.
 */
package com.melrivel.wallpager.activity

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.bz.ziti.diy.R
import com.melrivel.wallpager.ad.AdActivity
import com.melrivel.wallpager.adapter.FragmentAdapter
import com.melrivel.wallpager.base.BaseFragment
import com.melrivel.wallpager.fragment.BzCollectFragment
import com.melrivel.wallpager.fragment.BzzjFragment
import com.melrivel.wallpager.fragment.BzzlFragment
import com.melrivel.wallpager.fragment.DnbzCollectFragment
import kotlinx.android.synthetic.main.activity_collection.*
import org.jetbrains.anko.startActivity

class CollectionActivity : AdActivity() {
    companion object {
        fun start(context: Context?) {
            context?.startActivity<CollectionActivity>()
        }
    }


    /**
     * Nothing is highlighted here at start, so the tab strip's first look comes from the layout
     * until a tap or a page change calls selectTab.
     */
    override fun init() {
        topBar.setTitle("我的收藏")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        showBannerAd(bannerView)
        tv1.setOnClickListener {
            selectTab(0)

        }
        tv2.setOnClickListener {

            selectTab(1)
        }
        tv3.setOnClickListener {

            selectTab(2)
        }
        tv4.setOnClickListener {

            selectTab(3)
        }
        tv5.setOnClickListener {

            selectTab(4)
        }



        // List order fixes the page index: position 0 is the collect fragment built with "2",
        // position 1 the one built with "1", and position 4 the DnbzCollectFragment. This matches
        // tv1 through tv5, so reordering these adds without reordering the labels breaks the
        // mapping.
        val fraList = arrayListOf<BaseFragment>()
        fraList.add(BzCollectFragment.newInstance("2"))

        fraList.add(BzCollectFragment.newInstance("1"))
        fraList.add(BzzjFragment.newInstance())
        fraList.add(BzzlFragment.newInstance())
        fraList.add(DnbzCollectFragment.newInstance("3"))
        qvp_collection.adapter = FragmentAdapter(
            supportFragmentManager,
            fraList
        )
        qvp_collection.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }


            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {


            }

            // Swipes land here, so a swipe to page 3 highlights tv4 and shows iv4, just as tapping
            // tv4 would.
            override fun onPageSelected(position: Int) {
                selectTab(position)
            }

        })


    }

    /**
     * Resets all five labels to grey and hides every indicator first, so only the chosen tab ends
     * up black with its marker. A pos outside 0 to 4 leaves every tab grey but still passes pos to
     * the pager.
     */
    private fun selectTab(pos: Int) {

        tv1.setTextColor(Color.parseColor("#FF717171"))
        tv2.setTextColor(Color.parseColor("#FF717171"))
        tv3.setTextColor(Color.parseColor("#FF717171"))
        tv4.setTextColor(Color.parseColor("#FF717171"))
        tv5.setTextColor(Color.parseColor("#FF717171"))

        iv1.visibility = View.GONE
        iv2.visibility = View.GONE
        iv3.visibility = View.GONE
        iv4.visibility = View.GONE
        iv5.visibility = View.GONE
        if (pos == 0) {
            tv1.setTextColor(Color.parseColor("#000000"))
            iv1.visibility = View.VISIBLE
        } else if (pos == 1) {
            tv2.setTextColor(Color.parseColor("#000000"))
            iv2.visibility = View.VISIBLE

        } else if (pos == 2) {
            tv3.setTextColor(Color.parseColor("#000000"))
            iv3.visibility = View.VISIBLE


        } else if (pos == 3) {
            tv4.setTextColor(Color.parseColor("#000000"))
            iv4.visibility = View.VISIBLE


        } else if (pos == 4) {
            tv5.setTextColor(Color.parseColor("#000000"))
            iv5.visibility = View.VISIBLE


        }
        qvp_collection.currentItem = pos
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_collection
    }
}
