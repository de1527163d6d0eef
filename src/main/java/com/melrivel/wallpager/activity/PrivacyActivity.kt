/*
 * Shows one of three documents in a WebView, chosen by the "type" extra: 0 fetches the privacy
 * policy page from the server, 2 shows the bundled purchase notice, and any other value shows the
 * bundled user agreement. Each time a page finishes loading, JavaScript functions in that page are
 * called to insert the company name and app name. The VIP content is inserted only for type 2, and
 * the personalized-ad notice only when AdSdkHelper reports it. The policy request posts to
 * api/getPolicyInfo, and if the response code is not 200 or the request fails, the bundled
 * privacy_policy.html is loaded.
 */
package com.melrivel.wallpager.activity

import android.content.Context
import com.bz.ziti.diy.R
import com.melrivel.wallpager.ad.AdSdkHelper
import com.melrivel.wallpager.base.BaseActivity
import com.melrivel.wallpager.loginAndVip.model.ChannelIdConfig
import com.melrivel.wallpager.user.ApiConfig
import com.rxjava.rxlife.RxLife
import kotlinx.android.synthetic.main.activity_privacy.*
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp

class PrivacyActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context?,type: Int) {
            // A null context starts nothing.
            if (context == null) {
                return
            }
            // Anko puts type into the intent extras; init reads it back with a default of 0, so an
            // intent without the extra shows the privacy policy.
            val pairs = arrayOf(
                "type" to type
            )
            context.startActivity<PrivacyActivity>(*pairs)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_privacy
    }

    override fun init() {

        topBar.addLeftBackImageButton().setOnClickListener { finish() }

        val type = intent.getIntExtra("type",0);

        webView.settings.defaultTextEncodingName = "UTF-8"
        // The listener is set before any load, so it covers the first page and every later load,
        // including the fallback asset.
        webView.setOnPageFinishedListener {

            // The string resource values are placed inside single-quoted JavaScript arguments.
            webView.evaluateJavascript("setCompany('${getString(R.string.companyname)}')") {

            }
            webView.evaluateJavascript("textModify('${getString(R.string.app_name)}')") {

            }

            if (type == 2){
                webView.evaluateJavascript("setVipContent('动态壁纸，静态壁纸，纯净无广告')") {
                }
            }

            // When this returns true, the page is given an extra paragraph about turning off
            // personalized ads.
            val noticeState = AdSdkHelper.opNoticeState()

            if (noticeState){
                webView.evaluateJavascript("setNotice('3.若您不想接受个性化广告服务，您可以在【我的-个性化推荐】进行关闭管理。若您选择关闭，您看到的广告数量不会减少，但本产品将不再向您展示个性化广告，您看到的广告将可能与您的偏好相关度降低')") {}
            }
        }


        when (type) {
            0 -> {
                topBar.setTitle("隐私政策")
                loadPolicy()
            }
            2 -> {
                topBar.setTitle("购买须知")
                webView.loadUrl("file:///android_asset/vip.html")
            }
            else -> {
                topBar.setTitle("用户协议")
                webView.loadUrl("file:///android_asset/user_agreement.html")
            }
        }
    }

    private fun loadPolicy() {

        // Both the success and error callbacks call hideLoading, so the dialog closes on either
        // outcome.
        showLoading("加载中...")

        val http = RxHttp.postForm("api/getPolicyInfo")
        http.add("umengid", "com.bz.ziti.diy")
        http.add("channelId", ChannelIdConfig.getValue())
        // RxLife.toMain delivers the result on the main thread and ties the subscription to this
        // activity's lifecycle.
        http.asParser(PolicyInfoParser()).to(RxLife.toMain(this)).subscribe({

            hideLoading()
            println("onNext: $it")
            if (it.code == 200) {
                // The server page address is baseUrl followed by "m/" and the returned pageUrl.
                webView.loadUrl(ApiConfig.baseUrl + "m/" + it.obj.pageUrl);
            } else {
                webView.loadUrl("file:///android_asset/privacy_policy.html");
            }
        }, {
            hideLoading()
            println("onError: ${it.printStackTrace()}")
            webView.loadUrl("file:///android_asset/privacy_policy.html");
        })
    }

}
