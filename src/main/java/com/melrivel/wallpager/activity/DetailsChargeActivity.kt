/*
 * Shows a vertical pager of charging-themed wallpapers and handles setting, sharing and
 * downloading them. It also lets the user pick charge and power-off sounds and the selections for
 * the "dt" key. Set, share and download first record the item in currentBizhi and a code in
 * pendingAction, then either run at once or wait for an interstitial ad; onAdClosed runs the
 * pending code through applyPendingAction. That code saves the image with saveWallpaperLocal and
 * then finishes the chosen action. Sound and "dt" choices go into the "name" SharedPrefs, with
 * mode deciding which sound key a tap or picked file fills. Reward-video taps are limited per item
 * and per day using each Bizhi's last_ad_time and one AdUseCountModel row.
 */
package com.melrivel.wallpager.activity

import android.app.ActivityOptions
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bz.ziti.diy.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zendarel.media.picker.model.MediaPickerParameter
import com.zendarel.media.picker.result.MediaPickerResult
import com.zendarel.media.picker.result.contract.MediaPickerContract
import com.zendarel.media.picker.utils.MediaUtils
import com.zendarel.media.picker.utils.permission.PermissionRequester
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.melrivel.wallpager.App
import com.melrivel.wallpager.R.id as AppId
import com.melrivel.wallpager.user.UserManager
import com.melrivel.wallpager.ad.AdActivity
import com.melrivel.wallpager.ad.AdController
import com.melrivel.wallpager.adapter.ChargeShowAdapter
import com.melrivel.wallpager.adapter.DtAdapter
import com.melrivel.wallpager.adapter.YpAdapter
import com.melrivel.wallpager.base.BaseActivity
import com.melrivel.wallpager.entity.AdUseCountModel
import com.melrivel.wallpager.entity.Bizhi
import com.melrivel.wallpager.entity.RefreshEvent
import com.melrivel.wallpager.loginAndVip.model.UserEvent
import com.melrivel.wallpager.util.DateUtils
import com.melrivel.wallpager.util.TalkingDataReporter
import com.melrivel.wallpager.util.FileUtils
import com.melrivel.wallpager.util.LocalDataManager
import com.melrivel.wallpager.util.RateLimiter
import com.melrivel.wallpager.util.SharedPrefs
import com.melrivel.wallpager.util.ShareUtils
import com.melrivel.wallpager.util.WallpaperUtils
import com.melrivel.wallpager.view.AdUseTipDialog
import com.melrivel.wallpager.view.VerticalViewPager
import com.melrivel.wallpager.view.AcService
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import android.graphics.drawable.Drawable
import java.io.File
import java.io.IOException
import kotlin.concurrent.thread
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.litepal.LitePal

class DetailsChargeActivity : AdActivity(), ChargeShowAdapter.ItemActionListener {

    private lateinit var chargeAdapter: ChargeShowAdapter

    /**
     * The item the next pending action works on. Set, download and a non-null share overwrite it,
     * and saveWallpaperLocal dereferences it with !!, so one of those must run before any save.
     */
    private var currentBizhi: Bizhi? = null

    lateinit var ypAdapter: YpAdapter
    lateinit var dtAdapter: DtAdapter
    private lateinit var pickerLauncher: ActivityResultLauncher<MediaPickerParameter>

    /**
     * Index of the page on screen. It starts from the "Position" extra and is updated by the page
     * listener.
     */
    private var position = 0
    /**
     * Caches findViewById results by id. Kotlin's getOrPut treats a stored null as absent, so an
     * id with no view is looked up again on each call. The unchecked cast means a wrong type
     * parameter fails at the caller, not here.
     */
    private val viewCache = mutableMapOf<Int, View?>()
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findViewCached(id: Int): T =
        viewCache.getOrPut(id) { findViewById<View>(id) } as T

    /**
     * Holds the sound keys "cdtsy" and "ddtsy", their "iscdsdcard"/"isddsdcard" flags, "dt",
     * "ishow" and "path". The ad-free counter uses a separate SharedPrefs("vip") created inside
     * each action.
     */
    val prefs: SharedPrefs = SharedPrefs("name")

    private var bizhiList: ArrayList<Bizhi> = ArrayList()

