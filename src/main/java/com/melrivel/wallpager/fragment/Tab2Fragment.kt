/*
 * Builds the album tab: a vertical album list whose header holds a horizontal album strip, a
 * two-row keyword grid and links to more albums, more keywords and search. Album and keyword rows
 * are read from LitePal on a background thread and reach the adapters through UiUpdateRunnable.
 * The main list is rebuilt by refreshAdapter, which merges the fragment's current adList into it.
 * Ads are requested once, on the first onResume, and when they arrive the list is rebuilt around
 * its existing rows. If ads are loaded and a UserEvent arrives for a VIP user, adList is emptied
 * and the rows are reloaded.
 */
package com.melrivel.wallpager.fragment

import android.annotation.SuppressLint
import android.content.ContentValues
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bz.ziti.diy.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.melrivel.wallpager.activity.MorersActivity
import com.melrivel.wallpager.activity.MorezjActivity
import com.melrivel.wallpager.activity.SearchActivity
import com.melrivel.wallpager.activity.ZjList2Activity
import com.melrivel.wallpager.activity.ZjListActivity
import com.melrivel.wallpager.ad.AdConfigHelper
import com.melrivel.wallpager.ad.AdFragment
import com.melrivel.wallpager.adapter.BzzjAdAdapter
import com.melrivel.wallpager.adapter.Tab2searchrcAdapter
import com.melrivel.wallpager.adapter.Tab2typeAdapter
import com.melrivel.wallpager.base.BaseActivity
import com.melrivel.wallpager.entity.Bizhizj
import com.melrivel.wallpager.entity.FeedAdModel
import com.melrivel.wallpager.entity.SeacherModel
import com.melrivel.wallpager.loginAndVip.model.AdListListener
import com.melrivel.wallpager.loginAndVip.model.UserEvent
import com.melrivel.wallpager.user.UserManager
import com.melrivel.wallpager.util.LocalDataManager
import kotlinx.android.synthetic.main.fragment_tab2.*
import kotlinx.android.synthetic.main.tab2_head1.view.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.litepal.LitePal
import kotlin.concurrent.thread

