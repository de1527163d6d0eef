/*
 * Plays a looping video full screen over the lock screen, using the path and an optional icon
 * index stored in SharedPrefs "name". init closes the page at once when no path is saved;
 * otherwise it starts the video, shows a GIF icon with the battery percentage when an icon index
 * is set, disables the keyguard and registers for EventBus. A FinishEvent or the back button
 * closes the page, and onDestroy re-enables the keyguard.
 */
package com.melrivel.wallpager.activity

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bz.ziti.diy.R
import com.melrivel.wallpager.base.BaseActivity
import com.melrivel.wallpager.entity.FinishEvent
import com.melrivel.wallpager.util.SharedPrefs
import com.melrivel.wallpager.util.WallpaperUtils
import kotlinx.android.synthetic.main.overlay_view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 显示动态壁纸页面
 */
class BzShowActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.overlay_view

    private var keyguardLock: KeyguardManager.KeyguardLock? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Fullscreen plus show-when-locked and dismiss-keyguard let the page appear above the lock
        // screen.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        super.onCreate(savedInstanceState)
    }

    companion object Launcher {
        fun start(context: Context) {
            val intent = Intent(context, BzShowActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK is required when start is called from a non-Activity context
            // such as a service or receiver.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            Log.i("8989", "actionStart: ---------")
            context.startActivity(intent)
        }
    }


    override fun init() {
        val prefs = SharedPrefs("name")
        val path = prefs.getString2("path", "")
        if (path.length == 0) {
            finish()
            return
        }
        val dt = prefs.getInt2("dt", -1)
        // -1 is the default meaning no icon was stored; otherwise dt indexes
        // WallpaperUtils.getWallpaperIcons().
        if (dt != -1){
            Glide.with(mActivity).asGif().load(WallpaperUtils.getWallpaperIcons().get(dt))
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(ivgi)
            sd.setText(WallpaperUtils.getBatteryLevel(mActivity).toString()+"%")
        }

        video_view.setVideoPath(path)
        video_view.setOnPreparedListener {
            video_view.start()
        }
        // Seeking to 0 and restarting on completion makes the video loop.
        video_view.setOnCompletionListener {
            video_view.seekTo(0)
            video_view.start()
        }
        qib_back.setOnClickListener { finish() }
        //获得锁屏管理器对象
        val keyguardManager = this.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        // The lock taken here is kept in keyguardLock so onDestroy can re-enable the same
        // keyguard.
        keyguardLock = keyguardManager.newKeyguardLock("")
        keyguardLock?.disableKeyguard()

        // EventBus throws on registering the same subscriber twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun acClose(event: FinishEvent) {
        finish()
    }

    override fun onDestroy() {
        // 页面关闭后恢复锁屏
        keyguardLock?.reenableKeyguard()
        super.onDestroy()
    }

}
