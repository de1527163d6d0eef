/*
 * Shows one of three policy pages in a WebView, chosen by the "type" extra. Type 0 fetches the
 * privacy policy URL from the server, type 2 loads the local purchase notice, and any other value
 * loads the local user agreement. After each page load, JavaScript calls fill in the company and
 * app names, plus VIP content for type 2 and a personalized-ad notice when AdSdkHelper reports it.
 * The page-finished listener is registered before any load begins, so the first page also receives
 * these calls.
 */
package com.bz.ziti.diy.activity

import android.content.Context
import android.webkit.ValueCallback
import com.bz.ziti.diy.R
import com.melrivel.wallpager.ad.AdSdkHelper
import com.melrivel.wallpager.base.BaseActivity
import com.melrivel.wallpager.loginAndVip.model.ChannelIdConfig
import com.melrivel.wallpager.loginAndVip.model.PolicyInfoModel
import com.melrivel.wallpager.user.ApiConfig
import com.rxjava.rxlife.RxLife
import kotlinx.android.synthetic.main.activity_privacy.*
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.parse.SimpleParser

class PrivacyActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_privacy
    }

    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        // Defaults to 0, so a launch without the extra shows the privacy policy.
        val type = intent.getIntExtra("type", 0)

        webView.settings.defaultTextEncodingName = "UTF-8"
        // Runs after each finished load, including a fallback local page, and passes the resource
        // strings as single-quoted JavaScript arguments.
        webView.setOnPageFinishedListener {
            webView.evaluateJavascript("setCompany('${getString(R.string.companyname)}')",
                    CompanyScriptCallback)
            webView.evaluateJavascript("textModify('${getString(R.string.app_name)}')",
                    AppNameScriptCallback)
            if (type == 2) {
                webView.evaluateJavascript("setVipContent('静态壁纸、动态壁纸、图标制作、无广告打扰')",
                        VipContentScriptCallback)
            }
            // The notice call depends only on the ad SDK state, not on the page type, so it
            // applies to all three pages.
            if (AdSdkHelper.opNoticeState()) {
                webView.evaluateJavascript("setNotice('3.若您不想接受个性化广告服务，您可以在【我的-个性化推荐】" +
                        "进行关闭管理。若您选择关闭，您看到的广告数量不会减少，但本产品将不再向您展示个性化广告，" +
                        "您看到的广告将可能与您的偏好相关度降低')", NoticeScriptCallback)
            }
        }

        when (type) {
            0 -> {
                topBar.setTitle("隐私政策")
                loadPolicyInfo()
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

    /**
     * Posts the package id and channel id to the policy endpoint. A code of 200 loads the returned
     * pageUrl under ApiConfig.baseUrl plus "m/". Any other code, or a request error, falls back to
     * the bundled privacy_policy.html. RxLife.toMain delivers results on the main thread, bound to
     * this activity's lifecycle.
     */
    private fun loadPolicyInfo() {
        showLoading("加载中...")
        RxHttp.postForm("api/getPolicyInfo")
                .add("umengid", "com.bz.ziti.diy")
                .add("channelId", ChannelIdConfig.getValue())
                .asParser(object : SimpleParser<PolicyInfoModel>() {})
                .to(RxLife.toMain(this))
                .subscribe({
                    // Both the success and error paths hide the loading dialog before loading a
                    // page.
                    hideLoading()
                    println("onNext: $it")
                    if (it.code == 200) {
                        webView.loadUrl("${ApiConfig.baseUrl}m/${it.obj.pageUrl}")
                    } else {
                        webView.loadUrl("file:///android_asset/privacy_policy.html")
                    }
                },{
                    hideLoading()
                    println("onError: ${it.printStackTrace()}")
                    webView.loadUrl("file:///android_asset/privacy_policy.html")
                })
    }

    /**
     * Each script callback ignores the returned value. They are stateless objects, so they hold no
     * reference to the activity.
     */
    private object CompanyScriptCallback : ValueCallback<String> {
        override fun onReceiveValue(value: String?) {
        }
    }

    private object AppNameScriptCallback : ValueCallback<String> {
        override fun onReceiveValue(value: String?) {
        }
    }

    private object VipContentScriptCallback : ValueCallback<String> {
        override fun onReceiveValue(value: String?) {
        }
    }

    private object NoticeScriptCallback : ValueCallback<String> {
        override fun onReceiveValue(value: String?) {
        }
    }

    companion object Launcher {
        @JvmStatic
        fun start(context: Context?, type: Int) {
            // A null context is ignored instead of throwing.
            if (context == null) return
            context.startActivity<PrivacyActivity>("type" to type)
        }
    }
}
