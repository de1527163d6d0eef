/*
 * Shows a swipeable pager of wallpapers handed in by the caller and turns each page's buttons into
 * save, set, live-wallpaper and share actions. Each action handler stores the chosen Bizhi in
 * currentBizhi and a code in pendingAction. It then either calls onAdClosed directly or opens the
 * VIP page. onAdClosed reads that code and asks requestStoragePermission for a local file path,
 * which may mean downloading the full picture first. Like, collection and ad-watch changes are
 * written to LitePal and posted as RefreshEvent over EventBus. A wallpaper-change receiver is
 * registered in init and unregistered in onDestroy.
 */
package com.melrivel.wallpager.activity

import android.Manifest
import android.app.ActivityOptions
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import cc.shinichi.wallpaperlib.SetWallpaper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bz.ziti.diy.R
import com.zendarel.media.picker.utils.MediaUtils
import com.zendarel.media.picker.utils.permission.PermissionRequester
import com.melrivel.wallpager.ad.AdActivity
import com.melrivel.wallpager.ad.AdController
import com.melrivel.wallpager.adapter.ShowDnAdapter
import com.melrivel.wallpager.base.BaseActivity
import com.melrivel.wallpager.entity.AdUseCountModel
import com.melrivel.wallpager.entity.Bizhi
import com.melrivel.wallpager.entity.RefreshEvent
import com.melrivel.wallpager.entity.SetSureEvent
import com.melrivel.wallpager.loginAndVip.model.UserEvent
import com.melrivel.wallpager.user.UserManager
import com.melrivel.wallpager.util.DateUtils
import com.melrivel.wallpager.util.FileUtils
import com.melrivel.wallpager.util.LocalDataManager
import com.melrivel.wallpager.util.RateLimiter
import com.melrivel.wallpager.util.ShareUtils
import com.melrivel.wallpager.util.SharedPrefs
import com.melrivel.wallpager.util.TalkingDataReporter
import com.melrivel.wallpager.util.WallpaperUtils
import com.melrivel.wallpager.view.AdUseTipDialog
import com.melrivel.wallpager.view.SetsureDialog
import com.melrivel.wallpager.App
import java.io.File
import kotlin.concurrent.thread
import kotlinx.android.synthetic.main.activity_details.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.litepal.LitePal

class DetailsDnActivity : AdActivity(), ShowDnAdapter.OnItemActionListener {
    private lateinit var adapter: ShowDnAdapter
    /**
     * Current page index. It is seeded from the "Position" extra in init and updated through
     * setPosition whenever the pager selects a page.
     */
    private var position = 0
    private var bizhiList:ArrayList<Bizhi> = arrayListOf()
    private var currentBizhi: Bizhi? = null
    /**
     * Code that onAdClosed acts on: 0 save, 1 live wallpaper, 2 set wallpaper, 3 share. It stays
     * -1 until one of the four action handlers runs.
     */
    private var pendingAction = -1

    private var category = ""
    private var listName = ""
    /**
     * Kept so that onDestroy unregisters the same instance init registered; it is null if init
     * never ran.
     */
    private var wallpaperChangeReceiver: DetailsDynamicActivity.WallpaperChangeReceiver? = null

    fun setPosition(position: Int) {
        this.position = position
    }


