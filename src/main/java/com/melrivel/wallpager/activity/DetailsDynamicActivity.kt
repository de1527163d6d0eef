/*
 * Shows a swipeable pager of wallpaper entries passed in by intent and handles the actions the
 * pager adapter reports back: like, collect, download, set as wallpaper, share and ad unlocking.
 * Each gated action stores the item in bizhi and an action code in adType, then either runs at
 * once or goes through an interstitial, and onFullScreenAdDismiss reads adType to perform it. It
 * runs at once during the first three gated uses, counted in shared preferences, or when the item
 * is free. Actions that need the file go through downloadWallpaper, which reuses a saved copy or
 * fetches one with Glide. Wallpaper changes arrive as a broadcast, are reposted as an EventBus
 * event, and a nested checker tests manufacturer-specific background-launch permissions.
 */
package com.melrivel.wallpager.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.AppOpsManager
import android.app.WallpaperManager
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.util.Log
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bz.ziti.diy.R
import com.dingmouren.videowallpaper.VideoWallpaper
import com.zendarel.media.picker.utils.MediaUtils
import com.zendarel.media.picker.utils.permission.PermissionRequester
import com.melrivel.wallpager.App
import com.melrivel.wallpager.ad.AdActivity
import com.melrivel.wallpager.ad.AdController
import com.melrivel.wallpager.adapter.ShowAdapter
import com.melrivel.wallpager.entity.AdUseCountModel
import com.melrivel.wallpager.entity.Bizhi
import com.melrivel.wallpager.entity.RefreshEvent
import com.melrivel.wallpager.entity.SetSureEvent
import com.melrivel.wallpager.loginAndVip.model.UserEvent
import com.melrivel.wallpager.user.UserManager
import com.melrivel.wallpager.util.DateUtils
import com.melrivel.wallpager.util.LocalDataManager
import com.melrivel.wallpager.util.RateLimiter
import com.melrivel.wallpager.util.ShareUtils
import com.melrivel.wallpager.util.SharedPrefs
import com.melrivel.wallpager.util.TalkingDataReporter
import com.melrivel.wallpager.util.WallpaperUtils
import com.melrivel.wallpager.view.AdUseTipDialog
import com.melrivel.wallpager.view.SetsureDialog
import java.io.File
import kotlin.concurrent.thread
import kotlinx.android.synthetic.main.activity_details.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.litepal.LitePal

/**
 * Details 视频壁纸
 */
class DetailsDynamicActivity : AdActivity(), ShowAdapter.ShowListener  {

    /**
     * Index of the page being shown. It is seeded from the intent, handed to the adapter, and then
     * kept in step by onPageSelected through setPosition.
     */
    private var position = 0
    /**
     * type and name are only passed on inside RefreshEvent so listeners can tell which list the
     * change came from.
     */
    private var type = ""
    private var name = ""
    private var dataList: ArrayList<Bizhi> = ArrayList()
    /**
     * Item the pending gated action works on. It is set before adType, because
     * onFullScreenAdDismiss and downloadWallpaper read it later, possibly after an ad.
     */
    private var bizhi: Bizhi? = null
    /**
     * Created in init and used only by the adType 2 branch to apply the downloaded video.
     */
    private var videoWallpaper:VideoWallpaper?=null
    /**
     * Kept so that onDestroy can unregister exactly the receiver that init registered.
     */
    private var wallpaperChangeReceiver: WallpaperChangeReceiver? = null

    private lateinit var adapter: ShowAdapter

    /**
     * 广告形式 0:下载，1:设置壁纸，2:设置视频壁纸，3:分享
     * [onFullScreenAdDismiss]
     */
    private var adType = -1

    /**
     * The extra keys used here ("Data", "Position", "type", "name") must match the ones read in
     * init.
     */
    companion object Launcher {
        fun start(context: Context?, data: ArrayList<Bizhi> , position: Int){
            context?.startActivity<DetailsDynamicActivity>(
                "Data" to data,
                "Position" to position
            )
        }

        fun startWithType(context: Context?, data: ArrayList<Bizhi>, position: Int,mType:String,mname:String){
            context?.startActivity<DetailsDynamicActivity>(
                "Data" to data,
                "Position" to position,
                "type" to mType,
                "name" to mname
            )
        }
    }

    fun setPosition(position: Int) {
        this.position = position
    }

