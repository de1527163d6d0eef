/*
 * Shows a two-column grid of Bizhi rows read from the local LitePal database for one category,
 * subcategory and parent id, with a horizontal row of type chips above it. init reads the
 * arguments and calls initListViews, which builds the adapters and calls loadTypes; that fills the
 * chips and starts a refresh. The refresh listener resets pageIndex, lets countItems pick
 * randomOffset, and loads a page that appendPage merges into allItems and into the adapter along
 * with any pending feed ads. Every query path shares pageIndex, selectedType, randomOffset,
 * pageItems, feedAds and allItems, and EventBus handlers later replace edited items or strip ads
 * for VIP users.
 */
package com.melrivel.wallpager.fragment

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bz.ziti.diy.R
import com.melrivel.wallpager.App
import com.melrivel.wallpager.activity.BzflActivity
import com.melrivel.wallpager.activity.ChargeActivity
import com.melrivel.wallpager.activity.ColumnActivity
import com.melrivel.wallpager.activity.DetailsActivity
import com.melrivel.wallpager.activity.DetailsDynamicActivity
import com.melrivel.wallpager.activity.MoodsjxActivity
import com.melrivel.wallpager.ad.ScreenUtil
import com.melrivel.wallpager.ad.AdFragment
import com.melrivel.wallpager.adapter.HomeAdAdapter
import com.melrivel.wallpager.adapter.Hometype1Adapter
import com.melrivel.wallpager.adapter.HometypeAdapter
import com.melrivel.wallpager.base.BaseActivity
import com.melrivel.wallpager.entity.Bizhi
import com.melrivel.wallpager.entity.ClssifyModel
import com.melrivel.wallpager.entity.FeedAdModel
import com.melrivel.wallpager.entity.RefreshEvent
import com.melrivel.wallpager.loginAndVip.model.AdListListener
import com.melrivel.wallpager.loginAndVip.model.UserEvent
import com.melrivel.wallpager.user.UserManager
import com.melrivel.wallpager.util.LocalDataManager
import com.melrivel.wallpager.util.WallpaperUtils
import com.tendcloud.tenddata.TalkingDataSDK
import java.util.Random
import kotlinx.android.synthetic.main.fragment_dynamic_item.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.litepal.LitePal

/**
 * Relies on its base classes for mContext, mActivity, loadAdList, registerEventBus and the
 * init/getLayoutId hooks overridden at the bottom.
 */
class DynamicItemFragment : AdFragment() {

    private lateinit var typeAdapter: HometypeAdapter
    private lateinit var typeAdapter1: Hometype1Adapter
    private lateinit var homeAdapter: HomeAdAdapter
    /**
     * Zero means the first page: refresh and chip clicks reset it, and load-more increments it.
     */
    private var pageIndex: Int = 0
    private var selectedType: ClssifyModel? = null
    /**
     * Row offset added to every non-collection page query, so a refresh can start somewhere other
     * than the first row; load-more never changes it.
     */
    private var randomOffset: Int = 0
    private var category: String = "太空人"
    private var parentId: String = "1"
    private var subcategoryName = "1"
    /**
     * The most recently fetched page, which appendPage consumes.
     */
    private var pageItems: List<Bizhi> = mutableListOf()
    /**
     * Ads waiting to be mixed into the next appended page; cleared once appendPage has passed them
     * on.
     */
    private var feedAds: MutableList<FeedAdModel> = mutableListOf()
    /**
     * Ad-free list of every loaded row, handed to the detail screens; its indices differ from
     * adapter positions once ads are mixed in.
     */
    private val allItems = ArrayList<Bizhi>()
    /**
     * Limits loadAds to the first onResume.
     */
    private var firstResume = true

    private fun loadAds() {
        // For a 360dp-wide screen: (360 - 28) / 2 = 166dp wide, and 166 * 300 / 173 ≈ 287.9dp
        // high.
        val imageWidth = ((ScreenUtil.getScreenWidthDp(mContext) - 28) / 2).toFloat()
        val imageHeight = imageWidth * 300 / 173
        loadAdList(102, imageWidth, imageHeight, object : AdListListener {
            override fun onResult(
                code: Int,
                ttAds: MutableList<TTNativeExpressAd>?,
                nativeAds: MutableList<FeedAdModel>?
            ) {
                // An empty or missing ad result leaves the grid and feedAds untouched.
                if (nativeAds == null || nativeAds.isEmpty()) return
                feedAds = nativeAds
                // Appends the current pageItems again, now with the new ads, with animation on.
                appendPage(true)
            }
        })
    }

