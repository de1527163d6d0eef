/*
 * Shows the image paths passed in the intent as a swipeable pager and saves the chosen image to
 * the app's image folder. A path can be chosen with the top bar's download button or through the
 * adapter's PathSelectListener callbacks. Either way it is stored in curPath. A logged-in user
 * goes straight to onAdClosed; anyone else sees an interstitial first, and closing that ad calls
 * the same onAdClosed. onAdClosed then runs downloadCurrent, which asks for the storage
 * permission, skips files already on disk, downloads the rest, and closes the activity when a
 * download succeeds.
 */
package com.bz.ziti.diy.activity

import android.Manifest
import android.text.TextUtils
import androidx.viewpager.widget.ViewPager
import com.bz.ziti.diy.R
import com.bz.ziti.diy.adapter.ImagePagerAdapter
import com.melrivel.wallpager.App
import com.melrivel.wallpager.ad.AdActivity
import com.melrivel.wallpager.user.UserManager
import com.rxjava.rxlife.RxLife
import com.zendarel.media.picker.utils.MediaUtils
import com.zendarel.media.picker.utils.permission.PermissionRequester
import io.reactivex.rxjava3.functions.Consumer
import kotlinx.android.synthetic.main.activity_show.*
import java.io.File
import rxhttp.wrapper.param.RxHttp

class ShowActivity : AdActivity(), ImagePagerAdapter.PathSelectListener {

    private lateinit var imagePaths: ArrayList<String>
    private lateinit var adapter: ImagePagerAdapter
    /**
     * Set on every pause, so the adapter reloads once on the next resume, for example after an
     * interstitial or a permission dialog.
     */
    private var needsRefresh: Boolean = false
    /**
     * The path waiting to be downloaded. onPathSelected sets it, onPathCleared empties it, and
     * downloadCurrent reads it, possibly after an ad has run in between.
     */
    private lateinit var curPath: String
    /**
     * Stays at -1 until init copies the intent's "position" into it. After that it follows each
     * page change, and onPathCleared compares it with 3.
     */
    private var curPosition = -1
    override fun onAdClosed() {
        super.onAdClosed()
        // Posting defers the download to a later pass of the main-thread message loop, after the
        // ad-close handling has returned.
        vvp_show.post {
            downloadCurrent()
        }
    }

    override fun onPathSelected(path: String) {
        curPath = path
        if (UserManager.getInstance().isLogin) {
            // Logged-in users skip the ad but still go through onAdClosed, so super.onAdClosed()
            // runs for them too.
            onAdClosed()
        } else {
            loadInterstitial()
        }
    }

    override fun onPathCleared(path: String) {
        curPath = ""
        // Pages 0 to 2 need no unlock; any later page goes through loadInterstitial first. The
        // path is emptied so that downloadCurrent, here or after the ad, fetches nothing.
        if (curPosition < 3) {
            downloadCurrent()
        } else {
            loadInterstitial()
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_show

    override fun init() {
        qmui_top_bar.setBottomDividerAlpha(0)
        qmui_top_bar.addLeftImageButton(R.mipmap.icon_back_n, R.id.top_bar_left_image).setOnClickListener {
            this@ShowActivity.finish()
        }
        qmui_top_bar.addRightImageButton(R.mipmap.icon_down, R.id.top_bar_right_image).setOnClickListener {
            // Uses the page on screen, not curPosition. The call goes through onPathSelected, so
            // the same login and ad check applies.
            val pos = vvp_show.currentItem
            onPathSelected(imagePaths[pos])
        }


        val paths: ArrayList<String>? = intent.getStringArrayListExtra("data")
        val pos: Int = intent.getIntExtra("position", 0)
        // With a missing or empty "data" extra, the activity closes before the adapter or the
        // pager listener is set up.
        if (paths == null || paths.isEmpty()) {
            finish()
            return
        }

        curPosition = pos
        imagePaths = paths
        // The adapter also receives the start position, and it gets each later position through
        // setCurrentPosition.
        adapter = ImagePagerAdapter(paths, pos)
        adapter.setListener(this)
        vvp_show.adapter = adapter
        // Keeps up to four pages on each side of the current one alive.
        vvp_show.offscreenPageLimit = 4
        vvp_show.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                curPosition = position
                adapter.setCurrentPosition(position)
            }
        })
        // Page 0 is already the pager's default, so the jump is needed only for other positions.
        // Passing false skips the scroll animation.
        if (pos != 0) {
            vvp_show.setCurrentItem(pos, false)
        }
        showBannerAd(frame_container)

    }


    override fun onPause() {
        super.onPause()
        needsRefresh = true
    }

    override fun onResume() {
        super.onResume()
        if (needsRefresh) {
            adapter.refresh()
            needsRefresh = false
        }

    }

    private fun downloadCurrent() {
        // An empty path, as left by onPathCleared, makes the whole download a no-op.
        if (!TextUtils.isEmpty(curPath)) {
            PermissionRequester.request(
                this,
                "用于保存壁纸至本地。",
                object : PermissionRequester.PermissionCallback {

                    override fun onGranted() {
                        val app = App.getInstance()
                        // Appends everything from the first "/" onward, e.g. "img/a/b.png" gives
                        // imagePath + "/a/b.png".
                        val savePath = app.imagePath + curPath.substring(curPath.indexOf("/"))
                        val saveFile = File(savePath)
                        // A file already at the target path counts as downloaded, and no request
                        // is sent.
                        if (saveFile.exists()) {
                            showSuccessTip(qmui_top_bar, "已下载！")
                            return
                        }
                        showLoading("正在下载...")
                        // RxLife.toMain delivers results on the main thread and ties the
                        // subscription to this activity's lifecycle.
                        RxHttp.get(curPath).asDownload(savePath).to(RxLife.toMain(this@ShowActivity))
                            .subscribe(object : Consumer<String> {

                                override fun accept(s: String) {
                                    hideLoading()
                                    showSuccessTip(qmui_top_bar, "下载成功~")
                                    // Tells the media store about the new file so that galleries
                                    // can list it. Then the activity closes.
                                    MediaUtils.refreshMedia(
                                        mContext,
                                        savePath
                                    )
                                    finish()
                                }
                            }, object : Consumer<Throwable> {

                                // On failure the activity stays open, so the user can try again.
                                override fun accept(throwable: Throwable) {
                                    hideLoading()
                                    throwable.printStackTrace()
                                    showErrorTip(qmui_top_bar, "下载失败！")
                                }
                            })

                    }
                },
                Manifest.permission.MANAGE_EXTERNAL_STORAGE
            )
        }

    }
}
