/*
 * Runs a home screen with two text tabs over a ViewPager of two DynamicFragment pages, plus
 * buttons that open search and Moodsjx2Activity. Tab clicks and page swipes both go through
 * switchTab, which restyles the tabs and moves the pager, so the header and the visible page stay
 * in step whichever one the user touches.
 */
package com.melrivel.wallpager.fragment

import android.graphics.Color
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.bz.ziti.diy.R
import com.melrivel.wallpager.activity.Moodsjx2Activity
import com.melrivel.wallpager.activity.SearchActivity
import com.melrivel.wallpager.adapter.FragmentAdapter
import com.melrivel.wallpager.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_home.*

class HomeFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    // Holds the pager's pages in tab order: setupPager appends them, and index 0 must match type1
    // while index 1 matches type2.
    private var fragments = ArrayList<BaseFragment>()

    override fun initKotlinWidget() {
        // Any index other than 0 styles the second tab, so this assumes there are exactly two
        // tabs.
        fun switchTab(index: Int) {
            if (index == 0) {
                type1.setTextColor(Color.parseColor("#FF131313"))
                type1.textSize = 20f
                type2.setTextColor(Color.parseColor("#FF717171"))
                type2.textSize = 16f
                line1.visibility = View.VISIBLE
                line2.visibility = View.GONE
            } else {
                type2.setTextColor(Color.parseColor("#FF131313"))
                type2.textSize = 20f
                type1.setTextColor(Color.parseColor("#FF717171"))
                type1.textSize = 16f
                line2.visibility = View.VISIBLE
                line1.visibility = View.GONE
            }
            // When called from onPageSelected, the pager is already on this page, so ViewPager
            // reports no new selection and the two callers do not loop.
            pager.setCurrentItem(index, true)
        }

        fun bindClicks() {
            type1.setOnClickListener { switchTab(0) }

            type2.setOnClickListener { switchTab(1) }

            //去搜索界面
            searchbg.setOnClickListener {
                SearchActivity.launch(mActivity)
            }

            qibjp.setOnClickListener {
                Moodsjx2Activity.start(mActivity, 1)
            }

        }

        fun setupPager() {
            fragments.add(DynamicFragment.newInstance("1"))
            fragments.add(DynamicFragment.newInstance("2"))
            // With only two pages, a limit of 3 keeps both pages alive instead of recreating them
            // on swipe.
            pager.offscreenPageLimit = 3
            pager.adapter = FragmentAdapter(childFragmentManager, fragments)
            pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                override fun onPageSelected(position: Int) { switchTab(position) }
            })
        }

        bindClicks()
        setupPager()
    }

}