class Tab2Fragment : AdFragment() {
    /**
     * madapter and searchAdapter are public because UiUpdateRunnable replaces their lists from
     * outside the fragment.
     */
    val madapter = Tab2typeAdapter()
    val searchAdapter = Tab2searchrcAdapter()
    val bzzjAdapter = BzzjAdAdapter()
    /**
     * These are the ads refreshAdapter merges into the main list; setAdList replaces the list as a
     * whole and doEventMessage empties it.
     */
    private var adList: MutableList<FeedAdModel> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.fragment_tab2
    }

    @SuppressLint("ResourceType")
    private fun initRecyclerView() {
        rv3.layoutManager = LinearLayoutManager(hostActivity)
        (rv3.getItemAnimator() as SimpleItemAnimator).supportsChangeAnimations = false
        rv3.adapter = bzzjAdapter
        bzzjAdapter.setOnItemClickListener { adapter, view, position -> onTypeItemClick(adapter, view, position) }
        // Only taps on qib_collection inside a row go to onCollectClick; taps elsewhere in the row
        // go to onTypeItemClick.
        bzzjAdapter.addChildClickViewIds(R.id.qib_collection)
        bzzjAdapter.setOnItemChildClickListener { adapter, view, position -> onCollectClick(adapter, view, position) }
        // The header is inflated with no parent and added to bzzjAdapter, so the strip, keyword
        // grid and links scroll away with the album list.
        val headView = LayoutInflater.from(hostActivity).inflate(R.layout.tab2_head1, null)
        bzzjAdapter.addHeaderView(headView)
        headView.rv1.layoutManager = LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false)
        headView.rv1.adapter = madapter
        madapter.setOnItemClickListener { adapter, view, position -> onTopItemClick(adapter, view, position) }

        // The keywords form two rows that scroll sideways, so the 12 loaded keywords come out at
        // about six per row.
        headView.rv2.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL)
        headView.rv2.adapter = searchAdapter
        searchAdapter.setOnItemClickListener { adapter, view, position -> onSearchItemClick(adapter, view, position) }
        // loadData is called only after all three adapters are attached, because UiUpdateRunnable
        // writes into them when the queries return.
        loadData()
        headView.morezj.setOnClickListener { openMorezjPage(it) }
        headView.more.setOnClickListener { openMorersPage(it) }
        headView.searchbg.setOnClickListener{ openSearchPage(it) }
    }

    private fun openMorersPage(view: View?) {

        MorersActivity.start(hostActivity)
    }

    private fun openSearchPage(view: View?) {
        SearchActivity.launch(hostActivity)
    }

    private fun onTypeItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Rows that aren't Bizhizj are ignored. For an album, its id goes over as a Long along
        // with its collect flag, and the album is saved to history after the page starts.
        val item = bzzjAdapter.getItem(position)
        if (item is Bizhizj) {
            ZjList2Activity.start(
                hostActivity as BaseActivity,
                view,
                item.name,
                item.picpath,
                item.iscollect,
                item.id.toLong()
            )
            LocalDataManager.saveBizhizjHistory(item)

        }
    }

    private fun onCollectClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

        val item = bzzjAdapter.getItem(position)
        // 在这里更新收藏状态...
        if (item is Bizhizj) {

            // Only 0 counts as not collected: 0 becomes 1, and 1, or any other number, becomes 0.
            if (item.iscollect == 0) {
                item.iscollect = 1
            } else {
                item.iscollect = 0
            }

            // Only the iscollect column of the row whose id matches the item is written, which
            // keeps the stored flag the same as the one in memory.
            val values = ContentValues()
            values.put("iscollect", item.iscollect)
            LitePal.update(Bizhizj::class.java, values, item.id.toLong())
            Log.i("8989", "initrv: $position")
            // 列表带一个头部，所以位置要加一
            bzzjAdapter.notifyItemChanged(position + 1)
        }


    }

    /**
     * Items are read straight as Bizhizj because this strip is filled only with album rows, from
     * UiUpdateRunnable.
     */
    private fun onTopItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        ZjListActivity.start(
            hostActivity as BaseActivity,
            view,
            madapter.getItem(position).name,
            madapter.getItem(position).picpath
        )
        LocalDataManager.saveBizhizjHistory(madapter.getItem(position))
    }

    private fun onSearchItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The text of the tapped keyword becomes the title of the search page.
        var name = searchAdapter.getItem(position).searchstr;
        SearchActivity.launchWithTitle(hostActivity, name)
    }

    private fun openMorezjPage(view: View?) {

        MorezjActivity.start(hostActivity)
    }


    override fun initViews() {

        initRecyclerView()


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEventMessage(event: UserEvent) {
        // A reload happens only for a VIP user who already has ads shown. loadData then rebuilds
        // the list through refreshAdapter with the emptied adList.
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
        // the list as it is.
        if (firstResume) {
            loadAds()
            firstResume = false
            Log.d("testX", "-------------Tab2Fragment onResume: i am come here ------------------")
        }
    }

    private fun loadAds() {
        loadAdList(
            101,
            AdConfigHelper.getAdWidth(adKey),
            0F,
            object : AdListListener {
                // The adList parameter shadows the field of the same name, so only setAdList
                // changes the fragment's own list.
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
                    var data = bzzjAdapter.data as ArrayList<MultiItemEntity>
                    // The adapter's own current rows are passed back in, so the new ads are merged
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


    /**
     * refreshAdapter is internal so UiUpdateRunnable can call it. It reads adList when called, so
     * rows loaded before any ads arrive are shown with no ads merged in.
     */
    internal fun refreshAdapter(data: List<MultiItemEntity>, animate: Boolean) {
        bzzjAdapter.addAllWithAd(data, adList, animation = animate)
    }

    // 保存返回的广告列表
    private fun setAdList(data: MutableList<FeedAdModel>) {
        // The listener's list object itself is kept, so a later clear in doEventMessage empties
        // that same list.
        adList = data
    }

    /**
     * Three queries run off the main thread: the 10 largest type "1" albums with lljl = 0 for the
     * strip, the 12 newest type "1" keywords, and 30 such albums in the same order after skipping
     * the strip's 10 for the main list.
     */
    private fun loadData() {
        // Each call starts a new plain thread. The results reach the adapters only through
        // runOnUiThread, because adapters must be changed on the main thread.
        thread {
            var data = LitePal.where("type = ? and lljl = 0", "1").limit(10).order("size desc")
                .find(Bizhizj::class.java)

            var searchWords = LitePal.where("type = ? ", "1").order("id desc").limit(12)
                .find(SeacherModel::class.java)
            var listAlbum =
                LitePal.where("type = ? and lljl = 0", "1").limit(30).offset(10).order("size desc")
                    .find(Bizhizj::class.java)
            // A fragment detached before the queries finish has no activity: nothing to show.
            activity?.runOnUiThread(
                UiUpdateRunnable(
                    this@Tab2Fragment,
                    data,
                    searchWords,
                    listAlbum
                )
            )
        }
    }
}