    companion object {

        /**
         * The "Position" and "Data" keys must match the ones init reads back. The shared view and
         * the TransitionName string let the tapped thumbnail animate into the pager. The activity
         * is launched only when the SDK level is at least LOLLIPOP.
         */
        fun start(context: BaseActivity, view: View, position: Int,data:ArrayList<Bizhi>) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val intent = Intent(context, DetailsDnActivity::class.java)
                        .putExtra("Position", position)
                        .putParcelableArrayListExtra("Data",data)
                ContextCompat.startActivity(context,
                    intent,
                    ActivityOptions.makeSceneTransitionAnimation(context,
                        view,
                        context.resources.getString(R.string.TransitionName)).toBundle())
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_details

    override fun init() {
        position = intent.getIntExtra("Position", position)
        // A missing extra becomes the text "null", which is then passed on in RefreshEvent.
        category = "${intent.getStringExtra("type")}"
        listName = "${intent.getStringExtra("name")}"
        // If the "Data" extra is absent, the empty list is kept and the pager has no pages.
        bizhiList = intent.getParcelableArrayListExtra("Data")?:bizhiList
        qib_back.setOnClickListener {
            goBack()
        }
        // The adapter receives the starting index as well, because it tracks the current page
        // itself; onPageSelected keeps the two in step.
        adapter = ShowDnAdapter(bizhiList, position)
        adapter.setOnItemActionListener(this)
        vvp_show.adapter = adapter

        // Keeps four pages on each side of the current one alive, so neighbouring wallpapers stay
        // loaded while swiping.
        vvp_show.offscreenPageLimit=4
        vvp_show.setOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Updates the activity and the adapter first, then saves the newly shown wallpaper to
            // the browsing history.
            override fun onPageSelected(position: Int) {
                setPosition(position)
                adapter.setCurrentPosition(position)
                LocalDataManager.saveBizhiHistory(bizhiList[position])
            }

        })
        // Jumping to a non-zero start page fires onPageSelected, which syncs the adapter and
        // records history. Starting at 0 fires nothing, because the pager is already there.
        if (position != 0) vvp_show.setCurrentItem(position, false)
        showBannerAd(bannerView)
        wallpaperChangeReceiver = DetailsDynamicActivity.WallpaperChangeReceiver()
        registerReceiver(wallpaperChangeReceiver, IntentFilter(Intent.ACTION_WALLPAPER_CHANGED))
    }

    override fun onDestroy() {
        wallpaperChangeReceiver?.let { unregisterReceiver(it) }
        super.onDestroy()
    }

    override fun onTagClick(text: String){
        SearchActivity.launchWithTitle(mActivity, text)
    }

    /**
     * Checks run in order: throttle, VIP, then whether this item already had an ad today. A null
     * last_ad_time counts as 0, so an item never watched always proceeds. For example, a stamp
     * from earlier today stops here with a tip.
     */
    override fun onAdClick(itemmodel: Bizhi?, index: Int) {
        if (RateLimiter.isThrottledDefault()) return

        if (UserManager.getInstance().isVip()) {
            showTip(qib_back, "您已开通会员，广告已去除")
            return
        }
        if(!DateUtils.isDifferentDay(itemmodel?.last_ad_time?:0,System.currentTimeMillis())){
            showTip(qib_back, "当前壁纸已观看广告，可下载或设置壁纸")
            return
        }
        TalkingDataReporter.trackEventByVipState("A000017", "A00018")


        //点击了一次广告，则广告使用次数加1
        val dataModel = LitePal.findFirst(AdUseCountModel::class.java)
        // A single AdUseCountModel row holds a date string and a count, giving a daily cap of
        // three videos. If the stored date is today, counts 0, 1 and 2 play a video and the fourth
        // tap opens the purchase dialog. On a new day the row is reset to today with a count of 1.
        if(DateUtils.isToday(dataModel.getDateStr())) {
            //判断广告使用次数
            if (dataModel.getUseCount() < 3) {
                val adController = AdController.getInstance()
                adController.setActivity(mActivity)
                // All bookkeeping sits inside the block passed to showCachedFullVideo, so the
                // stamp, the database row and the count change only when that block is invoked.
                adController.showCachedFullVideo {
                    showTip(qib_back, "当前壁纸已观看广告，可下载或设置壁纸")
                    val time = System.currentTimeMillis()
                    itemmodel?.last_ad_time = time
                    //更新数据库
                    val values = ContentValues()
                    values.put("last_ad_time", time)
                    // A null item makes this update target id 0.
                    LitePal.update(Bizhi::class.java, values,itemmodel?.id?:0)
                    // Other lists showing this wallpaper are refreshed through RefreshEvent with the
                    // list name, category and index.
                    EventBus.getDefault().post(RefreshEvent(listName,category,index,itemmodel))
                    // Redraws the pages so the current item shows its unlocked state.
                    adapter.notifyDataSetChanged()
                    dataModel.setUseCount(dataModel.getUseCount() + 1)
                    dataModel.saveOrUpdate("id=?", dataModel.getId().toString())
                }
            } else {
                //广告使用次数达到3次，弹出购买
                AdUseTipDialog.showDialog(mContext, object : AdUseTipDialog.TipListener {
                    override fun doBuy() {
                        showVipPage()
                    }
                })
            }
        }else{
            val adController = AdController.getInstance()
            adController.setActivity(mActivity)
            adController.showCachedFullVideo {
                showTip(qib_back, "当前壁纸已观看广告，可下载或设置壁纸")
                itemmodel?.last_ad_time = System.currentTimeMillis()
                // This branch saves through the model's own update and neither posts a
                // RefreshEvent nor refreshes the adapter.
                itemmodel?.update(itemmodel.id)
                val dateStr = DateUtils.getDateStr()
                dataModel.setDateStr(dateStr)
                dataModel.setUseCount(1)
                dataModel.saveOrUpdate("id=?", dataModel.getId().toString())
            }
        }
    }

    /**
     * Reached from a page's close-ad control. Non-VIP users are sent to the VIP page after the
     * throttle check.
     */
    override fun onCloseAd(itemModel: Bizhi?, index: Int) {
        if (RateLimiter.isThrottledDefault()) return

        if (UserManager.getInstance().isVip()) {
            showTip(qib_back, "您已开通会员，广告已去除")
            return
        }
        TalkingDataReporter.trackEventByVipState("A000013", "A00014")
        showVipPage()
    }

    /**
     * Shares one gate with the other three actions: the "vipnum" counter in the "vip" prefs.
     * Values 0 to 2 run the action and add 1. From 3 on, the counter stops growing and only items
     * with isFreeSet run; any other item opens the VIP page. For example, a fourth action of any
     * kind on a non-free item opens the VIP page.
     */
    override fun onSetShow(itemModel: Bizhi) {

        TalkingDataReporter.trackEventByVipState("A000015", "A00016")

        currentBizhi = itemModel
        pendingAction = 1

        //去广告
        val vip = SharedPrefs("vip")
        val anInt = vip.getInt2("vipnum",0)
        if (anInt<3){
            //前3次直接使用
            vip.putInt2("vipnum",anInt + 1)
            onAdClosed()
        }else{
            if (itemModel.isFreeSet){
                onAdClosed()
            }else{
                showVipPage()
            }
        }


    }

    /**
     * Same gate as onSetShow, with code 2, so onAdClosed applies the picture through SetWallpaper.
     */
    override fun onSetWallpaper(itemModel: Bizhi) {

        TalkingDataReporter.trackEventByVipState("A000019", "A00020")

        currentBizhi = itemModel
        pendingAction = 2

        //去广告
        val vip = SharedPrefs("vip")
        val anInt = vip.getInt2("vipnum",0)
        if (anInt<3){
            //前3次直接使用
            vip.putInt2("vipnum",anInt + 1)
            onAdClosed()
        }else{
            if (itemModel.isFreeSet){
                onAdClosed()
            }else{
                showVipPage()
            }
        }

    }

    /**
     * Same gate, with code 0, so onAdClosed saves the picture to the image directory.
     */
    override fun onDownload(itemModel: Bizhi) {
        TalkingDataReporter.trackEventByVipState("A000021","A00022")

        currentBizhi = itemModel
        pendingAction = 0

        //去广告
        val vip = SharedPrefs("vip")
        val anInt = vip.getInt2("vipnum",0)
        if (anInt<3){
            //前3次直接使用
            vip.putInt2("vipnum",anInt + 1)
            onAdClosed()
        }else{
            if (itemModel.isFreeSet){
                onAdClosed()
            }else{
                showVipPage()
            }
        }

    }

    /**
     * A null item keeps the previously stored currentBizhi. Once the counter reaches 3, a null
     * item counts as not free.
     */
    override fun onShare(itemModel: Bizhi?) {

        TalkingDataReporter.trackEventByVipState("A000023", "A00024")

        if (null != itemModel) {
            currentBizhi = itemModel
        }
        pendingAction = 3

        //去广告
        val vip = SharedPrefs("vip")
        val anInt = vip.getInt2("vipnum",0)
        if (anInt<3){
            //前3次直接使用
            vip.putInt2("vipnum",anInt + 1)
            onAdClosed()
        }else{
            if (itemModel?.isFreeSet == true){
                onAdClosed()
            }else{
                showVipPage()
            }
        }

    }

    /**
     * Writes the collection flag and count for this item and broadcasts the change; the adapter is
     * not notified here.
     */
    override fun onCollectionChanged(itemModel: Bizhi?, index: Int) {
        val values = ContentValues()
        values.put("iscollection", itemModel?.iscollection)
        values.put("collection", itemModel?.collection)
        LitePal.update(Bizhi::class.java, values, itemModel!!.id)

        EventBus.getDefault().post(RefreshEvent(listName,category,index,itemModel))
    }

    override fun onLikeChanged(itemmodel: Bizhi, index: Int) {
        val values = ContentValues()
        values.put("islike", itemmodel.islike)
        // The like count is stored in the column named like_lpcolumn.
        values.put("like_lpcolumn", itemmodel.like)
        LitePal.update(Bizhi::class.java, values,itemmodel.id)

        EventBus.getDefault().post(RefreshEvent(listName,category,index,itemmodel))

        adapter.notifyDataSetChanged()
    }

    override fun onAdClosed() {
        super.onAdClosed()
        qib_back.post {
            // pendingAction picks the follow-up: 0 saves, 1 applies a live wallpaper, 2 sets a
            // wallpaper through SetWallpaper, 3 shares. Any other value, including the initial -1, does
            // nothing. The work is posted to the UI queue because this runs both right after an ad
            // and directly from the action handlers.
            when (pendingAction) {
                2 -> {
                    val values = ContentValues()
                    values.put("isset", 1)
                    // The isset flag is written before the file is obtained, so it is set even if
                    // the download later fails.
                    currentBizhi?.let { LitePal.update(Bizhi::class.java, values, it.id) }
                    requestStoragePermission {
                        if (it.isNullOrEmpty()){
                            showTip(qib_back, "图片失效，分享失败")
                        }else{
                            // SetWallpaper receives the local path together with the activity's
                            // authority, for handing the file to the system.
                            SetWallpaper.setWallpaper(this@DetailsDnActivity, it, authority)
                        }
                    }
                }
                3 -> {
                    requestStoragePermission{
                        if (it.isNullOrEmpty()){
                            showTip(qib_back, "图片失效，分享失败")
                        }else{
                            ShareUtils.shareImage(mContext, it)
                        }
                    }
                }
                1 -> {
                    val values = ContentValues()
                    values.put("isset", 1)
                    currentBizhi?.let { LitePal.update(Bizhi::class.java, values, it.id) }
                    requestStoragePermission {
                        if (it.isNullOrEmpty()){
                            showTip(qib_back, "资源还未加载完成，请稍后重新设置")
                        }else{
                            // The success tip comes from the completion block, once the live
                            // wallpaper has been applied.
                            WallpaperUtils.applyLiveWallpaper(this@DetailsDnActivity, it){
                                showTip(qib_back, "设置成功")
                            }
                        }
                    }
                }
                0 -> {
                    val values = ContentValues()
                    values.put("isdownload", 1)
                    currentBizhi?.let { LitePal.update(Bizhi::class.java, values, it.id) }
                    requestStoragePermission {
                        if (it.isNullOrEmpty()){
                            showTip(qib_back, "图片失效，保存失败")
                        }else{
                            // The same tip appears whether the file already existed or was just
                            // copied, because both paths end in a non-empty callback.
                            showTip(qib_back, "保存成功")
                        }
                    }
                }
            }
        }
    }

    /**
     * When the user becomes VIP, any banner already shown is removed; otherwise nothing changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEventMessage(event: UserEvent) {
        if (UserManager.getInstance().isVip()) {
                if(bannerView.childCount>0){
                    bannerView.removeAllViews()
                }
        }
    }


    override fun goBack() {
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun setsure(setsure: SetSureEvent) {
        // Shows a confirmation dialog whenever a SetSureEvent arrives on the main thread.
        SetsureDialog.show(mActivity,"壁纸设置成功")
    }

    /**
     * Runs the callback only from onGranted. The target path is the app image directory plus the
     * last path segment of bigpicture. An existing file is returned at once. Otherwise Glide
     * downloads the picture, a background thread copies it, and the UI thread refreshes the media
     * store and returns the path. A failed load returns null, which every caller treats as a
     * failure.
     */
    private fun requestStoragePermission(callback: (String?) -> Unit) {
        PermissionRequester.request(
            mActivity,
            "用于保存壁纸至本地。",
            object : PermissionRequester.PermissionCallback {
                override fun onGranted() {
                    val imagePath = App.getInstance().getImagePath()
                    // The substring keeps the leading slash. For example, imagePath "/x" and
                    // bigpicture ".../a/b.jpg" give "/x/b.jpg".
                    val path:String = imagePath+currentBizhi!!.bigpicture?.substring(currentBizhi!!.bigpicture!!.lastIndexOf("/"))
                    if (File(path).exists()) {
                        callback(path)
                    }else{
                        showLoading("")
                        Glide.with(mContext).asFile().load(currentBizhi!!.bigpicture).into(
                            object : CustomTarget<File>() {
                                override fun onLoadFailed(errorDrawable: Drawable?) {
                                    hideLoading()
                                    callback(null)
                                }

                                override fun onResourceReady(
                                    resource: File,
                                    transition: Transition<in File>?
                                ) {
                                    // The copy runs off the main thread because it is file I/O.
                                    // Hiding the loader and calling back are posted to the UI
                                    // thread, because the callbacks show tips and start
                                    // activities.
                                    thread {
                                        FileUtils.copyFile(resource.absolutePath, path)
                                        runOnUiThread {
                                            hideLoading()
                                            MediaUtils.refreshMedia(mContext, path)
                                            callback(path)
                                        }
                                    }
                                }

                                // Nothing to release, because this target holds a file rather than
                                // a drawable.
                                override fun onLoadCleared(placeholder: Drawable?) {
                                }

                            }
                        )

                    }
                }
            }, Manifest.permission.MANAGE_EXTERNAL_STORAGE
        )
    }
}