    private fun loadTypes() {
        val types: List<ClssifyModel>?
        if (TextUtils.equals("1", category) && TextUtils.equals(
                "动漫",
                subcategoryName
            )
        ) {
            // This case shows the fixed shortcut chips and clears selectedType, so page loads use
            // the query without a tag filter.
            recycler_dynamic_type.adapter = typeAdapter1
            typeAdapter1.setNewInstance(WallpaperUtils.getClassifyModels())
            selectedType = null

        } else {
            // Only rows whose dynamic and parentid match and whose lljl is 0, ordered by type.
            types = LitePal.order("type asc")
                .where(" dynamic =? and parentid =? and lljl =0", category, parentId)
                .find(ClssifyModel::class.java)
            typeAdapter.setNewInstance(types)
            // An empty result keeps the current selection
            if (types?.size != 0) {
                selectedType = types?.get(0)
            }
        }

        // Starts the refresh that the listener set in initListViews answers by counting rows and
        // loading page 0.
        refreshLayout.autoRefresh()
    }

    /**
     * Loads page pageIndex for the non-DIY build and hands it to appendPage, choosing the
     * collection query, the tag query for a selected chip, or the plain subcategory query.
     */
    private fun loadBizhiPage() {
        if (TextUtils.equals("收藏", subcategoryName)) {
            // Collection pages ignore selectedType and randomOffset.
            pageItems = LitePal.where("dynamic = ? and iscollection = 1 and lljl = 0", category)
                .limit(App.defaultPageSize)
                .offset(pageIndex * App.defaultPageSize)
                .find(Bizhi::class.java)
            appendPage(false)
            homeAdapter.setEmptyView(R.layout.empty_collect)
        } else {
            if (selectedType != null) {
                // The tag filter is a substring match, "%name%". If App.defaultPageSize were 20,
                // randomOffset 7 and pageIndex 2, the query would skip 7 + 40 = 47 rows.
                pageItems = LitePal.where(
                    "dynamic = ? and type2= ? and tags like ?",
                    category,
                    subcategoryName,
                    "%" + selectedType?.name + "%"
                )
                    .limit(App.defaultPageSize)
                    .offset(randomOffset + pageIndex * App.defaultPageSize)
                    .find(Bizhi::class.java)
                appendPage(false)
            } else if (!TextUtils.equals("-1", parentId)) {
                pageItems = LitePal.where(
                    "dynamic = ? and type2= ? and lljl = 0",
                    category,
                    subcategoryName
                )
                    .limit(App.defaultPageSize)
                    .offset(randomOffset + pageIndex * App.defaultPageSize)
                    .find(Bizhi::class.java)
                appendPage(false)
            }
        }
        // Both indicators are finished on every path, whichever gesture started the load.
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }


    /**
     * Same three cases as loadBizhiPage, used for the DIY build; each query also requires
     * llmodel_id to be null.
     */
    private fun loadBizhiPageByModel() {
        if (TextUtils.equals("收藏", subcategoryName)) {
            pageItems =
                LitePal.where("dynamic = ? and iscollection = 1 and lljl = 0 and llmodel_id is null", category)
                    .limit(App.defaultPageSize)
                    .offset(pageIndex * App.defaultPageSize)
                    .find(Bizhi::class.java)
            appendPage(false)
            homeAdapter.setEmptyView(R.layout.empty_collect)
        } else {
            if (selectedType != null) {
                pageItems = LitePal.where(
                    "dynamic = ? and type2= ? and tags like ? and llmodel_id is null",
                    category,
                    subcategoryName,
                    "%" + selectedType?.name + "%"
                )
                    .limit(App.defaultPageSize)
                    .offset(randomOffset + pageIndex * App.defaultPageSize)
                    .find(Bizhi::class.java)
                Log.d(
                    "testX",
                    "--------------------model?.name  :" + selectedType?.name + "    limit:" + randomOffset
                )

                appendPage(false)
            } else if (!TextUtils.equals("-1", parentId)) {
                pageItems = LitePal.where(
                    "dynamic = ? and type2= ? and lljl = 0 and llmodel_id is null",
                    category,
                    subcategoryName
                )
                    .limit(App.defaultPageSize)
                    .offset(randomOffset + pageIndex * App.defaultPageSize)
                    .find(Bizhi::class.java)
                appendPage(false)
            }
        }
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }


