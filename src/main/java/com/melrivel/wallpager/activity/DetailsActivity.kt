/*
 * A full-screen pager lets the user browse a list of Bizhi items passed in the launching Intent.
 * Each page can be downloaded, shared, set as a static or live wallpaper, liked, collected or
 * unlocked with a rewarded video. Each gated action stores its code in pendingAction and its item
 * in currentBizhi, then either runs at once or loads an interstitial; onAdClosed reads
 * pendingAction to pick the worker. Every worker goes through checkStoragePermission, which
 * resolves a local file (downloading with Glide when needed) and hands its path to a callback on
 * the UI thread. Like, collection and ad-watch changes are written to LitePal and posted as
 * RefreshEvent, tagged with the launch type and name.
 */
package com.melrivel.wallpager.activity

import android.Manifest
import android.app.ActivityOptions
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.zendarel.media.picker.utils.MediaUtils
import com.zendarel.media.picker.utils.permission.PermissionRequester
import com.melrivel.wallpager.App
import com.melrivel.wallpager.R
import com.melrivel.wallpager.ad.AdActivity
import com.melrivel.wallpager.ad.AdController
import com.melrivel.wallpager.adapter.ShowAdapter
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
import java.io.File
import java.util.ArrayList
import kotlin.concurrent.thread
import kotlinx.android.synthetic.main.activity_details.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.litepal.LitePal

class DetailsActivity : AdActivity(), ShowAdapter.ShowListener {
    /**
     * Launch category from the "type" extra; it is only sent out inside RefreshEvent, so receivers
     * can tell which list a change belongs to.
     */
    private var type: String = ""
    /**
     * The item the last download, set or share request targeted. The workers read it later,
     * possibly after an ad, so each handler sets it before calling onAdClosed or loadInterstitial.
     */
    private var currentBizhi: Bizhi? = null
    private var name: String = ""
    /**
     * Index of the visible page; it starts from the "Position" extra and then follows
     * onPageSelected.
     */
    private var position = 0
    private var bizhiList = ArrayList<Bizhi>()
    private lateinit var adapter: ShowAdapter

    /**
     * Action for onAdClosed to run: 0 download, 1 live wallpaper, 2 static wallpaper, 3 share. -1,
     * or any other value, runs nothing, which is how a plain interstitial is shown.
     */
    private var pendingAction: Int = -1

    /**
     * Null until init registers it, so the ?. call in onDestroy skips unregistering when init
     * never ran.
     */
    private var wallpaperChangeReceiver: DetailsDynamicActivity.WallpaperChangeReceiver? = null

    fun setPosition(position: Int) {
        this.position = position
    }

    override fun goBack() {
        finish()
    }

    override fun onSetWallpaper(path: Bizhi) {

        TalkingDataReporter.trackEventByVipState("A000019", "A00020")

        // Static wallpaper is action 2.
        pendingAction = 2
        currentBizhi = path
        // The first three uses skip the ad
        val sp = SharedPrefs("vip")
        // The "vipnum" counter in the "vip" prefs is shared by onDownload, onSetShow,
        // onSetWallpaper and onShare, so any mix counts. For example, download, share and set
        // bring it to 3, and the fourth action of any kind goes through isFreeSet or an
        // interstitial. It is only incremented while below 3.
        val vipnum = sp.getInt2("vipnum", 0)
        if (vipnum < 3) {
            sp.putInt2("vipnum", vipnum + 1)
            onAdClosed()
            return
        }

        // Free items run the action straight away. Other items load an interstitial and leave
        // pendingAction set for onAdClosed.
        if (path.isFreeSet) {
            onAdClosed()
        } else {
            loadInterstitial()
        }
    }

    /**
     * Persists the collection fields the adapter has already toggled to the row with the same id,
     * then posts RefreshEvent so other screens can match. Unlike onLikeChanged, it does not redraw
     * this pager.
     */
    override fun onCollectionChanged(bizhi: Bizhi?, position: Int) {
        val values = ContentValues()
        values.put("iscollection", bizhi?.iscollection)
        values.put("collection", bizhi?.collection)
        LitePal.update(Bizhi::class.java, values, bizhi!!.id.toLong())
        EventBus.getDefault().post(RefreshEvent(name, type, position, bizhi))
    }

