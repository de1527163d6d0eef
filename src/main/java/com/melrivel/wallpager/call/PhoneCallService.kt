/*
 * When the system binds it as the in-call service, it hands each added call to PhoneCallManager
 * and forwards that call's state changes through one shared callback, which it detaches when the
 * call is removed.
 */
package com.melrivel.wallpager.call

import android.telecom.Call
import android.telecom.InCallService

/**
 * 系统通话服务（应用为默认拨号器时由系统绑定），把通话交给 PhoneCallManager
 */
class PhoneCallService : InCallService() {

    /**
     * One callback instance serves every call, so unregistering it from one call leaves the other
     * calls subscribed.
     */
    private val callback = object : Call.Callback() {
        override fun onStateChanged(call: Call, state: Int) {
            PhoneCallManager.getInstance().notifyCallStateChanged(call, state)
        }
    }

    override fun onCallAdded(call: Call) {
        super.onCallAdded(call)
        call.registerCallback(callback)
        PhoneCallManager.getInstance().addCall(call)
    }

    override fun onCallRemoved(call: Call) {
        super.onCallRemoved(call)
        call.unregisterCallback(callback)
        PhoneCallManager.getInstance().removeCall(call)
    }
}