    /**
     * Kept so onDestroy can unregister the same instance that init registered.
     */
    private var wallpaperChangeReceiver: DetailsDynamicActivity.WallpaperChangeReceiver? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_details
    }

    companion object {
        /**
         * Does nothing below API 21, since the scene transition needs ActivityOptions. The
         * "Position" and "Data" extras it writes are the ones init reads back, and view is the
         * shared element under the resource transition name.
         */
        fun start(context: BaseActivity, view: View, position: Int, itemDataList: ArrayList<Bizhi>) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val intent = Intent(context, DetailsChargeActivity::class.java)
                intent.putExtra("Position", position)
                intent.putParcelableArrayListExtra("Data", itemDataList)
                val optionsCompat = ActivityOptions.makeSceneTransitionAnimation(
                    context, view,
                    context.resources.getString(R.string.TransitionName)
                )
                ContextCompat.startActivity(context, intent, optionsCompat.toBundle())
            }
        }
    }

    override fun init() {

        // A missing extra keeps the field's current value, 0, and a missing list keeps the empty
        // ArrayList, so the pager then shows no pages.
        position = intent.getIntExtra("Position", position)
        bizhiList = intent.getParcelableArrayListExtra<Bizhi>("Data") ?: bizhiList
        chargeAdapter = ChargeShowAdapter(bizhiList, position)
        chargeAdapter.setListener(this)

        // Keeps up to four pages on each side of the current one alive, so nearby items are not
        // rebuilt while swiping.
        findViewCached<VerticalViewPager>(AppId.vvp_show).apply {
            adapter = chargeAdapter
        }.offscreenPageLimit = 4

        findViewCached<VerticalViewPager>(AppId.vvp_show).setOnPageChangeListener(

            object : ViewPager.OnPageChangeListener {
                // Keeps the activity index and the adapter index in step and saves the selected
                // item to history. bizhiList[currentPosition] relies on the pager holding the same
                // list as chargeAdapter.
                override fun onPageSelected(currentPosition: Int) {
                    this@DetailsChargeActivity.setCurrentPosition(currentPosition)
                    chargeAdapter.setCurrentPosition(currentPosition)
                    LocalDataManager.saveBizhiHistory(bizhiList[currentPosition])
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageScrollStateChanged(state: Int) {

                }

            })

        // 最初的索引
        if (position != 0)
            // The pager starts at item 0, so it only moves for a non-zero start. Passing false
            // jumps there without scrolling through earlier pages.
            findViewCached<VerticalViewPager>(AppId.vvp_show).setCurrentItem(position, false)

        setupRecyclerViews()
        bindClickListeners()

        refreshSettingButtons()

        // 底部广告banner
        showBannerAd(findViewCached<FrameLayout>(AppId.bannerView))
        // The Activity Result API accepts registration only before the activity is started, so
        // this has to stay in the setup path. The launcher is used later by pickAudio.
        pickerLauncher = registerForActivityResult(MediaPickerContract()) { result: MediaPickerResult ->
            onMediaPicked(result)
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_WALLPAPER_CHANGED)
        // Listens for ACTION_WALLPAPER_CHANGED for as long as the activity exists; onDestroy
        // unregisters it.
        wallpaperChangeReceiver = DetailsDynamicActivity.WallpaperChangeReceiver()
        registerReceiver(wallpaperChangeReceiver, intentFilter)

    }

    /**
     * Releases the MediaPlayer that playAudio reuses, so no playback can run after this point.
     */
    override fun onDestroy() {
        wallpaperChangeReceiver?.let { unregisterReceiver(it) }
        player.release()
        super.onDestroy()
    }

    fun setCurrentPosition(currentPosition: Int) {
        position = currentPosition
    }

    /**
     * pendingAction 2 selects the set-wallpaper branch of applyPendingAction. The overlay check
     * there needs API 23, hence the annotation on this and the other actions.
     */
    @RequiresApi(23)
    override fun onSetWallpaper(path: Bizhi) {
        TalkingDataReporter.trackEventByVipState("A000019", "A00020")
        currentBizhi = path
        pendingAction = 2
        val prefs = SharedPrefs("vip")
        val vipnum = prefs.getInt2("vipnum", 0)
        // The "vipnum" counter is shared by set, share and download. Example: at 2 a set runs at
        // once and the counter becomes 3. After that only items with isFreeSet skip the
        // interstitial; the rest run only once onAdClosed fires.
        when {
            vipnum < 3 -> {
                prefs.putInt2("vipnum", vipnum + 1)
                onAdClosed()
            }

            path.isFreeSet -> {
                onAdClosed()
            }

            else -> loadInterstitial()
        }
    }

    @RequiresApi(23)
    override fun onShare(bizhi: Bizhi?) {


        TalkingDataReporter.trackEventByVipState("A000023", "A00024")
        // A null argument keeps the earlier currentBizhi. After the counter check, a null item
        // always goes to the interstitial branch.
        if (bizhi != null) currentBizhi = bizhi
        pendingAction = 1
        val prefs = SharedPrefs("vip")
        val vipnum = prefs.getInt2("vipnum", 0)
        when {
            vipnum < 3 -> {
                prefs.putInt2("vipnum", vipnum + 1)
                onAdClosed()
            }

            bizhi != null && bizhi.isFreeSet -> {
                onAdClosed()
            }

            else -> loadInterstitial()
        }

    }

    @RequiresApi(23)
    override fun onDownload(path: Bizhi) {
        TalkingDataReporter.trackEventByVipState("A000021", "A00022")

        currentBizhi = path
        // Code 0 selects the download branch in applyPendingAction.
        pendingAction = 0
        val prefs = SharedPrefs("vip")
        val vipnum = prefs.getInt2("vipnum", 0)
        when {
            vipnum < 3 -> {
                prefs.putInt2("vipnum", vipnum + 1)
                onAdClosed()
            }

            path.isFreeSet -> {
                onAdClosed()
            }

            else -> loadInterstitial()
        }

    }

    override fun onLockScreen(path: Bizhi) {

        TalkingDataReporter.trackEventByVipState("A000015", "A00016")
        // Tracks the event and opens SetingActivity; it does not touch pendingAction or
        // currentBizhi.
        SetingActivity.launch(mActivity)
    }

    override fun onSetLive(bizhi: Bizhi?) {

        showCl1()
    }

    override fun onSetWallpaperAlt(bizhi: Bizhi?) {
        showCl3();
    }

    /**
     * bizhi must not be null: the !! on id throws after the ContentValues are built. Only the two
     * collection columns are written, and the RefreshEvent carries the page index and item to any
     * EventBus subscriber.
     */
    override fun onCollectionChanged(bizhi: Bizhi?, currentPosition: Int) {
        val values = ContentValues()
        values.put("iscollection", bizhi?.iscollection)
        values.put("collection", bizhi?.collection)
        LitePal.update(Bizhi::class.java, values, bizhi!!.id)
        //通过EventBus传递position信息
        EventBus.getDefault().post(RefreshEvent(currentPosition, bizhi))
    }

    override fun onLikeChanged(itemmodel: Bizhi, currentPosition: Int) {
        val values = ContentValues()
        values.put("islike", itemmodel.islike)
        values.put("like_lpcolumn", itemmodel.like)
        LitePal.update(Bizhi::class.java, values, itemmodel.id)
        //通过EventBus传递position信息
        EventBus.getDefault().post(RefreshEvent(currentPosition, itemmodel))
        // Redraws the pager pages so the changed like state shows at once.
        chargeAdapter.notifyDataSetChanged()
    }

    private fun bindClickListeners() {
        // Wires the back button, the close buttons of cl1, cl2 and cl3, the two sound toggles, the
        // "dt" clear button and the external audio picker. The empty listener on mc makes that
        // view clickable, so taps on it stop there.
        findViewCached<QMUIAlphaImageButton>(AppId.qib_back).setOnClickListener { goBack() }

        // 遮罩拦截点击
        findViewCached<ImageView>(AppId.mc).setOnClickListener { }

        // cl1 关闭
        findViewCached<QMUIAlphaImageButton>(AppId.qib_close1).setOnClickListener { hideCl1() }

        // cl3 关闭
        findViewCached<QMUIAlphaImageButton>(AppId.qib_close3).setOnClickListener { hideCl3() }

        // cl2 关闭
        findViewCached<QMUIAlphaImageButton>(AppId.qib_close2).setOnClickListener { hideCl2() }

        // 切换充电提示音
        findViewCached<TextView>(AppId.tbset1).setOnClickListener { toggleCdSetting() }

        // 清除 dt 设置
        findViewCached<TextView>(AppId.tv_clear).setOnClickListener { clearDtSetting() }

        // 切换断电提示音
        findViewCached<TextView>(AppId.tbset2).setOnClickListener { toggleDdSetting() }

        // 选择外部音频
        findViewCached<TextView>(AppId.tv_bd).setOnClickListener { pickAudio() }
    }

    private fun hideCl1() {
        findViewCached<ConstraintLayout>(AppId.cl1).visibility = View.GONE
        findViewCached<ImageView>(AppId.mc).visibility = View.GONE
    }

    private fun hideCl2() {
        findViewCached<ConstraintLayout>(AppId.cl2).visibility = View.GONE
    }

    private fun hideCl3() {
        findViewCached<ConstraintLayout>(AppId.cl3).visibility = View.GONE
        findViewCached<ImageView>(AppId.mc).visibility = View.GONE
    }

    /**
     * Works as a toggle. With no charge sound stored it opens the list and leaves the label as it
     * was. With one stored it clears the key, and the label goes back to the set text.
     */
    private fun toggleCdSetting() {
        val v = prefs.getString2("cdtsy", "")
        if (v.isNullOrEmpty()) {
            // 未设置 -> 展开选择提示音
            showCdList()
        } else {
            // 已设置 -> 清空
            prefs.putString2("cdtsy", "")
        }
        refreshSettingButtons()
    }

    private fun clearDtSetting() {
        // -1 is the value for no selection; grid taps store 0-based positions.
        prefs.putInt2("dt", -1)
        findViewCached<ConstraintLayout>(AppId.cl3).visibility = View.GONE
        findViewCached<ImageView>(AppId.mc).visibility = View.GONE
    }

    private fun toggleDdSetting() {
        val v = prefs.getString2("ddtsy", "")
        if (v.isNullOrEmpty()) {
            showDdList()
        } else {
            prefs.putString2("ddtsy", "")
        }
        refreshSettingButtons()
    }

    private fun pickAudio() {
        // The result comes back through pickerLauncher to onMediaPicked, which reads mode to
        // decide which key gets the path.
        pickerLauncher.launch(MediaPickerParameter().audio().requestCode(1))
    }

    /**
     * Action codes: 0 download, 1 share, 2 set wallpaper, -1 nothing. Set, share and download
     * write it just before deciding whether an ad is needed.
     */
    private var pendingAction = -1 // 记录要做的动作
    override fun onCloseAdClick(bizhi: Bizhi?, currentPosition: Int) {
        // Taps inside the default throttle window are dropped before any VIP check or tracking.
        if (RateLimiter.isThrottledDefault()) return
        if (UserManager.getInstance().isVip()) {
            showMessage(
                findViewCached<QMUIAlphaImageButton>(AppId.qib_back),
                "您已开通会员，广告已去除"
            )

            return
        }
        TalkingDataReporter.trackEventByVipState("A000013", "A00014")
        // 关闭广告后不执行之前的动作
        pendingAction = -1
        loadInterstitial()
    }

    @RequiresApi(23)
    override fun onAdClosed() {
        super.onAdClosed()
        // Posting to a view's queue runs the action on the main thread after the current ad
        // callback has returned.
        findViewCached<TextView>(AppId.tbset2).post { applyPendingAction() }
    }

    private fun applyPendingAction() {
        // Any value other than 0, 1 or 2, such as -1 after the remove-ad button, does nothing.
        when (pendingAction) {
            2 -> {
                val values = ContentValues()
                values.put("isset", 1)
                // isset is written before the overlay and storage checks, so it is recorded even
                // when the user is sent to settings or the save fails.
                currentBizhi?.let { LitePal.update(Bizhi::class.java, values, it.id) }
                // Without the overlay permission the user is sent to the system screen and the
                // method returns. The wallpaper is not set until set is tapped again after
                // permission is granted.
                if (!Settings.canDrawOverlays(mActivity)) {
                    val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                    intent.data = Uri.parse("package:" + getPackageName())
                    startActivityForResult(intent, 0)

                    return
                }
                // This request wraps saveWallpaperThen, which makes its own request for the same
                // permission before saving.
                PermissionRequester.request(
                    mActivity,
                    "用于保存壁纸至本地，并设置壁纸",
                    object : PermissionRequester.PermissionCallback {
                        override fun onGranted() {
                            saveWallpaperThen { path ->
                                if (path.isNullOrEmpty()) {
                                    showMessage(findViewCached<QMUIAlphaImageButton>(AppId.qib_back), "资源失效，设置失败")
                                    return@saveWallpaperThen
                                }

                                // These prefs are only written after a non-empty saved path
                                // exists. AcService is then started as a foreground service from
                                // Android O on, and as a plain service before that.
                                prefs.putBoolean2("ishow", true)
                                prefs.putString2("path", path)

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    mActivity.startForegroundService(
                                        Intent(
                                            mActivity,
                                            AcService::class.java
                                        )
                                    )
                                } else {
                                    mActivity.startService(Intent(mActivity, AcService::class.java))
                                }

                                showMessage(findViewCached<ConstraintLayout>(AppId.cl2), "设置成功")
                            }

                        }
                    },
                    "android.permission.MANAGE_EXTERNAL_STORAGE"
                )


            }

            // Share needs the saved local file, so it goes through the same save path. An empty
            // result shows the share-failed message instead.
            1 -> {
                // 分享
                saveWallpaperThen { path: String? ->
                    if (path.isNullOrEmpty()) showMessage(findViewCached<QMUIAlphaImageButton>(AppId.qib_back), "资源失效，分享失败")
                    else ShareUtils.shareImage(mContext, path)
                }
            }

            0 -> {
                // 下载
                val values = ContentValues()
                // isdownload is marked before the save result is known. The message then reports
                // success or failure from the returned path.
                values.put("isdownload", 1);
                currentBizhi?.let { LitePal.update(Bizhi::class.java, values, it.id) }
                saveWallpaperThen { path -> showMessage(findViewCached<QMUIAlphaImageButton>(AppId.qib_back), if (path.isNullOrEmpty()) "资源失效，保存失败" else "保存成功") }

            }
        }
    }

    /**
     * Single entry point for the three actions; it passes straight through to saveWallpaperLocal
     * with the same callback.
     */
    private fun saveWallpaperThen(doAfter: (String?) -> Unit) {
        saveWallpaperLocal(doAfter)
    }

    private fun saveWallpaperLocal(doAfter: (String?) -> Unit) {

        // The whole save, including the cached-file shortcut, runs only inside onGranted, so
        // doAfter is never called when the permission is refused.
        PermissionRequester.request(mActivity, "用于保存壁纸至本地。", object : PermissionRequester.PermissionCallback {
            override fun onGranted() {
                val dir = App.getInstance().imagePath
                // The target is imagePath plus bigpicture from its last "/". For "pic/123.jpg"
                // that gives imagePath + "/123.jpg". bigpicture must hold a "/": lastIndexOf gives -1
                // otherwise and substring throws.
                val targetPath = dir + currentBizhi!!.bigpicture!!.substring(
                    currentBizhi!!.bigpicture!!.lastIndexOf("/")
                )
                // An existing file at the target is reused as is, with no download, no loading
                // indicator and no media refresh.
                if (File(targetPath).exists()) {
                    doAfter(targetPath)
                    return
                }
                showLoading("")
                // Glide downloads the URL into its own cache file; that file is then copied to
                // targetPath, and the cache copy is left to Glide.
                Glide.with(mContext).asFile().load(currentBizhi?.bigpicture)
                    .into(object : CustomTarget<File>() {
                        override fun onResourceReady(
                            file: File,
                            transition: Transition<in File>?
                        ) {
                            // 在后台线程复制文件
                            thread {
                                val copied = FileUtils.copyFile(file.absolutePath, targetPath)
                                // The copy runs off the main thread. Hiding the loader, the media
                                // scan and doAfter come back to the UI thread because the
                                // callbacks show messages and touch views. The scan runs even when
                                // the copy returned false.
                                runOnUiThread {
                                    hideLoading()
                                    MediaUtils.refreshMedia(mContext, targetPath)
                                    doAfter(if (copied) targetPath else null)
                                }
                            }
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {}
                        // On failure doAfter gets null; the set, share and download branches read
                        // null or empty as failure.
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            hideLoading()
                            doAfter(null)
                        }
                    })
            }
        }, "android.permission.MANAGE_EXTERNAL_STORAGE")
    }

    override fun goBack() {
        finish()
    }

    override fun onShowAdClick(bizhi: Bizhi?, currentPosition: Int) {
        if (RateLimiter.isThrottledDefault()) return
        if (UserManager.getInstance().isVip()) {
            showMessage(
                findViewCached<QMUIAlphaImageButton>(AppId.qib_back),
                "您已开通会员，广告已去除"
            )

            return
        }
        // A null item or null time counts as 0. Viewing is allowed only when DateUtils reports
        // that moment and now as different days, so each item allows at most one reward video per
        // day.
        val last = bizhi?.last_ad_time ?: 0L
        val now = System.currentTimeMillis()
        val canWatch = DateUtils.isDifferentDay(last, now)
       if (!canWatch) {

            showMessage(
                findViewCached<QMUIAlphaImageButton>(AppId.qib_back),
                "当前壁纸已观看广告，可下载或设置壁纸"
            )

            return;
        }
        TalkingDataReporter.trackEventByVipState("A000017", "A00018")

        // A single AdUseCountModel row holds the day's date string and how many reward videos were
        // used that day.
        val model = LitePal.findFirst<AdUseCountModel>(AdUseCountModel::class.java)
        // Same day: the count is checked against 3. Example: with a count of 2 the video is
        // offered and the count becomes 3, and a later item that day gets AdUseTipDialog instead.
        // A stale date skips the check and starts a new day with a count of 1.
        if (DateUtils.isToday(model.getDateStr())) {
            // 先检查“用户是否受限”，若受限则不展示广告
            if (model.getUseCount() < 3) {
                val controller = AdController.getInstance()

                controller.setActivity(mActivity)


                controller.showRewardVideo { result: Int ->

                    showMessage(
                        findViewCached<QMUIAlphaImageButton>(AppId.qib_back),
                        "当前壁纸已观看广告，可下载或设置壁纸"
                    )

                    val nowTime = System.currentTimeMillis()
                    bizhi?.last_ad_time = nowTime
                    // 写数据库用 ContentValues
                    val values = ContentValues()
                    values.put("last_ad_time", nowTime)
                    LitePal.update(Bizhi::class.java, values, bizhi?.id ?: 0L)
                    EventBus.getDefault().post(RefreshEvent(currentPosition, bizhi))
                    chargeAdapter.notifyDataSetChanged()
                    // The count is increased only inside the reward callback, so a video that
                    // never calls back uses up nothing.
                    model.setUseCount(model.getUseCount() + 1)
                    model.saveOrUpdate("id=?", model.getId().toString())
                }
            } else {


                // doBuy clears pendingAction first, so closing the interstitial it opens runs no
                // set, share or download.
                AdUseTipDialog.showDialog(mContext, object : AdUseTipDialog.TipListener {
                    override fun doBuy() {

                        pendingAction = -1
                        loadInterstitial()

                    }
                })
            }
        } else {
            val controller = AdController.getInstance()
            controller.setActivity(mActivity)

            controller.showRewardVideo { result: Int ->

                showMessage(
                    findViewCached<QMUIAlphaImageButton>(AppId.qib_back),
                    "当前壁纸已观看广告，可下载或设置壁纸"
                )

                bizhi?.last_ad_time = System.currentTimeMillis()
                bizhi?.update(bizhi?.id ?: 0L)
                // Starting a new day overwrites the stored date and resets the count to 1, which
                // covers this video.
                model.setDateStr(DateUtils.getDateStr())
                model.setUseCount(1)
                model.saveOrUpdate("id=?", model.getId().toString())
            }
        }
    }

    /**
     * Called on the main thread for each UserEvent. Banner views are removed only if the user is
     * now VIP and the banner holds a child, so non-VIP users keep the banner.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEventMessage(userEvent: UserEvent) {
        if (UserManager.getInstance().isVip() && findViewCached<FrameLayout>(AppId.bannerView).childCount > 0) {
            findViewCached<FrameLayout>(AppId.bannerView).removeAllViews()
        }
    }

    /**
     * Each label follows its key: an empty value shows the set text, and any stored value shows
     * the cancel text. Call it after every write to "cdtsy" or "ddtsy".
     */
    private fun refreshSettingButtons() {
        val dd = prefs.getString2("ddtsy", "")
        findViewCached<TextView>(AppId.tbset2).text =
            if (dd.isNullOrEmpty()) "设置" else "取消设置"
        val cd = prefs.getString2("cdtsy", "")
        findViewCached<TextView>(AppId.tbset1).text =
            if (cd.isNullOrEmpty()) "设置" else "取消设置"
    }

    private fun showCl3() {

        findViewCached<ConstraintLayout>(AppId.cl3).visibility = View.VISIBLE
        findViewCached<ImageView>(AppId.mc).visibility = View.VISIBLE
    }


    private fun showDdList() {
        // mode is set before the list fills so that play and set taps, and a later picked file, go
        // to the power-off key.
        mode = 2

        findViewCached<ConstraintLayout>(AppId.cl2).visibility = View.VISIBLE
        findViewCached<ImageView>(AppId.mc).visibility = View.VISIBLE
        findViewCached<RecyclerView>(AppId.rv1).adapter =
            ypAdapter
        // The asset folder name matches mode ("2" here, "3" for charge). Play and set build the
        // item path as folder/name, such as "2/x.mp3" for item "x.mp3".
        ypAdapter.setNewInstance(FileUtils.listAssetFiles(mActivity, "2"))

    }

    private var mode = 3 // 2：断电提示音，3：充电提示音

    private fun showCdList() {
        mode = 3

        findViewCached<ConstraintLayout>(AppId.cl2).visibility = View.VISIBLE
        findViewCached<ImageView>(AppId.mc).visibility = View.VISIBLE

        findViewCached<RecyclerView>(AppId.rv1).adapter =
            ypAdapter
        ypAdapter.setNewInstance(FileUtils.listAssetFiles(mActivity, "3"))

    }

    private fun showCl1() {
        findViewCached<ConstraintLayout>(AppId.cl1).visibility = View.VISIBLE
        findViewCached<ImageView>(AppId.mc).visibility = View.VISIBLE
    }


    /**
     * One player for the activity, reused by each play tap and released in onDestroy.
     */
    private val player = MediaPlayer()

    private fun playAudio(audioFilePath: String, isAsset: Boolean) {
        try {
            // reset puts a reused player back in the idle state, which setDataSource needs;
            // without it a second tap would fail.
            player.reset()
            if (isAsset) {
                // 如果是 assets 文件，通过 assets 打开音频文件
                val afd = assets.openFd(audioFilePath)
                player.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                // The descriptor is closed once the data source is set. The offset and length
                // still tell the player which part of the asset to read.
                afd.close()
            } else {
                // 如果是外部文件路径，直接设置数据源
                player.setDataSource(audioFilePath)
            }
            player.setOnCompletionListener { mp: MediaPlayer? ->
            }
            player.setLooping(false)
            player.setOnPreparedListener { mp: MediaPlayer? ->
                // 准备完成后开始播放
                player.start()
            }
            // prepare blocks until the player is ready, and playback starts from the prepared
            // listener set above. Only IOException is turned into the load-failed message.
            player.prepare()

        } catch (e: IOException) { // Handle error loading audio file
            showMessage(findViewCached<QMUIAlphaImageButton>(AppId.qib_back), "音频加载失败")
        }
    }


    private fun setupRecyclerViews() {
        ypAdapter = YpAdapter()
        dtAdapter = DtAdapter()

        findViewCached<RecyclerView>(AppId.rv1).apply {
            layoutManager = LinearLayoutManager(mActivity)
            adapter = ypAdapter
        }

        findViewCached<RecyclerView>(AppId.rv2).apply {
            layoutManager = GridLayoutManager(mActivity, 4)
            adapter = dtAdapter
        }
        val setIcons: List<Int> = WallpaperUtils.getWallpaperIcons()
        // The grid lists the icons from WallpaperUtils, four per row. A tap stores the icon's
        // 0-based position under "dt"; for example, the fourth icon stores 3. It then closes cl3
        // and mc.
        dtAdapter.setList(setIcons)

        // 常规 item 点击
        dtAdapter.setOnItemClickListener { adapter1: BaseQuickAdapter<*, *>?, view: View?, position: Int ->
            prefs.putInt2("dt", position)
            Log.i("8989", "inirv: " + prefs.getString2("cdtsy", ""))
            showMessage(findViewCached<QMUIAlphaImageButton>(AppId.qib_back), "设置成功")

            findViewCached<ConstraintLayout>(AppId.cl3).visibility = View.GONE
            findViewCached<ImageView>(AppId.mc).visibility = View.GONE

        }

        // 用子视图的点击 ID
        ypAdapter.addChildClickViewIds(R.id.tbset, R.id.qibstrat)
        // 然后只用这一个回调
        ypAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                // qibstrat only plays an asset from the folder that matches mode and changes no
                // setting.
                R.id.qibstrat -> {
                    // 播放
                    if (mode == 2) {
                        playAudio("2/${ypAdapter.getItem(position)}", true)
                    } else {
                        playAudio("3/${ypAdapter.getItem(position)}", true)
                    }

                }

                // tbset stores the asset path under the key chosen by mode: 3 writes "cdtsy" and 2
                // writes "ddtsy". The matching sdcard flag is set to true for an asset choice, and
                // the button labels are refreshed.
                R.id.tbset -> {
                    // 设置提示音

                    if (mode == 3) {
                        prefs.putString2("cdtsy", "3/${ypAdapter.getItem(position)}")
                        prefs.putBoolean2("iscdsdcard", true)

                        Log.i("8989", "inirv: " + prefs.getString2("cdtsy", ""))
                        showMessage(findViewCached<QMUIAlphaImageButton>(AppId.qib_back), "设置成功")


                        findViewCached<ConstraintLayout>(AppId.cl2).visibility = View.GONE
                        refreshSettingButtons()
                    } else {
                        prefs.putString2("ddtsy", "2/${ypAdapter.getItem(position)}")
                        prefs.putBoolean2("isddsdcard", true)

                        Log.i("8989", "inirv: " + prefs.getString2("ddtsy", ""))
                        showMessage(findViewCached<QMUIAlphaImageButton>(AppId.qib_back), "设置成功")


                        findViewCached<ConstraintLayout>(AppId.cl2).visibility = View.GONE
                        refreshSettingButtons()
                    }
                }
            }
        }
    }

    private fun onMediaPicked(result: MediaPickerResult) {

        // If isPicker is false, nothing happens and any stored sound stays as it was.
        if (result.isPicker) { //判断是否选择了媒体


            //获取音频路径
            if (mode == 3) {
                // A picked file stores its first path as given and sets the sdcard flag to false,
                // unlike the asset choice. It then closes cl2 and mc and refreshes the labels.
                prefs.putString2("cdtsy", result.getFirstPath())
                prefs.putBoolean2("iscdsdcard", false)

                Log.i("8989", "inirv: " + prefs.getString2("cdtsy", ""))
                showMessage(findViewCached<QMUIAlphaImageButton>(AppId.qib_back), "设置成功")


                findViewCached<ConstraintLayout>(AppId.cl2).visibility = View.GONE
                findViewCached<ImageView>(AppId.mc).visibility = View.GONE
                refreshSettingButtons()
            } else {
                prefs.putString2("ddtsy", result.getFirstPath())
                prefs.putBoolean2("isddsdcard", false)
                Log.i("8989", "inirv: " + prefs.getString2("ddtsy", ""))
                showMessage(findViewCached<QMUIAlphaImageButton>(AppId.qib_back), "设置成功")


                findViewCached<ConstraintLayout>(AppId.cl2).visibility = View.GONE
                findViewCached<ImageView>(AppId.mc).visibility = View.GONE
                refreshSettingButtons()
            }
        }
    }
}