    override fun onDownload(path: Bizhi) {

        TalkingDataReporter.trackEventByVipState("A000021", "A00022")

        // Download is action 0, gated the same way as onSetWallpaper and counted in the same
        // vipnum.
        pendingAction = 0
        currentBizhi = path
        // The first three uses skip the ad
        val sp = SharedPrefs("vip")
        val vipnum = sp.getInt2("vipnum", 0)

        if (vipnum < 3) {
            sp.putInt2("vipnum", vipnum + 1)
            onAdClosed()
            return
        }
        if (path.isFreeSet) {
            onAdClosed()
        } else {
            loadInterstitial()
        }
    }

    /**
     * Rewarded-video unlock for one wallpaper. Besides the per-item last_ad_time check, one
     * AdUseCountModel row caps videos per day. If dateStr is today and useCount is 0 to 2, a video
     * plays. If useCount is 3 or more, the purchase tip dialog opens instead. If dateStr is from
     * an earlier day, a video plays and the day's count restarts at 1.
     */
    override fun onShowAdClick(bizhi: Bizhi?, position: Int) {
            // The throttle and VIP checks come first, so repeated taps and VIP users never reach
            // the ad logic.
            if (RateLimiter.isThrottledDefault()) return
            if (UserManager.getInstance().isVip) {
            showTipOn(qib_back, "您已开通会员，广告已去除")
            return
        }
        // A null bizhi counts as time 0. Only when last_ad_time is not from today does a rewarded
        // video play. Otherwise the "already watched" tip is shown.
        val lastAdTime = bizhi?.last_ad_time ?: 0L
        if (!DateUtils.isSameDay(lastAdTime, System.currentTimeMillis())) {
            TalkingDataReporter.trackEventByVipState("A000017", "A00018")

            val mobanBeanModel =
                LitePal.findFirst(AdUseCountModel::class.java)
            if (DateUtils.isToday(mobanBeanModel.dateStr)) {
                if (mobanBeanModel.useCount < 3) {

                    val adController = AdController.getInstance()
                    adController.setActivity(mActivity)
                    adController.showCachedFullVideo { flag ->
                        onAdWatchedUpdate(
                            bizhi,
                            position,
                            mobanBeanModel,
                            flag
                        )
                    }

                } else {
                    // Choosing to buy from the tip shows an interstitial with pendingAction -1, so
                    // no wallpaper action follows it.
                    AdUseTipDialog.showDialog(mContext, object : AdUseTipDialog.TipListener {
                        override fun doBuy() {
                            pendingAction = -1
                            loadInterstitial()
                        }
                    })
                }
            } else {

                val adController = AdController.getInstance()
                adController.setActivity(mActivity)
                adController.showCachedFullVideo { flag ->
                    onAdWatchedFirstUse(
                        bizhi,
                        mobanBeanModel,
                        flag
                    )
                }

            }


        } else {
            showTipOn(qib_back, "当前壁纸已观看广告，可下载或设置壁纸")
        }
    }

    /**
     * Runs after a rewarded video on a day that is already counted. It stamps last_ad_time on the
     * item in memory and in its row, posts RefreshEvent, redraws the pager and adds one to
     * useCount. For example, useCount 2 becomes 3, after which further requests today get the tip
     * dialog.
     */
    private fun onAdWatchedUpdate(
        bizhi: Bizhi?,
        position: Int,
        mobanBeanModel: AdUseCountModel,
        flag: Int
    ) {
        showTipOn(qib_back, "当前壁纸已观看广告，可下载或设置壁纸")
        val currentTimeMillis = System.currentTimeMillis()
        bizhi?.last_ad_time = currentTimeMillis
        val values = ContentValues()
        values.put("last_ad_time", currentTimeMillis)

        LitePal.update(Bizhi::class.java, values, bizhi?.id ?: 0)
        EventBus.getDefault().post(RefreshEvent(name, type, position, bizhi))

        adapter.notifyDataSetChanged()

        mobanBeanModel.useCount = mobanBeanModel.useCount + 1
        mobanBeanModel.saveOrUpdate("id=?", "" + mobanBeanModel.id)
    }

    /**
     * Runs after the first rewarded video of a new day. It stamps last_ad_time through the model's
     * own update, then moves the counter row to today's date with useCount 1, leaving two more
     * videos for the day.
     */
    private fun onAdWatchedFirstUse(
        bizhi: Bizhi?,
        mobanBeanModel: AdUseCountModel,
        flag: Int
    ) {
        showTipOn(qib_back, "当前壁纸已观看广告，可下载或设置壁纸")
        bizhi?.last_ad_time = System.currentTimeMillis()
        bizhi?.update(bizhi!!.id)

        //首次使用
        val nowtime = DateUtils.getDateStr()
        mobanBeanModel.dateStr = nowtime
        mobanBeanModel.useCount = 1
        mobanBeanModel.saveOrUpdate("id=?", "" + mobanBeanModel.id)
    }