    /**
     * Merges pageItems into allItems and the adapter; init turns on the insert animation and is
     * true only when called from the ad callback.
     */
    private fun appendPage(init: Boolean) {
        if (pageItems.isEmpty()) {
            // A first page that finds nothing empties the grid; an empty load-more page changes nothing.
            if (pageIndex == 0) {
                allItems.clear()
                homeAdapter.setList(null)
            }
            return
        }
        // A fresh first page replaces everything loaded before it.
        if (pageIndex == 0) {
            allItems.clear()
        }
        allItems.addAll(pageItems)
        // animationCount is the number of rows before this page, for example 40 on page 2 if the
        // page size were 20.
        homeAdapter.addAllWithAd(
            pageItems,
            feedAds,
            animationCount = pageIndex * App.defaultPageSize,
            animation = init
        )
        // Ads are passed on once, so later pages arrive without them until loadAds supplies more.
        if (feedAds.isNotEmpty()) feedAds.clear()
    }

    /**
     * Counts rows with the same filters as the active loader, choosing the llmodel_id variant for
     * the DIY build. It sets randomOffset as a side effect: 40 or more rows give an offset from 0
     * to 29, fewer give 0. Callers invoke it before loading page 0.
     */
    private fun countItems(): Int {
        var count = 0
        if (App.getInstance().isDiyVersion()) {
            if (selectedType != null) {
                count = LitePal.where(
                    "dynamic = ? and type2= ? and tags like ? and llmodel_id is null",
                    category,
                    subcategoryName,
                    "%" + selectedType?.name + "%"
                )
                    .count(Bizhi::class.java)
                Log.d(
                    "testX",
                    "--------------------model?.name  :" + selectedType?.name + "   total:" + count
                )

            } else if (!TextUtils.equals("-1", parentId)) {
                count = LitePal.where(
                    "dynamic = ? and type2= ? and lljl = 0 and llmodel_id is null",
                    category,
                    subcategoryName
                )
                    .count(Bizhi::class.java)
            }
        } else {

            if (selectedType != null) {
                count = LitePal.where(
                    "dynamic = ? and type2= ? and tags like ?",
                    category,
                    subcategoryName,
                    "%" + selectedType?.name + "%"
                )
                    .count(Bizhi::class.java)
            } else if (!TextUtils.equals("-1", parentId)) {
                count = LitePal.where(
                    "dynamic = ? and type2= ? and lljl = 0",
                    category,
                    subcategoryName
                )
                    .count(Bizhi::class.java)
            }
        }
        // With enough rows, pages start at a random offset
        randomOffset = if (count >= 40) Random().nextInt(30) else 0
        return count
    }

    private fun initListViews() {
        // Registering here lets the subscribers below receive events for the whole life of the
        // list.
        registerEventBus()
        typeAdapter = HometypeAdapter()
        typeAdapter1 = Hometype1Adapter()

        recycler_dynamic_type.layoutManager =
            LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        // Same condition as in loadTypes, so the chip row starts with the adapter that loadTypes
        // will fill.
        if (TextUtils.equals("动漫", subcategoryName) && TextUtils.equals("1", category)) {
            recycler_dynamic_type.adapter = typeAdapter1
        } else {
            recycler_dynamic_type.adapter = typeAdapter
        }

        homeAdapter = HomeAdAdapter()
        // Detail screens receive allItems, so the clicked row is located by id there instead of by
        // adapter position, which counts ads.
        homeAdapter.setOnItemClickListener { adapter, view, position ->
            val item = homeAdapter.getItem(position)
            if (item is Bizhi) {
                if (TextUtils.equals("1", category)) {
                    val xhsApi = "A00001"
                    val wgApi = "A00002"
                    // The analytics event code depends on VIP status; category "1" uses its own
                    // pair of codes.
                    val api = if (UserManager.getInstance().isVip()) xhsApi else wgApi
                    TalkingDataSDK.onEvent(mContext, api, null, null)
                    DetailsDynamicActivity.startWithType(mActivity, allItems, findItemIndex(item), category, subcategoryName)
                } else {
                    val xhsApi = "A00003"
                    val wgApi = "A00004"
                    val api = if (UserManager.getInstance().isVip()) xhsApi else wgApi
                    TalkingDataSDK.onEvent(mContext, api, null, null)
                    DetailsActivity.startWithType(
                        mActivity as BaseActivity,
                        view,
                        findItemIndex(item),
                        allItems,
                        category,
                        subcategoryName
                    )
                }
            }
        }
        // Long presses are consumed and do nothing.
        homeAdapter.setOnItemLongClickListener { adapter, view, position -> true }
        // Picking a chip restarts paging: countItems sets randomOffset before page 0 is loaded,
        // the grid jumps to the top, and the chip is saved to history.
        typeAdapter.setOnItemClickListener { adapter, view, position ->
            pageIndex = 0
            selectedType = typeAdapter.getItem(position)
            countItems()
            if (App.getInstance().isDiyVersion()) {
                loadBizhiPageByModel()
            } else {
                loadBizhiPage()
            }
            recycler_dynamic.scrollToPosition(0)
            LocalDataManager.saveClassifyHistory(typeAdapter.getItem(position))
        }

        // Only positions 0 to 4 open a screen; other positions do nothing.
        typeAdapter1.setOnItemClickListener { adapter, view, position ->
            when (position) {
                0 -> BzflActivity.start(mActivity, "手机壁纸", "2")
                1 -> BzflActivity.start(mActivity, "电脑壁纸", "3")
                2 -> ChargeActivity.start(mActivity)
                3 -> MoodsjxActivity.start(mActivity)
                4 -> ColumnActivity.start(mActivity)
            }
        }

        recycler_dynamic.layoutManager = GridLayoutManager(mContext, 2)
        recycler_dynamic.adapter = homeAdapter
        loadTypes()

        // Pull-to-refresh, also fired by autoRefresh in loadTypes.
        refreshLayout.setOnRefreshListener {
            pageIndex = 0
            countItems()
            if (App.getInstance().isDiyVersion()) {
                loadBizhiPageByModel()
            } else {
                loadBizhiPage()
            }
        }
        // Load-more keeps randomOffset, so successive pages continue from the same starting row.
        refreshLayout.setOnLoadMoreListener {
            pageIndex++
            if (App.getInstance().isDiyVersion()) {
                loadBizhiPageByModel()
            } else {
                loadBizhiPage()
            }
        }
    }


