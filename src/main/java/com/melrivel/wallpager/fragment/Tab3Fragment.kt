/*
 * Builds a second album tab: a vertical list of type "2" albums under a header that holds an
 * eight-column category grid, search and "more" links, and three shortcut buttons. Categories come
 * from FlModel.getlist(). Albums come from a LitePal query that runs on the calling thread, and
 * refreshAdapter rebuilds the list with adList merged in. Ads are requested once, on the first
 * onResume, and when they arrive the list is rebuilt around its current rows. If ads are loaded
 * and a UserEvent arrives for a VIP user, adList is cleared and the albums are reloaded.
 */
package com.melrivel.wallpager.fragment

import android.annotation.SuppressLint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bz.ziti.diy.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.melrivel.wallpager.activity.BdActivity
import com.melrivel.wallpager.activity.FlActivity
import com.melrivel.wallpager.activity.MoodsActivity
import com.melrivel.wallpager.activity.Moodsjx2Activity
import com.melrivel.wallpager.activity.SearchActivity
import com.melrivel.wallpager.activity.ZjListActivity
import com.melrivel.wallpager.ad.AdConfigHelper
import com.melrivel.wallpager.ad.AdFragment
import com.melrivel.wallpager.adapter.Tab3Adapter
import com.melrivel.wallpager.adapter.Tab3tgAdAdapter
import com.melrivel.wallpager.base.BaseActivity
import com.melrivel.wallpager.entity.Bizhizj
import com.melrivel.wallpager.entity.FeedAdModel
import com.melrivel.wallpager.entity.FlModel
import com.melrivel.wallpager.loginAndVip.model.AdListListener
import com.melrivel.wallpager.loginAndVip.model.UserEvent
import com.melrivel.wallpager.user.UserManager
import com.melrivel.wallpager.util.LocalDataManager
import kotlinx.android.synthetic.main.fragment_tab3.*
import kotlinx.android.synthetic.main.tab3_head.view.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.litepal.LitePal