    /**
     * Runs on the main thread for each UserEvent. Once the user is VIP, it empties the banner
     * container that init filled through showBannerAd; for a non-VIP user it does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEventMessage(event: UserEvent) {
        // VIP users get no banner ad
        if (UserManager.getInstance().isVip) {
            val bannerView: FrameLayout = findViewById(R.id.bannerView)
            if (bannerView.childCount > 0) {
                bannerView.removeAllViews()
            }
        }
    }

    /**
     * Writes the adapter's toggled like flag and count to the item's row, posts RefreshEvent so
     * other lists match, and redraws the pager.
     */
    override fun onLikeChanged(itemmodel: Bizhi, position: Int) {
        val values = ContentValues()
        values.put("islike", itemmodel.islike)
        values.put("like_lpcolumn", itemmodel.like)
        LitePal.update(Bizhi::class.java, values, itemmodel.id.toLong())
        EventBus.getDefault().post(RefreshEvent(name, type, position, itemmodel))
        adapter.notifyDataSetChanged()
    }

    override fun onSetShow(path: Bizhi) {
        TalkingDataReporter.trackEventByVipState("A000015", "A00016")

        // Live wallpaper is action 1, with the same gating and shared counter as onSetWallpaper.
        pendingAction = 1
        currentBizhi = path
        // The first three uses skip the ad

        val sp = SharedPrefs("vip")
        val vipnum = sp.getInt2("vipnum", 0)
        if (vipnum < 3) {
            sp.putInt2("vipnum", vipnum + 1)
            onAdClosed()
            return
        }

        if (path.isFreeSet) {
            onAdClosed()
        } else {
            loadInterstitial()
        }
    }

    override fun onCloseAd(bizhi: Bizhi?, position: Int) {
        if (RateLimiter.isThrottledDefault()) return
        if (UserManager.getInstance().isVip) {
            showTipOn(qib_back, "您已开通会员，广告已去除")
            return
        }
        TalkingDataReporter.trackEventByVipState("A000013", "A00014")

        // Closing the ad in the pager shows an interstitial; no action runs after it.
        pendingAction = -1
        loadInterstitial()
    }

    override fun onShare(path: Bizhi) {

        TalkingDataReporter.trackEventByVipState("A000023", "A00024")

        // Share is action 3.
        pendingAction = 3
        currentBizhi = path
        // The first three uses skip the ad
        val sp = SharedPrefs("vip")
        val vipnum = sp.getInt2("vipnum", 0)

        if (vipnum < 3) {
            sp.putInt2("vipnum", vipnum + 1)
            onAdClosed()
            return
        }

        if (path.isFreeSet) {
            onAdClosed()
        } else {
            loadInterstitial()
        }
    }

    override fun onTagClick(s: String?) {
        SearchActivity.launchWithTitle(mActivity, s)
    }

    /**
     * Runs the base behaviour first, then dispatches on pendingAction. pendingAction is not reset
     * here; it keeps its value until the next handler overwrites it.
     */
    override fun onAdClosed() {
        super.onAdClosed()
        when (pendingAction) {
            0 -> downloadWallpaper()
            1 -> setShowWallpaper()
            2 -> setStaticWallpaper()
            3 -> shareWallpaper()
        }
    }

