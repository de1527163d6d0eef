/*
 * Runs the search screen, which has a query box, tag lists of past and top searches read from
 * LitePal, and a three-page ViewPager of SearchFragment pages. Submitting a query stores it as a
 * type-2 history row and swaps the tag panel for the results area. It then posts a sticky
 * SearchEvent on EventBus, which is how the query text reaches the pages. Header clicks and page
 * swipes both go through selectTab, which keeps the headers and the pager in step. init wires
 * clicks and tabs, runs an optional launch query, loads the tags, and only then adds the editor
 * listener and the banner ad.
 */
package com.melrivel.wallpager.activity

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.bz.ziti.diy.R
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.melrivel.wallpager.ad.AdActivity
import com.melrivel.wallpager.adapter.FragmentAdapter
import com.melrivel.wallpager.base.BaseFragment
import com.melrivel.wallpager.entity.SeacherModel
import com.melrivel.wallpager.entity.SearchEvent
import com.melrivel.wallpager.fragment.SearchFragment
import com.melrivel.wallpager.loginAndVip.model.AdTypeEnum
import com.sming.mingflowlib.FlowLayout


import kotlinx.android.synthetic.main.activity_search.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.litepal.LitePal

class SearchActivity : AdActivity() {
    /**
     * Filled once by initTabs; list order sets the page positions 0 to 2, matching headers type1
     * to type3.
     */
    private val fragments = ArrayList<BaseFragment>()

    override fun getLayoutId(): Int {
        return R.layout.activity_search
    }

    companion object Launcher {
        fun launch(context: Context?) {
            context?.startActivity<SearchActivity>()
        }

        /**
         * Puts the title under the "Title" extra, which init reads to fill the box and search at
         * once.
         */
        fun launchWithTitle(context: Context?, title: String?) {
            context?.startActivity<SearchActivity>("Title" to title)
        }
    }

    /**
     * Rebuilds both tag layouts from the database; a tap on any tag runs the same path as a typed
     * query.
     */
    private fun loadSearchHistory(){
        // The 20 newest history rows, newest first.
        val records = LitePal.where("type = ? ", "2").order("id desc").limit(20).find(SeacherModel::class.java)
        sc.visibility = View.VISIBLE
        qibdel.visibility = View.VISIBLE
        tvlsjl.visibility = View.VISIBLE
        // With no history rows, the history header, clear button and scroll area are hidden;
        // otherwise they stay visible from the lines above.
        if (records.size == 0 || records.isEmpty()) {
            sc.visibility = View.GONE
            qibdel.visibility = View.GONE
            tvlsjl.visibility = View.GONE
        }
        rv.setAdapter(records, R.layout.item_tab2_rc, object : FlowLayout.ItemView<SeacherModel?>() {
            override fun getCover(t: SeacherModel?, holder: FlowLayout.ViewHolder?, v: View?, position: Int) {
                holder?.setText(R.id.tvname, t?.searchstr)
                holder?.getView(R.id.tvname)?.setOnClickListener { onTagClick(this@SearchActivity, t, it) }
            }

            // Going through search() also moves the tapped text to the newest history position,
            // because search deletes and re-saves it.
            private fun onTagClick(searchActivity: SearchActivity, model: SeacherModel?, it: View?) {
                searchActivity.inputed.setText(model?.searchstr)
                searchActivity.search()
            }
        })

        rv2.removeAllViews()
        // Top searches are type-1 rows; this takes the 20 with the highest searchnum.
        val top = LitePal.where("type = ? ", "1").order("searchnum desc").limit(20).find(SeacherModel::class.java)
        rv2.setAdapter(top, R.layout.item_tab2_rc, object : FlowLayout.ItemView<SeacherModel?>() {
            override fun getCover(t: SeacherModel?, holder: FlowLayout.ViewHolder?, v: View?, position: Int) {
                holder?.setText(R.id.tvname, t?.searchstr)

                holder?.getView(R.id.tvname)?.setOnClickListener { onTagClick(this@SearchActivity, t, it) }
            }

            private fun onTagClick(searchActivity: SearchActivity, model: SeacherModel?, it: View?) {
                searchActivity.inputed.setText(model?.searchstr)
                searchActivity.search()

            }
        })

    }

