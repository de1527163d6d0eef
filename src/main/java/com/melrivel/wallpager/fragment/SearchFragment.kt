/*
 * Shows wallpapers from the local LitePal store in a two-column grid, one page of
 * App.defaultPageSize at a time. The query matches rows whose dynamic column equals the category
 * and whose tags contain the current keyword. When isDiyVersion is set, a variant query also drops
 * rows that have an llmodel_id. SearchEvents, sticky or not, set the keyword, reset to page 0 and
 * reload, while pull-to-refresh and load-more run the same query. Tapping an item opens a details
 * screen and arms pendingRefresh, so the next RefreshEvent replaces that item in place.
 */
package com.melrivel.wallpager.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import com.bz.ziti.diy.R
import com.melrivel.wallpager.App
import com.melrivel.wallpager.activity.DetailsActivity
import com.melrivel.wallpager.activity.DetailsDynamicActivity
import com.melrivel.wallpager.ad.AdFragment
import com.melrivel.wallpager.adapter.HomeAdapter
import com.melrivel.wallpager.base.BaseActivity
import com.melrivel.wallpager.entity.Bizhi
import com.melrivel.wallpager.entity.RefreshEvent
import com.melrivel.wallpager.entity.SearchEvent
import kotlinx.android.synthetic.main.fragment_search.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.litepal.LitePal

class SearchFragment : AdFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_search
    }

    /**
     * The category travels under "Type" and is read back in initKotlinWidget.
     */
    companion object {
        /**
         * The category goes into the arguments, so it survives recreation of the fragment; a
         * fragment built without newInstance keeps the default category.
         */
        fun newInstance(type: String): SearchFragment {
            val f = SearchFragment()
            val b = Bundle()
            b.putString("Type", type)
            f.arguments = b
            return f
        }
    }

    /**
     * An empty keyword turns the LIKE pattern into %%, which matches every row with non-null tags.
     */
    private var keyword: String = ""
    /**
     * Bound to the dynamic column; the value "1" also sends taps to the dynamic details screen.
     */
    private var category: String = "太空人"
    /**
     * Zero-based. With a page size of 20, page 2 queries offset 40, rows 40 to 59.
     */
    private var page = 0

    private lateinit var mAdapter: HomeAdapter
    /**
     * Set when an item opens details and cleared by the next RefreshEvent.
     */
    private var pendingRefresh = false
    /**
     * Stays false until setupList has created mAdapter, so earlier loads return without touching
     * it.
     */
    private var isReady = false

    /**
     * Full-size image that the adapter shows while its list is empty, for example after
     * setList(null) on an empty first page.
     */
    private fun createEmptyView(): View {
        val img = ImageView(mContext)
        img.setImageResource(R.mipmap.empty_search)
        img.scaleType = ImageView.ScaleType.CENTER_INSIDE
        img.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return img
    }

    private fun setupList() {
        mAdapter = HomeAdapter()
        mAdapter.setEmptyView(createEmptyView())
        mAdapter.setOnItemClickListener { adapter, view, position ->
            if (mAdapter.getItem(position) is Bizhi) {
                // Category "1" opens DetailsDynamicActivity and any other category opens
                // DetailsActivity; both receive the whole current list, the tapped index, the
                // category and the searchstr tag.
                if (TextUtils.equals("1", category)) {
                    DetailsDynamicActivity.startWithType(mActivity, mAdapter.data as ArrayList<Bizhi>, position, category, "searchstr")
                } else {
                    DetailsActivity.startWithType(mActivity as BaseActivity, view, position, mAdapter.data as ArrayList<Bizhi>, category, "searchstr")
                }
                // Marks this list as the one that opened details, so only its next RefreshEvent is
                // applied.
                pendingRefresh = true
            }
        }
        rv.layoutManager = GridLayoutManager(mContext, 2)
        rv.adapter = mAdapter
        // Pull-to-refresh resets to page 0. Load-more increments page before querying.
        refreshLayout.setOnRefreshListener { page = 0; if (App.getInstance().isDiyVersion) loadNonModelWallpapers() else loadWallpapers() }
        refreshLayout.setOnLoadMoreListener { page++; if (App.getInstance().isDiyVersion) loadNonModelWallpapers() else loadWallpapers() }
    }

    private fun loadWallpapers() {
        if (!isReady) return
        // The dynamic placeholder takes the category and the keyword is wrapped as %keyword%, so
        // any tag containing it matches. With a page size of 20, page 1 runs with limit 20 and
        // offset 20.
        var lists = LitePal
                .where(
                        "dynamic = ?  and tags like ? ",
                        category,
                        "%$keyword%"
                )
                .limit(App.defaultPageSize)
                .offset(page * App.defaultPageSize)
                .find(Bizhi::class.java)

        // Page 0 starts the list over, and an empty first page is passed as null. Later pages go
        // through addData.
        if (page == 0) {
            if (lists.isEmpty()) {
                mAdapter.setList(null)
            } else {
                mAdapter.setList(lists)
            }
        } else {
            // Appends the next page; an empty page adds nothing, and load-more is still finished
            // below.
            mAdapter.addData(lists)
        }
        // Both finish calls run whichever gesture started the load, so its spinner stops either
        // way.
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    private fun loadNonModelWallpapers() {
        if (!isReady) return
        // Same query as loadWallpapers with llmodel_id is null added, which keeps only rows that
        // have no linked model.
        var lists = LitePal
                .where(
                        "dynamic = ?  and tags like ? and llmodel_id is null",
                        category,
                        "%$keyword%"
                )
                .limit(App.defaultPageSize)
                .offset(page * App.defaultPageSize)
                .find(Bizhi::class.java)
        // Same rule as loadWallpapers: page 0 replaces the list and later pages append.
        if (page == 0) {
            if (lists.isEmpty()) {
                mAdapter.setList(null)
            } else {
                mAdapter.setList(lists)
            }
        } else {
            mAdapter.addData(lists)
        }
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refresh(event: RefreshEvent) {
        if (pendingRefresh) {
            val pos = event.pos
            val model = event.model
            // Swaps the item at pos for the event's model, so the grid shows changes made in
            // details without a reload.
            mAdapter.setData(pos, model)
        }
        // Cleared on every event, so at most one update follows each opening of details.
        pendingRefresh = false
    }

    override fun initKotlinWidget() {
        // A missing Type argument keeps the default category.
        arguments?.getString("Type")?.let { category = it }
        // Registered directly rather than through BaseFragment.registerEventBus, so eventBusWanted
        // stays false. Because this runs on every onViewCreated, it registers again after
        // onDestroyView has unregistered the fragment.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // A sticky SearchEvent handled before this point only stores keyword and page, because
        // isReady is still false. The load below then uses that keyword.
        setupList()
        // Set only after setupList, so every load from here on reaches mAdapter.
        isReady = true
        if (App.getInstance().isDiyVersion) loadNonModelWallpapers() else loadWallpapers()
    }

    /**
     * Being sticky, this handler also receives the last SearchEvent posted with postSticky before
     * the fragment registered.
     */
    @Throws(InterruptedException::class)
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: SearchEvent) {
        // Both SearchEvent handlers reset page so results restart from the first page for the new
        // keyword.
        keyword = event.searchstr
        page = 0
        if (App.getInstance().isDiyVersion) loadNonModelWallpapers() else loadWallpapers()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun search(event: SearchEvent) {
        keyword = event.searchstr
        page = 0
        if (App.getInstance().isDiyVersion) loadNonModelWallpapers() else loadWallpapers()
    }

}