    /**
     * Replaces one edited item on the main thread, but only when the event's name and type match
     * this fragment's subcategory and category.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refresh(event: RefreshEvent) {
        val name: String = event.manme
        val type: String = event.mtype
        val bizhi = event.model
        val index = findAdapterIndex(bizhi, name, type)
        val abstractItem = homeAdapter.data.getOrNull(index)
        // getOrNull keeps an index of -1 from throwing.
        if (index != -1 && abstractItem is Bizhi) {
            if (TextUtils.equals(name, subcategoryName) && TextUtils.equals(type, category)) {
                // event.pos indexes allItems, while index indexes the adapter data, which may also
                // hold ads.
                allItems.removeAt(event.pos)
                allItems.add(event.pos, event.model)
                homeAdapter.setData(index, event.model)
            }
        }
    }

    /**
     * Returns the adapter position of the row with bizhi's id, or -1. A name or type that does not
     * match this fragment makes it return -1 whatever the data holds.
     */
    private fun findAdapterIndex(bizhi: Bizhi, name: String, type: String): Int {
        homeAdapter.data.forEachIndexed { index, abstractItem ->
            if (abstractItem is Bizhi) {
                if (TextUtils.equals(name, subcategoryName) && TextUtils.equals(type, category)) {
                    if (abstractItem.id == bizhi.id) return index
                }
            }
        }
        return -1
    }

    /**
     * Position of the row with bizhi's id in allItems, or -1 when absent.
     */
    private fun findItemIndex(bizhi: Bizhi): Int {
        allItems.forEachIndexed { index, item ->
            if (item is Bizhi) {
                if (item.id == bizhi.id) return index
            }
        }
        return -1
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEventMessage(event: UserEvent) {
        // When the user is a VIP and ads are waiting or already shown, the ads are dropped and the
        // adapter is reset to the ad-free allItems.
        if (UserManager.getInstance().isVip() && (feedAds.isNotEmpty() || homeAdapter.data.any { it is FeedAdModel }) && allItems.isNotEmpty()) {
            feedAds.clear()
            homeAdapter.setList(allItems)
        }
    }


    /**
     * Missing arguments keep the field defaults; newInstance writes these same keys.
     */
    override fun init() {

        category = arguments?.getString("Type") ?: category
        subcategoryName = arguments?.getString("Name") ?: subcategoryName
        parentId = arguments?.getString("Id") ?: parentId
        initListViews()
    }

    override fun onResume() {
        super.onResume()
        // Ads are requested once per fragment instance, not on every return to the screen.
        if (firstResume) {
            loadAds()
            firstResume = false
            Log.d("testX", "-------------DynamicItemFragment onResume: i am come here ------------------")

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_dynamic_item
    }

    companion object {

        /**
         * Stores type, name and id under the keys that init reads back.
         */
        fun newInstance(type: String, name: String, id: String): DynamicItemFragment {
            val fragment = DynamicItemFragment()
            val args = Bundle()
            args.putString("Type", type)
            args.putString("Id", id)
            args.putString("Name", name)
            fragment.arguments = args
            return fragment
        }
    }
}
