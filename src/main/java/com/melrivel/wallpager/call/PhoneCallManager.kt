/*
 * Keeps one shared registry of live telecom calls and the listeners per call, keyed by an id
 * derived from each Call. addCall stores a call, puts another tracked call on hold when there is
 * more than one, and opens CallShowActivity with that id. Screens then act on the id through
 * answerCall, disconnectCall, setCallOnHold and getPhoneNumber. They subscribe with
 * addCallListener, receive fan-out from notifyCallStateChanged, and removeCall drops both entries
 * for the id. The class also checks whether this app is the default dialer and requests that role.
 */
package com.melrivel.wallpager.call

import android.app.Activity
import android.app.role.RoleManager
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.telecom.Call
import android.telecom.TelecomManager
import android.telecom.VideoProfile
import com.melrivel.wallpager.App
import com.melrivel.wallpager.activity.CallShowActivity
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

/**
 * 来电管理者
 */
class PhoneCallManager private constructor() {
    companion object {
        /**
         * SYNCHRONIZED lazy init builds exactly one instance, even when the first getInstance()
         * calls race on several threads.
         */
        private val sharedInstance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            PhoneCallManager()
        }
        @JvmStatic fun getInstance() = sharedInstance

        /**
         * This code goes with the Q+ role request, so the calling activity can match that result
         * in onActivityResult. The legacy path starts without a result.
         */
        const val DIALER_REQUEST_CODE = 1 // 请求码
    }

    // 使用线程安全的 ConcurrentHashMap
    private val callsById: ConcurrentHashMap<String, Call> = ConcurrentHashMap()
    /**
     * Each call id owns a set, so a listener added twice is kept once. Notification can also
     * iterate while another thread adds a listener.
     */
    private val listenersById: ConcurrentHashMap<String, CopyOnWriteArraySet<IPhoneCallInterface>> = ConcurrentHashMap()

    init {
        val audioManager: AudioManager? =
                App.getContext().getSystemService(Context.AUDIO_SERVICE) as? AudioManager
    }


    //region 1. 默认拨号器管理
    /**
     * 构建默认拨号器请求 Intent
     */
    private fun buildDefaultDialerIntent(): Intent {
        return Intent().apply {
            action = TelecomManager.ACTION_CHANGE_DEFAULT_DIALER
            // This names this app's package as the proposed default dialer in the legacy
            // change-dialer request.
            putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, App.getContext().packageName)
        }
    }

    /**
     * 检查当前应用是否为默认拨号器
     */
    fun isDefaultDialer(): Boolean {
        val telecomManager = App.getContext().getSystemService(Context.TELECOM_SERVICE) as? TelecomManager
        // When no default dialer is set or the service is missing, the answer is false.
        if (telecomManager != null && telecomManager.defaultDialerPackage != null) {
            return telecomManager.defaultDialerPackage == App.getContext().packageName
        }
        return false
    }

    /**
     * 检查是否存在可处理请求的应用
     */
    fun canHandleDefaultDialerIntent(): Boolean {
        // A null resolve means no installed activity handles the change-dialer intent.
        return buildDefaultDialerIntent().resolveActivity(App.getContext().packageManager) != null
    }

    /**
     * 请求成为默认拨号器（10.0+ 使用 RoleManager，低版本使用传统方式）
     */
    fun requestDefaultDialer(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+ 使用 RoleManager
            val roleManager = App.getContext().getSystemService(RoleManager::class.java)
            // When the dialer role is not available, nothing is launched and no result arrives for
            // DIALER_REQUEST_CODE.
            if (roleManager.isRoleAvailable(RoleManager.ROLE_DIALER)) {
                activity.startActivityForResult(
                        roleManager.createRequestRoleIntent(RoleManager.ROLE_DIALER),
                        DIALER_REQUEST_CODE
                )
            }
        } else {
            // 低版本使用传统方式
            buildDefaultDialerIntent().apply {
                // NEW_TASK lets the legacy intent start as its own task.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivity(this)
            }
        }
    }
    //endregion

    //region 2. 通话操作接口
    /**
     * 接听电话
     */
    fun answerCall(callId: String?): Boolean {
        // The call is answered as audio only. The result is true when a tracked call exists, and
        // false for a null or unknown id.
        return findCall(callId)?.let {
            it.answer(VideoProfile.STATE_AUDIO_ONLY)
            true
        } ?: false
    }

    /**
     * 拒绝/挂断电话
     */
    fun disconnectCall(callId: String?): Boolean {
        return findCall(callId)?.let {
            it.disconnect()
            true
        } ?: false
    }

    /**
     * 设置通话保持状态
     * @param callId 通话唯一标识
     * @param onHold true:保持通话 false:取消保持
     */
    fun setCallOnHold(callId: String?, onHold: Boolean): Boolean {
        // hold() or unhold() runs only when the current state differs, so repeated requests do
        // nothing. The result is still true while the call is tracked.
        return findCall(callId)?.let {
            if (onHold) {
                if (it.state != Call.STATE_HOLDING) {
                    it.hold()
                }
            } else {
                if (it.state == Call.STATE_HOLDING) {
                    it.unhold()
                }
            }
            true
        } ?: false
    }

    /**
     * 获取来电号码
     */
    fun getPhoneNumber(callId: String?): String {
        // An unknown or null id yields an empty string rather than null.
        return findCall(callId)?.let {
            getCallHandleNumber(it)
        } ?: ""
    }
    //endregion

    //region 3. 通话监听机制
    /**
     * 添加通话状态监听器
     */
    fun addCallListener(callId: String?, listener: IPhoneCallInterface) {
        // A null or empty id is ignored, and the listener is never stored.
        callId?.takeIf { it.isNotEmpty() }?.run {
            val listeners: CopyOnWriteArraySet<IPhoneCallInterface> = if (listenersById.containsKey(this)) {
                listenersById[this] as CopyOnWriteArraySet<IPhoneCallInterface>
            } else {
                CopyOnWriteArraySet()
            }
            listeners.add(listener)
            // The set is written back so that the first listener for an id creates the map entry.
            listenersById[this] = listeners
            // A listener for an already tracked call gets its current state at once. Otherwise it
            // first hears from notifyCallStateChanged.
            findCall(this)?.let { call ->
                // 立即通知当前状态
                listener.onCallStateChanged(call, call.state)
            }
        }
    }

    /**
     * 通知状态变更
     */
    fun notifyCallStateChanged(call: Call?, state: Int) {
        // The id comes from the same getCallId used by addCall, so listeners registered under the
        // id CallShowActivity received are the ones reached.
        call?.getCallId()?.let { callId ->
            if (listenersById.containsKey(callId)) {
                // Only ids that have at least one registered listener are notified, each with the
                // given state.
                listenersById[callId]?.takeIf { it.isNotEmpty() }?.forEach { listener ->
                    listener?.onCallStateChanged(call, state)
                }
            }
        }
    }
    //endregion

    //region 4. 内部方法
    fun findCall(callId: String?): Call? {
        // Only ids currently in callsById resolve. A null id or a removed call gives null.
        return callId?.takeIf { callsById.containsKey(it) }?.let { callsById[it] }
    }

    // 获取通话的 ID（反射实现）
    private fun Call.getCallId(): String? {
        return try {
            // The id is read reflectively through Details.getTelecomCallId. On any exception it
            // falls back to the handle's number. Dashes and spaces are then stripped, so "138-0000
            // 0000" becomes "13800000000".
            Class.forName("android.telecom.Call\$Details")
                .getMethod("getTelecomCallId")
                .invoke(details) as String
        } catch (e: Exception) {
            // 备用方案：使用号码的 schemeSpecificPart 作为ID
            details?.run {
                try {
                    handle.schemeSpecificPart
                } catch (e: Exception) {
                    ""
                }
            }
        }?.replace("-","")?.replace(" ","")?.trim()
    }

    // 获取来电号码
    private fun getCallHandleNumber(call: Call?): String {
        return (call?.run {
            try {
                // A missing handle or a failed read leaves an empty number, which is cleaned the
                // same way as a real one.
                details?.handle?.schemeSpecificPart
            } catch (e: Exception) {
                ""
            }
        } ?: "").replace("-","").replace(" ","").trim()
    }
    //endregion

    //region 5. 生命周期管理
    fun addCall(call: Call) {
        println("addCall: $call")
        // A call whose id cannot be derived, or is blank, is neither tracked nor shown.
        val callId = call.getCallId() ?: return
        if (callId.isBlank()) return
        callsById[callId] = call

        // With a second call present, the first other key found in the map's iteration order is
        // put on hold.
        if (callsById.size > 1) {
            // 2. 查找其他活跃通话
            callsById.keys.firstOrNull { it != callId }?.let { otherCallId ->
                // 3. 将原通话设为保持状态
                setCallOnHold(otherCallId,true);
            }
        }

        // The screen is told whether any app activity is currently started.
        val isForeground = CallActivityTracker.hasActiveActivities()
        CallShowActivity.start(
            App.getContext(),
            callId,
            isForeground
        );
    }
    fun removeCall(call: Call) {
        // The id is derived exactly as in addCall. An underivable id leaves both maps untouched.
        val callId = call.getCallId() ?: return
        if (callId.isBlank()) return
        // Listeners registered for this id go with the call, so a later call with the same id
        // does not reach the screens of this one.
        callsById.remove(callId)
        listenersById.remove(callId)
    }
    fun resetCallState(callId: String?) {
    }
    // 找到另一个通话的ID
    fun findOtherCallId(confCallId: String?): String? {
        // This returns null for a null id or when at most one call is tracked. Otherwise it gives
        // any key that differs, so tracked {a, b} with "a" gives "b".
        return if (confCallId == null) return null
        else if (callsById.size <= 1) return null
        else callsById.keys.find { it != confCallId }
    }

    //endregion
}
