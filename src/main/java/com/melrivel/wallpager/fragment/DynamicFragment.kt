/*
 * Builds a tab strip of categories and a pager of DynamicItemFragment pages for one dynamic type.
 * A background thread loads top-level ClssifyModel rows ordered by type, puts a 收藏 entry first,
 * and creates one page per entry. The UI thread then fills the tab adapter and the pager from
 * these lists in the same order, so tab index and page index match. Tab clicks move the pager and
 * page changes move the tab selection, keeping the two in step, and both start at index 1.
 */
package com.melrivel.wallpager.fragment

import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.viewpager.widget.ViewPager
import com.bz.ziti.diy.R
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.widget.QMUIViewPager
import com.melrivel.wallpager.adapter.BaseCheckPositionAdapter
import com.melrivel.wallpager.adapter.FragmentAdapter
import com.melrivel.wallpager.base.BaseFragment
import com.melrivel.wallpager.entity.ClssifyModel
import org.jetbrains.anko.textColor
import org.litepal.LitePal

class DynamicFragment : BaseFragment() {
    private var type = "1"
    /**
     * Public lateinit that is set only in setupViews, so it must not be read before initData runs.
     */
    lateinit var madapter: DynamicTypeAdapter

    override fun initData() {
        type = arguments?.getString("Type") ?: type
        setupViews()
    }

    private fun setupViews() {
        madapter = DynamicTypeAdapter()
        // The pager moves only when selectPosition returns true, and it jumps without a smooth
        // scroll.
        madapter.setOnItemClickListener { _, _, position ->
            if (madapter.selectPosition(position))
                requireView().findViewById<QMUIViewPager>(R.id.qvp_dynamic).setCurrentItem(position, false)
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_dynamic_type).apply {
            layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            adapter = madapter
        }
        loadData()
    }

    private fun loadData() {
        Thread(Runnable {
            // Runs on a plain thread; type must parse as an Int for the entry added next,
            // otherwise toInt throws on that thread.
            val list = LitePal.where(" dynamic =? and parentid is null and lljl =0", type).order("type asc").find(ClssifyModel::class.java)
            list.add(0, ClssifyModel(type.toInt(), "收藏", -1))
            val fragments = ArrayList<BaseFragment>()
            for (c in list) {
                // Each page gets the type plus its entry's name and id as text, in list order,
                // matching the tab positions.
                fragments.add(DynamicItemFragment.newInstance(type, c.name, c.id.toString()))
            }
            // A fragment left before the query finished has no activity or view: nothing to show.
            activity?.runOnUiThread {
                madapter.setNewInstance(list)
                (view ?: return@runOnUiThread).findViewById<QMUIViewPager>(R.id.qvp_dynamic).apply {
                    // Keeps three pages on each side of the current one alive.
                    offscreenPageLimit = 3
                    adapter = FragmentAdapter(childFragmentManager, fragments)
                    addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                        }

                        // Page 1 scrolls the strip to 0 so the 收藏 tab stays in view beside the
                        // first category; every other page scrolls to its own index.
                        override fun onPageSelected(position: Int) {
                            madapter.selectPosition(position)
                            if (position == 1)
                                requireView().findViewById<RecyclerView>(R.id.recycler_dynamic_type).scrollToPosition(0)
                            else
                                requireView().findViewById<RecyclerView>(R.id.recycler_dynamic_type).scrollToPosition(position)
                        }

                        override fun onPageScrollStateChanged(state: Int) {
                        }

                    })
                    // Opens on the first category, matching the adapter's initial selectedPosition
                    // of 1, so 收藏 is not the starting page.
                    setCurrentItem(1)
                }
            }

        }).start()
    }

    override fun getLayoutId(): Int = R.layout.fragment_dynamic

    companion object DynamicFactory {
        fun newInstance(type: String): DynamicFragment {
            val fragment = DynamicFragment()
            val bundle = Bundle()
            bundle.putString("Type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    class DynamicTypeAdapter : BaseCheckPositionAdapter<ClssifyModel, BaseViewHolder>(R.layout.item_dynamic_type) {
        init {
            // 默认选择第二个（索引为1），因为第一个是"收藏"
            selectedPosition = 1
        }

        override fun convert(holder: BaseViewHolder, item: ClssifyModel) {
            val textView = holder.getView<TextView>(R.id.tv_item)
            textView.text = item.name

            // getItemPosition finds the item's index in the data. The selected tab gets bold text
            // and a visible iv_item, and the others get plain text with iv_item hidden.
            if (selectedPosition == getItemPosition(item)) {
                textView.textColor = Color.parseColor("#131313")
                textView.paint.setFakeBoldText(true)
                holder.setVisible(R.id.iv_item, true)
            } else {
                textView.textColor = Color.parseColor("#717171")
                textView.paint.setFakeBoldText(false)
                holder.setVisible(R.id.iv_item, false)
            }
        }
    }
}
