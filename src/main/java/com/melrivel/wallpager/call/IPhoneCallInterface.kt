package com.melrivel.wallpager.call

import android.telecom.Call

/**
 * 手机来电监听接口
 */
interface IPhoneCallInterface {
    /**
     * 来电状态改变回调
     * @param call 来电对象
     * @param state 来电状态
     */
    fun onCallStateChanged(call: Call?, state: Int)
}
