/*
 * Receives WeChat's result intent, passes any response to WechatAuthHelper and then finishes, so
 * it lives only while the SDK dispatches the intent. handleIntent calls back onReq or onResp on
 * this activity, and each of those ends it, as does a false return.
 */
package com.melrivel.wallpager.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.melrivel.wallpager.user.ApiConfig
import com.melrivel.wallpager.user.WechatAuthHelper
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信回调页：微信授权结束后由微信打开（清单里 com.bz.ziti.diy.wxapi.WXEntryActivity 是它的别名），
 * 把结果交给 WechatAuthHelper，然后关闭。
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The api is created before the first handleWechatIntent, because the lateinit field would
        // throw if it were read earlier.
        api = WXAPIFactory.createWXAPI(this, ApiConfig.wxAppId, false)
        handleWechatIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Storing the new intent keeps getIntent() matching the result being handled when the
        // activity is reused.
        setIntent(intent)
        handleWechatIntent(intent)
    }

    private fun handleWechatIntent(intent: Intent) {
        // 不是微信发来的结果时直接关闭
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq) {
        finish()
    }

    override fun onResp(resp: BaseResp) {
        WechatAuthHelper.getInstance().onResp(resp)
        finish()
    }
}