    override fun init() {
        // The field's current value (0 unless set earlier) is the fallback when "Position" is
        // absent.
        position = intent.getIntExtra("Position", position)
        // A missing extra becomes the string "null" here, because the template prints a null
        // String that way. start() never sets "type" or "name".
        type = "${intent.getStringExtra("type")}"
        name = "${intent.getStringExtra("name")}"
        // Without a "Data" extra the empty list stays, which gives an empty pager.
        bizhiList = intent.getParcelableArrayListExtra<Bizhi>("Data") ?: bizhiList
        qib_back.setOnClickListener { goBack() }

        // The adapter gets the same list instance the page listener indexes, so positions from
        // onPageSelected line up with bizhiList.
        adapter = ShowAdapter(bizhiList, position)
        adapter.setListener(this)
        vvp_show.setAdapter(adapter)
        vvp_show.setOffscreenPageLimit(4)
        vvp_show.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }
            // Keeps position, the adapter's current page and the browsing history in step on every
            // page change.
            override fun onPageSelected(position: Int) {
                setPosition(position)
                adapter.setCurrentPosition(position)
                LocalDataManager.saveBizhiHistory(bizhiList[position])

            }
            override fun onPageScrollStateChanged(state: Int) {}
        })
        // The pager starts at item 0, so only a nonzero start needs a jump; false skips the scroll
        // animation.
        if (position != 0) {
            vvp_show.setCurrentItem(position, false)
        }
        showBannerAd(findViewById(R.id.bannerView))
        loadAds()
        //监听静态壁纸设置
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_WALLPAPER_CHANGED)
        wallpaperChangeReceiver = DetailsDynamicActivity.WallpaperChangeReceiver()
        // Listens for ACTION_WALLPAPER_CHANGED, using the receiver class declared in
        // DetailsDynamicActivity.
        registerReceiver(wallpaperChangeReceiver, intentFilter)
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy, while the Activity is still intact.
        wallpaperChangeReceiver?.let { unregisterReceiver(it) }
        super.onDestroy()
    }


    /**
     * Shows the success dialog on the main thread for every SetSureEvent; the event's content is
     * not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun setsure(ue: SetSureEvent?) {
        SetsureDialog.show(mActivity, "壁纸设置成功")
    }

    override fun getLayoutId(): Int {
        return com.bz.ziti.diy.R.layout.activity_details
    }

    /**
     * Shares the local copy of currentBizhi's image, or shows a failure tip when no path came
     * back.
     */
    private fun shareWallpaper() {
        checkStoragePermission { bitmapPath ->
            if (bitmapPath.isNullOrEmpty()) {
                showTipOn(qib_back, "图片失效，分享失败")
            } else {
                ShareUtils.shareImage(mContext, bitmapPath)
            }
        }
    }

    /**
     * Marks the item's row as set (isset=1), then resolves the image path and passes it to the
     * wallpaper library.
     */
    private fun setStaticWallpaper() {
        val values = ContentValues()
        values.put("isset", 1)
        LitePal.update(Bizhi::class.java, values, currentBizhi!!.id.toLong())

        checkStoragePermission { bitmapPath ->
            if (bitmapPath.isNullOrEmpty()) {
                showTipOn(qib_back, "图片失效，设置失败")
            } else {
                // Applies the saved image as a static wallpaper, tagged with authority.
                cc.shinichi.wallpaperlib.SetWallpaper.setWallpaper(
                    this,
                    bitmapPath,
                    authority
                )
            }
        }
    }

    /**
     * Live wallpaper follows the same flow: it flags isset, resolves the file through
     * checkStoragePermission and passes the path to applyLiveWallpaper, whose callback shows the
     * success tip.
     */
    private fun setShowWallpaper() {
        val values = ContentValues()
        values.put("isset", 1)
        LitePal.update(Bizhi::class.java, values, currentBizhi!!.id.toLong())

        checkStoragePermission { videoPath ->
            if (videoPath.isNullOrEmpty()) {
                showTipOn(qib_back, "资源还未加载完成，请稍后重试")
            } else {
                WallpaperUtils.applyLiveWallpaper(this, videoPath) {
                    showTipOn(qib_back, "设置成功")
                }
            }
        }
    }

    /**
     * The file that checkStoragePermission writes is the saved copy itself; this callback only
     * reports whether a path came back.
     */
    private fun downloadWallpaper() {
        val values = ContentValues()
        values.put("isdownload", 1)
        LitePal.update(Bizhi::class.java, values, currentBizhi!!.id.toLong())

        checkStoragePermission { bitmapPath ->
            if (bitmapPath.isNullOrEmpty()) {
                showTipOn(qib_back, "图片失效，保存失败")
            } else {
                showTipOn(qib_back, "保存成功")
            }
        }
    }

    /**
     * Requests MANAGE_EXTERNAL_STORAGE, then resolves a local file for currentBizhi.bigpicture.
     * The callback is invoked only from onGranted here, and always on the UI thread: at once for
     * an existing file, or after the copy or a failed load.
     */
    private fun checkStoragePermission(callback: (String?) -> Unit) {
        PermissionRequester.request(
            mActivity,
            "用于保存壁纸至本地。",
            object : PermissionRequester.PermissionCallback {
                override fun onGranted() {
                    val wallpaperPathStr: String
                    // Derives a stable file name from bigpicture. It cuts from the last "/" up to
                    // the first "jpg", falling back to "jpeg" and then "png". For "a/b.jpg",
                    // start=1 and end=4, so fileID="/b." and the path is imagePath + "/b.jpg".
                    val start: Int? = currentBizhi?.bigpicture?.lastIndexOf("/")
                    var end: Int? = currentBizhi?.bigpicture?.indexOf("jpg", 0)
                    if (end == -1) end = currentBizhi?.bigpicture?.indexOf("jpeg", 0)
                    if (end == -1) end = currentBizhi?.bigpicture?.indexOf("png", 0)
                    Log.i("8989", "download: $start")
                    Log.i("8989", "download1: $end")
                    Log.i("8989", "download1: ${currentBizhi?.bigpicture}")
                    // If there is no "/" or no recognised extension, a timestamp-based name is
                    // used instead.
                    wallpaperPathStr = if (start == -1 || end == -1) {
                        App.getInstance().imagePath + FileUtils.generateTimestampName() + ".jpg"
                    } else {
                        val fileID: String? = currentBizhi?.bigpicture?.substring(start!!, end!!)
                        App.getInstance().imagePath + fileID + "jpg"
                    }
                    Log.i("8989", "download1: $wallpaperPathStr")
                    Log.i("8989", "download1: ${currentBizhi?.bigpicture}")

                    val file = File(wallpaperPathStr)
                    // An existing file is reused with no network load and no loading dialog.
                    if (file.exists()) {
                        callback(wallpaperPathStr)
                        return
                    }

                    // The loading dialog opened here is closed on both the ready and the failed
                    // paths below.
                    showLoading("")

                    Glide.with(mContext)
                        .asFile()
                        .load(currentBizhi?.bigpicture)
                        .into(object : CustomTarget<File>() {
                            override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                                // The copy runs on a worker thread to keep file I/O off the main
                                // thread; the dialog, the media refresh and the callback go back
                                // through runOnUiThread.
                                thread {
                                    val copied = FileUtils.copyFile(resource.absolutePath, wallpaperPathStr)
                                    runOnUiThread {
                                        hideLoading()
                                        // The new file is passed to MediaUtils.refreshMedia before
                                        // the callback reports it.
                                        MediaUtils.refreshMedia(mContext, wallpaperPathStr)
                                        // A failed copy reports null, which each caller shows as
                                        // its own failure tip.
                                        callback(if (copied) wallpaperPathStr else null)
                                    }
                                }
                            }

                            override fun onLoadCleared(placeholder: Drawable?) {}

                            // A failed load reports null, so the caller shows its failure tip.
                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                hideLoading()
                                callback(null)
                            }
                        })
                }
            },
            Manifest.permission.MANAGE_EXTERNAL_STORAGE
        )
    }

    companion object {
        /**
         * Opens the pager with a shared-element transition from view, using the TransitionName
         * string. Below Lollipop nothing is started, because makeSceneTransitionAnimation needs
         * API 21.
         */
        fun start(
            context: BaseActivity,
            view: View,
            position: Int,
            data: ArrayList<Bizhi>
        ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val intent = Intent(context, DetailsActivity::class.java)
                intent.putExtra("Position", position)
                intent.putParcelableArrayListExtra("Data", data)
                ContextCompat.startActivity(
                    context,
                    intent, ActivityOptions.makeSceneTransitionAnimation(
                        context, view, context.resources.getString(com.bz.ziti.diy.R.string.TransitionName)
                    ).toBundle()
                )
            }
        }

        fun startWithType(
            context: BaseActivity,
            view: View,
            position: Int,
            data: ArrayList<Bizhi>,
            mType: String,
            mname: String
        ) {
            // Same version gate as start; below Lollipop the screen is not opened.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val intent = Intent(context, DetailsActivity::class.java)
                intent.putExtra("Position", position)
                intent.putExtra("name", mname)
                intent.putExtra("type", mType)
                intent.putParcelableArrayListExtra("Data", data)
                // Also passes type and name, so RefreshEvent can target the list this screen was
                // opened from.
                ContextCompat.startActivity(
                    context,
                    intent, ActivityOptions.makeSceneTransitionAnimation(
                        context, view, context.resources.getString(com.bz.ziti.diy.R.string.TransitionName)
                    ).toBundle()
                )
            }
        }
    }
}