    override fun init() {
        videoWallpaper = VideoWallpaper()
        // The current field value (0) is the default when no position extra is present.
        position = intent.getIntExtra("Position",this.position)
        // A string template turns a missing extra into the text "null" rather than a null value,
        // so type and name are never null.
        type = "${intent.getStringExtra("type")}"
        name = "${intent.getStringExtra("name")}"
        // If the list extra is absent, the empty list stays and the pager shows no pages.
        dataList = intent.getParcelableArrayListExtra<Bizhi>("Data")?: dataList
        qib_back.setOnClickListener {
            goBack()
        }
        // The adapter gets the same list instance that onPageSelected indexes, so positions from
        // the pager are valid indexes into dataList.
        adapter = ShowAdapter(dataList,position)
        adapter.setListener(this)
        vvp_show.adapter = adapter
        // Keeps up to four pages on each side of the current one alive, so nearby pages do not
        // reload while swiping.
        vvp_show.offscreenPageLimit = 4
        vvp_show.setOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                setPosition(position)
                adapter.setCurrentPosition(position)
                //浏览历史
                LocalDataManager.saveBizhiHistory(dataList[position])
            }
        })
        // The pager starts on page 0, so a jump is needed only for other positions; passing false
        // skips the scroll animation.
        if (position != 0) {
            vvp_show.setCurrentItem(position, false)
        }
        showBannerAd(bannerView)

        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_WALLPAPER_CHANGED)
        wallpaperChangeReceiver = WallpaperChangeReceiver()
        // Registered for the lifetime of the activity; the matching unregisterReceiver is in
        // onDestroy.
        registerReceiver(wallpaperChangeReceiver, filter)

        loadAds()
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy so the receiver does not outlive the context it was
        // registered on.
        wallpaperChangeReceiver?.let { unregisterReceiver(it) }
        super.onDestroy()
    }
   

    /**
     * 壁纸已改变
     */
    class WallpaperChangeReceiver : BroadcastReceiver() {
        /**
         * Runs with no reference to the activity. It only reposts the broadcast as a SetSureEvent,
         * which reaches setsure through EventBus.
         */
        override fun onReceive(context: Context?, intent: Intent) {
            if (Intent.ACTION_WALLPAPER_CHANGED == intent.action) {
                EventBus.getDefault().post(SetSureEvent())
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun setsure(event: SetSureEvent?) {
        // WallpaperManager.getWallpaperInfo returns null when the current wallpaper is a static
        // image. The success dialog therefore appears only when a live wallpaper whose package
        // equals this app's package is active.
        val wm=WallpaperManager.getInstance(applicationContext)
        val inf=wm.getWallpaperInfo()
        if(inf!=null){
            val packageName = inf.packageName
            Log.i("89898", "setsure: "+packageName)
            if(packageName==App.getInstance().packageName){
                SetsureDialog.show(mActivity,"壁纸设置成功" )
            }

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_details
    }

    /**
     * 退出页面
     */
    override fun goBack() {
        finish()
    }

    /**
     * 设置壁纸
     */
    override fun onSetWallpaper(bizhi: Bizhi) {

        // Set-wallpaper goes through the video branch (adType 2) of onFullScreenAdDismiss.
        TalkingDataReporter.trackEventByVipState("A000019", "A00020")
        this.bizhi = bizhi
        adType = 2
        val vip = SharedPrefs("vip")
        // The "vipnum" counter is shared by download, both set actions and share. Reads of 0, 1
        // and 2 run the action at once and store 1, 2 and 3. From a stored 3, only a free item
        // skips the interstitial.
        var readVipnum = vip.getInt2("vipnum", 0)
        if(readVipnum<3){
            readVipnum++
            vip.putInt2("vipnum",readVipnum)
            onFullScreenAdDismiss()
        }else if (bizhi.isFreeSet){
            onFullScreenAdDismiss()
        }else{
            loadInterstitial()
        }
    }
    /**
     * 收藏点击更新
     */
    override fun onCollectionChanged(bizhi: Bizhi?, position: Int) {
        // Copies the item's collection flag and count into its database row, then posts a
        // RefreshEvent carrying this screen's name, type and position. bizhi must be non-null,
        // because the !! on the id throws otherwise.
        val values = ContentValues()
        values.put("iscollection", bizhi?.iscollection)
        values.put("collection", bizhi?.collection)
        LitePal.update(Bizhi::class.java, values, bizhi!!.id)
        EventBus.getDefault().post(RefreshEvent(name, type, position, bizhi))
    }
    /**
     * 下载
     */
    override fun onDownload(bizhi: Bizhi) {
        //统计点击
        TalkingDataReporter.trackEventByVipState("A000021", "A00022")
        this.bizhi = bizhi
        adType = 0
        val vip = SharedPrefs("vip")
        var readVipnum = vip.getInt2("vipnum", 0)
        if(readVipnum<3){
            readVipnum++
            vip.putInt2("vipnum",readVipnum)
            onFullScreenAdDismiss()
        }else if (bizhi.isFreeSet){
            onFullScreenAdDismiss()
        }else{
            loadInterstitial()
        }


    }
    /**
     * 去看广告
     */
    override fun onShowAdClick(bizhi: Bizhi?, position: Int) {
        // Throttled taps return silently. VIP users only see a tip, because they have no ads to
        // watch.
        if (RateLimiter.isThrottledDefault()) return
        if(UserManager.getInstance().isVip()){
            showTipOn(qib_back,"您已开通会员，广告已去除")
            return;
        }
        //检查上次看广告的解锁是否已失效
        val unlockTime = bizhi?.last_ad_time?: 0L
        if (DateUtils.isDifferentDay(unlockTime,System.currentTimeMillis())){
            //统计点击
            TalkingDataReporter.trackEventByVipState("A000017","A00018")
            //查库
            val model = LitePal.findFirst(AdUseCountModel::class.java)
            //当天已记录过次数，次数满3，弹提示
            if (DateUtils.isToday(model.dateStr)) {
                // Up to three reward videos per day. With the stored count at 2 the video still
                // plays and the count becomes 3. The next tap that day opens AdUseTipDialog
                // instead.
                if (model.useCount < 3) {
                    AdController.getInstance().setActivity(mActivity)
                    // The lambda holds the unlock bookkeeping. It stamps the item's time in memory
                    // and in its row, informs other screens, redraws the pages and raises the
                    // daily count.
                    AdController.getInstance().showCachedFullVideo {
                        showTipOn(qib_back, "当前壁纸，可下载或设置壁纸")
                        val currentTime = System.currentTimeMillis()
                        bizhi?.last_ad_time = currentTime
                        val values1 = ContentValues();
                        values1.put("last_ad_time", currentTime)
                        LitePal.update(Bizhi::class.java, values1, bizhi?.id ?: 0L);
                        EventBus.getDefault().post(RefreshEvent(name, type, position, bizhi))
                        adapter.notifyDataSetChanged()
                        model.useCount = model.useCount + 1
                        // Saves the single AdUseCountModel row, matched by its own id.
                        model.saveOrUpdate("id=?", model.id.toString())
                    }
                } else {
                    AdUseTipDialog.showDialog(mContext, object : AdUseTipDialog.TipListener {
                        override fun doBuy() {
                            // Clears adType, so the interstitial opened from the dialog performs
                            // no pending action when dismissed.
                            adType = -1
                            loadInterstitial()
                        }
                    })
                }
            }
            //重新记录日期和次数
            else {
                //开始观看广告
                AdController.getInstance().setActivity(mActivity)
                AdController.getInstance().showCachedFullVideo() {
                    showTipOn(qib_back,"当前壁纸已解锁，可下载或设置壁纸")
                    bizhi?.last_ad_time = System.currentTimeMillis()
                    bizhi?.update(bizhi.id);
                    // The stored date is not today, so the counter restarts: today's date is saved
                    // with a count of 1 for the video just watched.
                    model.dateStr = DateUtils.getDateStr()
                    model.useCount = 1
                    model.saveOrUpdate("id=?", model.id.toString())
                }
            }
        } else{
            // The item was unlocked earlier today, so no ad is needed.
            showTipOn(qib_back,"当前壁纸已解锁，可下载或设置壁纸")
        }

    }

    /**
     * 点赞点击更新
     */
    override fun onLikeChanged(bizhi: Bizhi?, position: Int) {
        // Stores the like flag and count in the "islike" and "like_lpcolumn" columns. The same
        // non-null requirement on bizhi applies as in onCollectionChanged.
        val values = ContentValues()
        values.put("islike", bizhi?.islike)
        values.put("like_lpcolumn", bizhi?.like)
        LitePal.update(Bizhi::class.java, values, bizhi!!.id)
        EventBus.getDefault().post(RefreshEvent(name, type, position, bizhi))
    }

    /**
     * 设置动态壁纸，需要后台弹出权限
     */
    override fun onSetShow(bizhi: Bizhi) {
        // Checked before any counting, so a refused permission neither uses up one of the three
        // direct uses nor starts an ad.
        if (!PermissionChecker.hasBackgroundPermission(mActivity)) {
            showErrorTip(vvp_show, "请先打开后台弹出权限")
            return
        }
        TalkingDataReporter.trackEventByVipState("A000015", "A00016")
        this.bizhi = bizhi
        adType = 1
        val vip = SharedPrefs("vip")
        // Same three-use gate as in onSetWallpaper, on the same "vipnum" counter.
        val readVipnum = vip.getInt2("vipnum", 0)
        if(readVipnum<3){
            vip.putInt2("vipnum",readVipnum + 1)
            onFullScreenAdDismiss()
        }else if (bizhi.isFreeSet){
            onFullScreenAdDismiss()
        }else{
            loadInterstitial()
        }
    }

    override fun onCloseAd(bizhi: Bizhi?, position: Int) {
        if (RateLimiter.isThrottledDefault()) return
        if(UserManager.getInstance().isVip()){
            showTipOn(qib_back,"您已开通会员，广告已去除")
            return
        }
        TalkingDataReporter.trackEventByVipState("A000013","A00014")
        // 关闭广告后不执行之前的动作
        adType = -1
        loadInterstitial()
    }

    /**
     * 分享
     */
    override fun onShare(bizhi: Bizhi?) {
        TalkingDataReporter.trackEventByVipState("A000023", "A00024")
        // A null argument keeps the previously selected item as the share target.
        if (bizhi != null) {
            this.bizhi = bizhi
        }
        adType = 3
        val vip = SharedPrefs("vip")
        val readVipnum = vip.getInt2("vipnum", 0)
        if(readVipnum<3){
            vip.putInt2("vipnum",readVipnum + 1)
            onFullScreenAdDismiss()
        }else if (bizhi != null && bizhi.isFreeSet){
            onFullScreenAdDismiss()
        }else{
            loadInterstitial()
        }
    }

    override fun onTagClick(tag: String?) {
        SearchActivity.launchWithTitle(mActivity, tag)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEventMessage(event: UserEvent) {
        // Once the user is VIP, the banner container in bannerView is emptied, so the ad
        // disappears without reopening the screen.
        if (UserManager.getInstance().isVip()) {
            val parent = bannerView
            if (parent.getChildCount() > 0) {
                parent.removeAllViews()
            }
        }
    }

    override fun onFullScreenAdDismiss() {
        // Reached either directly from the gated actions or after a full-screen ad. adType chooses
        // the action: 0 download, 1 live wallpaper, 2 video wallpaper, 3 share, and any other
        // value does nothing.
        super.onFullScreenAdDismiss()

        // Posting to the view queue runs the action on the main thread after the current callback
        // has returned.
        qib_back.post {
            when(adType){
                //下载
                0 -> {
                    val values = ContentValues();
                    values.put("isdownload",1)
                    // The download flag is written before the file is fetched, so the row is
                    // marked even if the fetch fails.
                    bizhi?.id?.let { LitePal.update(Bizhi::class.java, values, it) };
                    downloadWallpaper {
                        val tip = when {
                            it.isNullOrEmpty() -> "资源失效，保存失败"
                            else -> "保存成功"
                        }
                        showTipOn(qib_back, tip)
                    }
                }
                //设置壁纸
                1 ->{
                    val values = ContentValues();
                    values.put("isset",1)
                    bizhi?.id?.let { LitePal.update(Bizhi::class.java, values, it) };
                    downloadWallpaper {
                        when {
                            // A null or empty path means the file could not be fetched or copied.
                            it.isNullOrEmpty() -> showTipOn(qib_back, "资源未加载完成，请稍后重试")
                            //设置动态壁纸
                            else -> WallpaperUtils.applyLiveWallpaper(this,it){
                                showTipOn(qib_back, "设置成功")
                            }
                        }
                    }
                }

                //视频壁纸
                2->{
                    val values = ContentValues();
                    values.put("isset",1)
                    bizhi?.id?.let { LitePal.update(Bizhi::class.java, values, it) };
                    downloadWallpaper {
                        when {
                            it.isNullOrEmpty() -> showTipOn(qib_back, "资资源还未加载成功，请稍后重试")
                            else -> {
                                // The path is saved under "current_wallpaper" in "wallpaper_prefs"
                                // before VideoWallpaper is applied.
                                val preferences = getSharedPreferences("wallpaper_prefs", Context.MODE_PRIVATE)
                                val editor = preferences.edit()
                                editor.putString("current_wallpaper", it)
                                editor.commit()
                                videoWallpaper?.setWallpaper(mActivity,it)

                            }
                        }
                    }
                }
                //分享
                3->{
                    downloadWallpaper {
                        when {
                            // The share goes ahead only with a path to a local file that exists.
                            it.isNullOrEmpty() -> showTipOn(qib_back, "图片失效，分享失败")
                            else -> ShareUtils.shareImage(mContext, it)
                        }
                    }
                }
            }
        }
    }

    /**
     * 下载保存壁纸
     */
    private fun downloadWallpaper(onFileReady: (file: String?) -> Unit) {
        // Every path into onFileReady runs inside onGranted, so no callback is shown here when the
        // permission is refused.
        PermissionRequester.request(mActivity,"用于保存壁纸至本地。", object :
            PermissionRequester.PermissionCallback {
            override fun onGranted() {
                val albumPath = App.getInstance().imagePath
                // Everything from the last "/" of bigpicture is appended to the album path, e.g.
                // "img/a.mp4" gives imagePath + "/a.mp4". bigpicture therefore must contain "/".
                val filePath = albumPath + bizhi!!.bigpicture.substring(bizhi!!.bigpicture.lastIndexOf("/"))
                val file = File(filePath)
                // A file saved earlier is reused without a network call.
                if (file.exists()) {
                    onFileReady?.invoke(filePath)
                } else {
                    showLoading("")
                    // Glide fetches the remote resource into a cache File. The callback below
                    // copies it to filePath and reports the result.
                    Glide.with(mContext).asFile().load(bizhi!!.bigpicture).into(object : com.bumptech.glide.request.target.CustomTarget<File>(){
                        override fun onResourceReady(resource: File, transition: com.bumptech.glide.request.transition.Transition<in File>?) {
                            // Copying is done off the main thread; loading state and the callback
                            // go back to the UI thread through runOnUiThread.
                            thread {
                                // copyTo does not overwrite by default and throws if the target
                                // already exists. runCatching turns any exception into copied =
                                // false.
                                val copied = runCatching { resource.copyTo(file) }.isSuccess
                                runOnUiThread {
                                    hideLoading()
                                    //通知媒体库更新
                                    MediaUtils.refreshMedia(mContext,filePath)
                                    onFileReady?.invoke(if (copied) filePath else null)
                                }
                            }
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {
                        }

                        // On a failed fetch, the loading indicator is hidden and a null path is
                        // passed, so each caller shows its failure tip.
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            hideLoading()
                            onFileReady?.invoke(null)
                        }

                    })
                }
            }
            },Manifest.permission.MANAGE_EXTERNAL_STORAGE)
    }

    /**
     * 判断当前手机是否具备后台弹出权限
     */
    object PermissionChecker {
        fun isOppo(): Boolean {
            return isBrand("oppo")
        }

        fun isVivo(): Boolean {
            return isBrand("vivo")
        }

        fun isXiaomi(): Boolean {
            return isBrand("xiaomi")
        }

        private fun isBrand(brand: String): Boolean {
            // Case-insensitive comparison with Build.MANUFACTURER, so a manufacturer string in
            // capitals still matches the lowercase literal.
            return brand.equals(Build.MANUFACTURER, ignoreCase = true)
        }

        @SuppressLint("Range")
        private fun getVivoState(context: Context): Int {
            // Asks a manufacturer content provider for this package's background-start state. The
            // currentstate column is read from the first matching row.
            val uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/start_bg_activity")
            val selection = "pkgname = ?"
            val cr = context.contentResolver
            val pkgName = context.packageName
            // Starts at 1, the not-permitted value for isVivoPermitted. A missing provider, no
            // row, or a query exception all leave the answer as not permitted.
            var currentState = 1
            try {
                cr.query(uri, null, selection, arrayOf(pkgName), null)?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        currentState = cursor.getInt(cursor.getColumnIndex("currentstate"))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return currentState
        }

        /**
         * Only a stored state of 0 counts as permitted.
         */
        private fun isVivoPermitted(context: Context) = getVivoState(context) == 0

        private fun checkXiaomiOpPermission(context: Context): Boolean {
            val manager: AppOpsManager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            return try {
                // checkOpNoThrow is looked up by reflection with an (int, int, String) signature
                // and called with this app's uid and package.
                val method = manager.javaClass
                    .getMethod("checkOpNoThrow", Int::class.java, Int::class.java, String::class.java)
                // 10021：小米后台弹出界面的操作码
                (method.invoke(manager, 10021, Process.myUid(), context.packageName) as Int) == AppOpsManager.MODE_ALLOWED
            } catch (e: Exception) {
                e.printStackTrace()
                // Any reflection or invocation failure is treated as not permitted.
                false
            }
        }

        /**
         * Picks one check by manufacturer, in the order shown. Settings.canDrawOverlays exists
         * from API 23 (M), hence the version guard. Devices from other manufacturers, and that
         * branch below M, fall through to true.
         */
        fun hasBackgroundPermission(context: Context): Boolean {
            return when {
                isXiaomi() -> checkXiaomiOpPermission(context)
                isVivo() -> isVivoPermitted(context)
                isOppo() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> Settings.canDrawOverlays(context)
                else -> true
            }
        }
    }


}
