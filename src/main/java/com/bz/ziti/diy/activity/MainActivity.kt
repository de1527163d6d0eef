/*
 * Builds the home screen from a bottom tab bar of four icon tabs, a pager of four fragments and a
 * banner ad in the bottom container. init sets up the tabs first, then the pager.
 * setupWithViewPager then ties tab selection to pager position by index, so the tab order in
 * setupTabs must match the fragment list order in setupPager.
 */
package com.bz.ziti.diy.activity

import android.graphics.Color
import androidx.core.content.ContextCompat
import com.bz.ziti.diy.R
import com.melrivel.wallpager.ad.AdActivity
import com.melrivel.wallpager.adapter.FragmentAdapter
import com.melrivel.wallpager.base.BaseFragment
import com.melrivel.wallpager.fragment.DynamicFragment
import com.bz.ziti.diy.fragment.IconFragment
import com.bz.ziti.diy.fragment.StaticFragment
import com.melrivel.wallpager.loginAndVip.ui.MineFragment
import com.qmuiteam.qmui.widget.tab.QMUITab
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AdActivity() {
    override fun getLayoutId(): Int = R.layout.activity_main

    override fun init() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        setupTabs()
        setupPager()
        showBannerAd(fl_main_bottom)
    }

    // All four tabs share one builder. Each call overwrites the drawables and text before
    // building, so the common settings from setupTabs stay and only the per-tab fields change.
    private fun createTab(builder: QMUITabBuilder, normalRes: Int, selectedRes: Int, title: String): QMUITab {
        builder.setNormalDrawable(ContextCompat.getDrawable(this, normalRes))
        builder.setSelectedDrawable(ContextCompat.getDrawable(this, selectedRes))
        builder.setText(title)
        return builder.build(this)
    }

    private fun setupTabs() {
        // Swiping is off, so pages change only through the tab bar.
        pager.setSwipeable(false)

        // The same 10 sp pixel size is used for normal and selected text, so a label keeps its
        // size when selected.
        val textSize = QMUIDisplayHelper.sp2px(this, 10)
        val bd = qmuitsTab.tabBuilder().apply {
            setSelectedIconScale(1f)
            //  未选中与选中的TAB颜色
            setColor(Color.parseColor("#929399"), Color.parseColor("#2C5CCB"))
            setTextSize(textSize, textSize)
            setDynamicChangeIconColor(false)
            skinChangeWithTintColor(false)
        }
        qmuitsTab.addTab(createTab(bd, R.mipmap.tab1_nor, R.mipmap.tab1_sel, "静态"))
        qmuitsTab.addTab(createTab(bd, R.mipmap.tab2_nor, R.mipmap.tab2_sel, "图标"))
        qmuitsTab.addTab(createTab(bd, R.mipmap.tab3_nor, R.mipmap.tab3_sel, "动态"))
        qmuitsTab.addTab(createTab(bd, R.mipmap.tab4_nor, R.mipmap.tab4_sel, "我的"))
        // Refreshes the tab bar once, after all four tabs have been added.
        qmuitsTab.notifyDataChanged()
    }

    private fun setupPager() {
        val fragments = arrayListOf<BaseFragment>(StaticFragment(),
                IconFragment(),
                DynamicFragment(),
                MineFragment())
        pager.apply {
            adapter = FragmentAdapter(supportFragmentManager, fragments)
            // The offscreen limit equals the fragment count (four), so every page stays alive and
            // switching tabs does not rebuild them.
            offscreenPageLimit = fragments.size
        }
        // Links the tabs added in setupTabs to the pager, whose adapter must already be set at
        // this point.
        qmuitsTab.setupWithViewPager(pager, false)
    }
}