class Tab3Fragment : AdFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_tab3
    private val categoryAdapter = Tab3Adapter()
    /**
     * tgAdAdapter holds the album rows plus any ads refreshAdapter merges in, below the header
     * built in initRecyclerViews.
     */
    val tgAdAdapter = Tab3tgAdAdapter()

    @SuppressLint("ResourceType")
    private fun initRecyclerViews() {


        categoryAdapter.setOnItemClickListener { adapter, view, position -> onCategoryItemClick(adapter, view, position) }
        rv3.layoutManager = LinearLayoutManager(hostActivity)
        rv3.adapter = tgAdAdapter
        tgAdAdapter.setOnItemClickListener { adapter, view, position -> onBizhiItemClick(adapter, view, position) }

        val  headView = LayoutInflater.from(hostActivity).inflate(R.layout.tab3_head, null)
        tgAdAdapter.addHeaderView(headView)

        // Each category takes one cell, so eight categories fill a row before the grid wraps.
        headView.rv2.layoutManager = GridLayoutManager(hostActivity, 8)
        headView.rv2.adapter = categoryAdapter


        // The categories are set once from FlModel.getlist(), not read from the database.
        categoryAdapter.setNewInstance(FlModel.getlist())

        // Unlike the threaded load in the other tab, this query runs right here, on the thread
        // that calls initViews.
        loadData()
        headView.morezj.setOnClickListener { openMoodsPage(it) }
        headView.more.setOnClickListener { openSearchPage(it) }
        headView.searchbg.setOnClickListener{ openSearchBar(it) }
        // qib2 and qib3 both open BdActivity, passing 1 and 2; qib1 opens Moodsjx2Activity with 2.
        headView.qib2.setOnClickListener{ openBdPageType1(it) }
        headView.qib1.setOnClickListener{ openMoodsjx2Page(it) }
        headView.qib3.setOnClickListener{ openBdPageType2(it) }
    }

    private fun openMoodsPage(view: View) {
        MoodsActivity.start(hostActivity)
    }

    private fun openSearchBar(it: View?) {
        SearchActivity.launch(hostActivity)
    }

    private fun openBdPageType1(it: View) {
        BdActivity.start(hostActivity, 1)
    }

    private fun openBdPageType2(it: View) {
        BdActivity.start(hostActivity, 2)
    }

    private fun openMoodsjx2Page(it: View) {
        Moodsjx2Activity.start(hostActivity, 2)

    }

    private fun openSearchPage(view: View?) {
        SearchActivity.launch(hostActivity)
    }

    private fun onCategoryItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // FlActivity receives only the tapped category's name.
        FlActivity.start(hostActivity, categoryAdapter.getItem(position).name)

    }

    private fun onBizhiItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Rows that aren't Bizhizj are skipped. Only the name and picture path are passed, and the
        // album is saved to history after the page starts.
        val item = tgAdAdapter.getItem(position)
        if (item is Bizhizj) {
            ZjListActivity.start(
                hostActivity as BaseActivity,
                view,
                item.name,item.picpath
            )
            LocalDataManager.saveBizhizjHistory(item)
        }
    }


    override fun initViews() {
        initRecyclerViews()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEventMessage(event: UserEvent) {
        // A reload happens only for a VIP user who already has ads shown; loadData then rebuilds
        // the list with the emptied adList.
        if (UserManager.getInstance().isVip()) {
            if (!adList.isEmpty()) {
                adList.clear()
                loadData()
            }
        }

    }

    private var firstResume = true
    override fun onResume() {
        super.onResume()
        // firstResume limits ad loading to one request per fragment instance; later resumes leave
        // the list untouched.
        if (firstResume) {
            loadAds()
            firstResume = false
            Log.d("testX", "------------- Tab3Fragment onResume: i am come here ------------------")
        }
    }

    private fun loadAds() {
        loadAdList(
           107,
            AdConfigHelper.getAdWidth(adKey),
            0F,
            object : AdListListener {
                // The adList parameter shadows the field, so only setAdList changes the fragment's
                // own list.
                override fun onResult(
                    state: Int,
                    adList: MutableList<TTNativeExpressAd>?,
                    adModelList: MutableList<FeedAdModel>?
                ) {
                    // 没有返回广告时不处理
                    if (adModelList == null || adModelList.isEmpty()) return

                    // 更新 adList
                    setAdList(adModelList)

                    // 用当前数据重新插入广告
                    var data = tgAdAdapter.data as ArrayList<MultiItemEntity>
                    // The adapter's current rows are passed back in, so the new ads are merged
                    // around the albums already shown, with animation.
                    updateAdapter(data, true)
                }
            }
        )
    }

    // 广告列表更新后刷新适配器
    private fun updateAdapter(data: ArrayList<MultiItemEntity>, animate: Boolean) {
        refreshAdapter(data, animate)
    }


    private fun refreshAdapter(data: List<MultiItemEntity>, animate: Boolean) {
        tgAdAdapter.addAllWithAd(data, adList, animation = animate)
    }

    // 保存返回的广告列表
    private fun setAdList(data: MutableList<FeedAdModel>) {
        // The listener's list object itself is kept, so clearing it in doEventMessage empties that
        // same list.
        adList = data
    }


    /**
     * adList starts empty, so albums loaded before any ads arrive are shown with none merged in.
     */
    private var adList: MutableList<FeedAdModel> = ArrayList()


    /**
     * Reads up to 30 type "2" albums with lljl = 0, with no ordering clause, and rebuilds the list
     * without animation. If nothing matches, the list is rebuilt from no album rows.
     */
    private fun loadData() {
        var list = LitePal.where("type = ? and lljl = 0", "2").limit(30)
            .find(Bizhizj::class.java)
        refreshAdapter(list, false)
    }

}
