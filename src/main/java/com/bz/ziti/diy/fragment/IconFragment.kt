/*
 * Tab whose four make entries each open MakeActivity with an Int "type" extra that names the panel
 * to show.
 */
package com.bz.ziti.diy.fragment

import android.view.View
import com.bz.ziti.diy.R
import com.bz.ziti.diy.activity.MakeActivity
import com.melrivel.wallpager.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_icon.*
import org.jetbrains.anko.support.v4.startActivity

/**
 * The 图标 tab: the make entries, each opening MakeActivity on its panel (type 1 background,
 * 2 filter, 3 picture, 4 sticker).
 */
class IconFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_icon

    override fun initViews() {
        // Infix "to" binds more loosely than "+", so the pair is "type" to (index + 1): tv_make1
        // sends 1 and tv_make4 sends 4.
        listOf<View>(tv_make1, tv_make2, tv_make3, tv_make4).forEachIndexed { index, view ->
            view.setOnClickListener { startActivity<MakeActivity>("type" to index + 1) }
        }
    }
}