    /**
     * Null or empty text only shows a tip and changes nothing. Otherwise the old type-2 row with
     * the same text is deleted before the new one is saved, so each query has one history row, and
     * its new, higher id puts it first under "id desc". Example: history [dog, cat] and searching
     * "cat" gives [cat, dog].
     */
    private fun search() {
        if (inputed.text.isNullOrEmpty()) {
            showTip(tv_search, "请输入搜索内容")
        } else {
            LitePal.deleteAll(SeacherModel::class.java, "type = ? and searchstr =?", "2", inputed.text.toString())
            SeacherModel(inputed.text.toString()).apply {
                type = 2
            }.save()
            // Show results and hide the tag panel.
            seachcontent.visibility = View.VISIBLE
            seachtype.visibility = View.GONE
            // A sticky post keeps the latest event, so pages that subscribe after this call still
            // get the query.
            EventBus.getDefault().postSticky(SearchEvent(inputed.text.toString()))
        }
    }

    /**
     * Resets all three headers to grey with underlines hidden, then highlights the given position;
     * any value outside 0 to 2 leaves all grey. The header click's currentItem change fires
     * onPageSelected, which calls this again with the same position and only reapplies the same
     * styling.
     */
    private fun selectTab(position: Int) {
        qvp_dynamic.currentItem = position
        type1.setTextColor(Color.parseColor("#A6A6A6"))
        type2.setTextColor(Color.parseColor("#A6A6A6"))
        type3.setTextColor(Color.parseColor("#A6A6A6"))
        line1.visibility = View.GONE
        line2.visibility = View.GONE
        line3.visibility = View.GONE
        when (position) {
            0 -> {
                type1.setTextColor(Color.parseColor("#FF131313"))
                line1.visibility = View.VISIBLE
            }
            1 -> {
                type2.setTextColor(Color.parseColor("#FF131313"))
                line2.visibility = View.VISIBLE
            }
            2 -> {
                type3.setTextColor(Color.parseColor("#FF131313"))
                line3.visibility = View.VISIBLE
            }
        }
    }

    private fun bindClicks() {
        tv_search.setOnClickListener { search() }
        qibback.setOnClickListener { finish() }
        type1.setOnClickListener { selectTab(0) }
        type2.setOnClickListener { selectTab(1) }
        type3.setOnClickListener { selectTab(2) }

        // Deletes only type-2 history rows, so top searches stay; the reload then hides the empty
        // history section.
        qibdel.setOnClickListener { LitePal.deleteAll(SeacherModel::class.java, "type = ?", "2");loadSearchHistory() }
    }

    private fun initTabs() {
        fragments.add(SearchFragment.newInstance("1"))
        fragments.add(SearchFragment.newInstance("2"))
        fragments.add(SearchFragment.newInstance("3"))
        // A limit equal to the page count keeps all three pages alive while swiping.
        qvp_dynamic.offscreenPageLimit = fragments.size
        qvp_dynamic.adapter = FragmentAdapter(supportFragmentManager, fragments)
        qvp_dynamic.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                ) {

            }

            override fun onPageSelected(position: Int) {
                selectTab(position)
            }
        })
        // Styles page 0 up front, since no page-selected callback fires for the starting page.
        selectTab(0)
    }

    override fun init() {
        bindClicks()
        initTabs()
        // Both this save and the one inside search() delete first, so one history row results.
        // search() runs before loadSearchHistory, so the list already shows the query.
        if (intent.hasExtra("Title")) {
            inputed.setText(intent.getStringExtra("Title"))
            LitePal.deleteAll(SeacherModel::class.java, "type = ? and searchstr =?", "2", inputed.text.toString())
            SeacherModel(inputed.text.toString()).apply {
                type = 2
            }.save()
            search()
        }

        loadSearchHistory()

        inputed.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {    //判断是否是“SEARCH”键
                search()
                QMUIKeyboardHelper.hideKeyboard(inputed)
                // Both branches return false, so the action is not marked as handled; the keyboard
                // is hidden explicitly instead.
                return@OnEditorActionListener false
            }
            false
        })
        showAd(bannerView, AdTypeEnum.AD_TYPE_BANNER2)
    }

}
