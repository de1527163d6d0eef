/*
 * Hosts the app's four tabs in a pager switched by four image buttons, shows a banner ad, and may
 * start AcService depending on a stored flag. On start it also spawns a worker thread that
 * recounts how many static wallpapers match each album and writes that count into the album's size
 * column. A UserEvent received on the main thread removes the banner once the user is a VIP.
 */
package com.melrivel.wallpager.activity

import android.content.ContentValues
import android.content.Intent
import android.os.Build
import android.util.Log
import com.bz.ziti.diy.R
import com.melrivel.wallpager.App
import com.melrivel.wallpager.ad.AdActivity
import com.melrivel.wallpager.adapter.FragmentAdapter
import com.melrivel.wallpager.base.BaseFragment
import com.melrivel.wallpager.entity.Bizhi
import com.melrivel.wallpager.entity.Bizhizj
import com.melrivel.wallpager.fragment.HomeFragment
import com.melrivel.wallpager.fragment.Tab2Fragment
import com.melrivel.wallpager.fragment.Tab3Fragment
import com.melrivel.wallpager.loginAndVip.model.UserEvent
import com.melrivel.wallpager.loginAndVip.ui.MineFragment
import com.melrivel.wallpager.user.UserManager
import com.melrivel.wallpager.util.SharedPrefs
import com.melrivel.wallpager.view.AcService
import com.melrivel.wallpager.view.ZoomQMUIAlphaImageButton
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.litepal.LitePal
import java.util.Random

class MainActivity : AdActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * The size recount is started first so it runs in the background while the pager, banner and
     * tab buttons are set up on the main thread.
     */
    override fun init() {
        // 启动后台更新尺寸
        startSizeUpdate()
        Log.i("buder mainLoop- 3333：","ssss"+System.currentTimeMillis())
        setupPager()

        showBannerAd(bannerView)

        // Each button resets all four icons before highlighting itself, then jumps without
        // animation to the page whose index matches its fragment's position in setupPager.
        qib1.setOnClickListener {
            selectTab(qib1, R.mipmap.tab1_sel)
            pager.setCurrentItem(0, false)
        }
        qib2.setOnClickListener {
            selectTab(qib2, R.mipmap.tab2_sel)
            pager.setCurrentItem(1, false)
        }
        qib3.setOnClickListener {
            selectTab(qib3, R.mipmap.tab3_sel)
            pager.setCurrentItem(2, false)
        }
        qib4.setOnClickListener {
            selectTab(qib4, R.mipmap.tab4_sel)
            pager.setCurrentItem(3, false)
        }

        // The flag is read from the "name" preferences under "ishow" and defaults to false, so
        // AcService starts only when true has been stored.
        val isShow = SharedPrefs("name").getBoolean2("ishow", false)

            if (isShow) {
                // From Android O, startForegroundService is used, which requires the service to
                // call startForeground soon after it starts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mActivity.startForegroundService(Intent(mActivity, AcService::class.java))
                } else {
                    mActivity.startService(Intent(mActivity, AcService::class.java))
                }
            }

    }

    private fun setupPager() {
        // The order of this list fixes the page indexes 0 to 3 that the qib1 to qib4 listeners
        // select.
        val fragmentList = ArrayList<BaseFragment>()
        fragmentList.add(HomeFragment())
        fragmentList.add(Tab2Fragment())
        fragmentList.add(Tab3Fragment())
        fragmentList.add(MineFragment())

        pager.adapter = FragmentAdapter(supportFragmentManager, fragmentList)
        // A limit equal to the fragment count keeps all four pages alive, so switching tabs does
        // not rebuild them.
        pager.offscreenPageLimit = fragmentList.size
        pager.setSwipeable(false)
    }

    private fun startSizeUpdate() {
        // The queries run on a plain thread, off the main thread, and nothing reports back to the
        // UI when they finish.
        Thread { updateBizhiSizes() }.start()
    }

    /**
     * Only albums with lljl = 0 are recounted. A match is a row with dynamic = 2 whose title
     * contains the album name. The DIY build also excludes rows that have llmodel_id set. Each
     * result is written to that album's row by id.
     */
    private fun updateBizhiSizes() {
        val allSub = LitePal.where("lljl = 0").find(Bizhizj::class.java)
        for (bizhizj in allSub) {
            val name = bizhizj.name
            val matches: List<Bizhi> = if (App.getInstance().isDiyVersion) {
                LitePal.where("title like ? and dynamic = 2  and lljl = 0 and llmodel_id is null", "%$name%").find(Bizhi::class.java)
            } else {
                LitePal.where("title like ? and dynamic = 2  and lljl = 0 ", "%$name%").find(Bizhi::class.java)
            }
            val value = ContentValues()
            // 超过 40 张时记为 20~49 之间的随机数
            if (matches.size > 40) {
                val random = Random().nextInt(30) + 20
                value.put("size", random)
            } else {
                value.put("size", matches.size)
            }
            LitePal.update(Bizhizj::class.java, value, bizhizj.id.toLong())
        }
    }

    /**
     * When button is null, all four icons are reset to their normal images and none is
     * highlighted.
     */
    private fun selectTab(button: ZoomQMUIAlphaImageButton?, imageRes: Int) {
        qib1.setImageResource(R.mipmap.tab1_nor)
        qib2.setImageResource(R.mipmap.tab2_nor)
        qib3.setImageResource(R.mipmap.tab3_nor)
        qib4.setImageResource(R.mipmap.tab4_nor)
        button?.setImageResource(imageRes)
    }

    // 会员不显示横幅广告
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEventMessage(event: UserEvent) {
        // Events for non-VIP users leave the banner in place, and the banner is only cleared if it
        // holds views.
        if (UserManager.getInstance().isVip()) {
            if (bannerView.childCount > 0) {
                bannerView.removeAllViews()
            }
        }
    }

}
