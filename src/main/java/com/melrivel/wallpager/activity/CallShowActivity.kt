/*
 * Runs a full-screen incoming-call screen for the calls tracked by PhoneCallManager. start()
 * passes the main call id plus the id of the other call; init() and onNewIntent() read them back
 * and then refreshCallState() loads the saved preview media, reloads the caller's name, carrier
 * and location, and listens for state changes. Answering, hanging up, leaving the ringing state
 * and onStop() all end in exitApp(), which finishes every activity and kills the process. When the
 * main call no longer exists, the screen switches to the stored second call once, then exits.
 */
package com.melrivel.wallpager.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.provider.ContactsContract
import android.telecom.Call
import android.view.View
import android.webkit.MimeTypeMap
import com.bumptech.glide.Glide
import com.bz.ziti.diy.R
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.melrivel.wallpager.App
import com.melrivel.wallpager.base.BaseActivity
import com.melrivel.wallpager.call.IPhoneCallInterface
import com.melrivel.wallpager.call.PhoneCallManager
import com.melrivel.wallpager.call.PhoneNumberHelper
import com.melrivel.wallpager.util.SharedPrefs
import kotlinx.android.synthetic.main.activity_call_show.*
import java.io.File
import kotlin.system.exitProcess

class CallShowActivity : BaseActivity() {
    companion object {
        fun start(context: Context, mainCallId: String?, isForeground: Boolean?) {
            val intent = Intent(context, CallShowActivity::class.java)
            if (context !is Activity) {
                // Starting an activity from a context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            intent.putExtra("extra_main_call_id", mainCallId)
            // The second call id is looked up at launch time, so a call that appears later is not
            // included in this intent.
            intent.putExtra("extra_sub_call_id",
                PhoneCallManager.getInstance().findOtherCallId(mainCallId))
            intent.putExtra("extra_is_foreground", isForeground)
            context.startActivity(intent)
            println("actionStart")
        }

        /**
         * 挂断 / 接听，与 init() 里两个按钮的点击相同（CallShowHangUpClickHandler、CallShowAnswerClickHandler 调用）
         */
        @JvmStatic
        fun onHangUpClick(activity: CallShowActivity, view: View?): Nothing {
            // The view argument is ignored; the return type Nothing holds because exitApp() never
            // returns.
            PhoneCallManager.getInstance().disconnectCall(activity.mainCallId)
            activity.exitApp()
        }

        @JvmStatic
        fun onAnswerClick(activity: CallShowActivity, view: View?): Nothing {
            PhoneCallManager.getInstance().answerCall(activity.mainCallId)
            activity.exitApp()
        }
    }
    override fun getLayoutId() = R.layout.activity_call_show
    /**
     * Empty until handleIntent() runs; every PhoneCallManager call here uses this id.
     */
    private var mainCallId = ""
    private var subCallId: String? = null
    private fun loadVideo(path: String) {
        // The try covers only the setup calls made here.
        try {
            video_view.setVideoPath(path)
            // The still image stays visible until the video is ready, then is hidden so the muted
            // video takes its place.
            video_view.setOnPreparedListener {
                //不发出声音
                it.setVolume(0f, 0f)
                image_view.visibility= View.GONE
                video_view.start()
            }
            // Rewinding and restarting on completion makes the video loop.
            video_view.setOnCompletionListener {
                video_view.seekTo(0)
                video_view.start()
            }
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }
    private fun handleIntent(intent: Intent?) {
        if (intent == null) return
        // A missing id becomes an empty string, and the manager's state for that id is reset
        // through setMainCallId().
        setMainCallId(intent.getStringExtra("extra_main_call_id") ?: "")
        subCallId = intent.getStringExtra("extra_sub_call_id")
    }

    /**
     * A second start() while this screen exists arrives here, so the screen rebinds to the new ids
     * instead of opening a new instance.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
        refreshCallState()
    }

    override fun onStop() {
        super.onStop()
        // Whenever the screen stops, for example when the user leaves it, the whole process is
        // ended.
        exitApp()
    }

    private fun setMainCallId(callId: String) {
        mainCallId = callId
        PhoneCallManager.getInstance().resetCallState(mainCallId)
    }

    private fun resumeSubCall() {
        // Clearing subCallId before refreshing bounds the chain: if the second call is also gone,
        // refreshCallState() comes back here, finds null and exits.
        subCallId?.let {
            setMainCallId(it)
            subCallId = null
            //更新界面
            refreshCallState()
        } ?: let {
            exitApp()
        }
    }


    /**
     * Registered against the main call in refreshCallState().
     */
    private val callStateListener = object : IPhoneCallInterface {
        override fun onCallStateChanged(call: Call?, state: Int) {
            System.out.println("onCallStateChaned: $mainCallId, $subCallId state = $state")
            // Any state other than ringing closes the screen
            if (state != Call.STATE_RINGING) {
                exitApp()
            }
        }
    }

    /**
     * 退出app
     */
    private fun exitApp(): Nothing {
        System.out.println("CallShow: exitApp")
        // Activities are finished first; the process is then killed, and exitProcess(0) also gives
        // the function its Nothing type.
        App.getInstance().finishAllActivities()
        android.os.Process.killProcess(android.os.Process.myPid())
        exitProcess(0)
    }

    /**
     * 加载联系人名字
     */
    private fun loadContactName(contactsNumber: String) {
        // Without the contacts permission tv_name is left as it is, not even set to the number.
        if (!XXPermissions.isGranted(this, Permission.READ_CONTACTS)) {
            return
        }
        // Falls back to the raw number when no contact matches.
        var text = contactsNumber
        Thread {
            val projection = arrayOf(
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
            )
            // 先用本号码去匹配
            val contactCursor: Cursor? = contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection,
                "REPLACE(" + ContactsContract.CommonDataKinds.Phone.NUMBER
                        + ", ?, ?)=? or REPLACE(" + ContactsContract.CommonDataKinds.Phone.NUMBER + ", ?, ?)=?",
                arrayOf(" ", "", contactsNumber, "-", "", contactsNumber),
                null
            )
            if (contactCursor != null) {
                if (contactCursor.moveToFirst()) {
                    // With no sort order, the name comes from whichever matching row the cursor
                    // yields first.
                    text = contactCursor.getString(
                        contactCursor.getColumnIndex(
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
                        )
                    )
                }
                contactCursor.close()
            }
            // The query runs off the main thread, so the view is updated back on the UI thread.
            runOnUiThread { tv_name.text = text }
        }.start()
    }

    override fun init() {
        System.out.println("CallShow: init")
        handleIntent(intent)
        refreshCallState()

        qtv_preview1.setOnClickListener {
            PhoneCallManager.getInstance().disconnectCall(mainCallId)
            exitApp()
        }
        qtv_preview2.setOnClickListener {
            PhoneCallManager.getInstance().answerCall(mainCallId)
            exitApp()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun refreshCallState() {
        val call = PhoneCallManager.getInstance().findCall(mainCallId)
        // A missing main call moves to the second call or exits.
        if (call == null) {
            resumeSubCall()
            return
        }
        // When the main and second ids are the same, none of the setup below runs.
        if (mainCallId == subCallId) {
            return
        }
        // An empty path (the default) leaves the layout's own image in place.
        val callShowPath = SharedPrefs("myShow").getString2("showPath", "")
        setPreviewPath(callShowPath)

        // Takes the main call off hold before showing it.
        PhoneCallManager.getInstance().setCallOnHold(mainCallId, false)
        PhoneCallManager.getInstance().addCallListener(mainCallId, callStateListener)
        val number: String = PhoneCallManager.getInstance().getPhoneNumber(mainCallId)
        // 加载联系人信息
        loadContactName(number)

        // Carrier name and location are joined with one space.
        tv_address.text = "${PhoneNumberHelper.getCarrierName(number)} ${
            PhoneNumberHelper.getLocation(number)}"
    }

    private fun setPreviewPath(path: String) {
        System.out.println("path: " + path)
        if (path.isEmpty()) {
            return
        }
        // Remote paths are not checked; only a ".mp4" ending starts video playback, and everything
        // else is shown as an image.
        if (path.startsWith("http")) {
            Glide.with(this)
                .load(path)
                .into(image_view)
            if (path.endsWith(".mp4")) {
                loadVideo(path)
            }
        } else {
            // Local files must exist; the MIME type guessed from the extension decides playback,
            // so "clip.mp4" gives "video/mp4" and plays.
            val file = File(path)
            if (file.exists()) {
                Glide.with(this)
                    .load(path)
                    .into(image_view)
                val extension = MimeTypeMap.getFileExtensionFromUrl(path)
                val mimeString: String? =
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
                if (mimeString?.contains("video") == true) {
                    loadVideo(path)
                }
            }
        }
    }
}
