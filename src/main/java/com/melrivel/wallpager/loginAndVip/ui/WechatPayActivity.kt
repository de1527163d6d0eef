package com.melrivel.wallpager.loginAndVip.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.bz.ziti.diy.R
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.melrivel.wallpager.R.id
import com.melrivel.wallpager.base.BaseActivity
import kotlinx.android.synthetic.main.login_activity_wechat_pay.*

@SuppressLint("all")
class WechatPayActivity : BaseActivity() {

    // Set only after the WeChat intent starts without throwing; onResume clears it before showing
    // the dialog, so the dialog appears once per hand-off.
    private var wechatLaunched = false

    override fun getLayoutId(): Int {
        return R.layout.login_activity_wechat_pay
    }

    companion object {
        fun createIntent(context: Context?, orderUrl: String): Intent {
            val intent = Intent(context, WechatPayActivity::class.java)
            intent.putExtra("OrderUrl", orderUrl)
            return intent
        }
    }

    override fun init() {
        val orderUrl = intent.getStringExtra("OrderUrl")
        if (orderUrl == null || orderUrl.isEmpty()) {
            finish()
            return
        }
        topBar.setTitle("确认订单")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        webView.settings.javaScriptEnabled = true
        webView.settings.defaultTextEncodingName = "UTF-8"
        webView.settings.javaScriptCanOpenWindowsAutomatically = true

        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                if (newProgress == 100) {
                    this@WechatPayActivity.hideLoading()
                }
            }
        }
        webView.webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
                val url = request.url.toString()
                if (url.startsWith("weixin://")) {
                    launchWeChat(url)
                } else {
                    val map = HashMap<String, String>()
                    map["Referer"] = "https://www.merchant.example/"
                    webView.loadUrl(url, map)
                }
                return true
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // Cancelling the handler stops the load of any page whose certificate produces an
                // error.
                handler?.cancel()
            }

        }
        this@WechatPayActivity.showLoading()
        println("orderUrl=$orderUrl")
        webView.loadUrl(orderUrl)

    }

    override fun onResume() {
        super.onResume()
        if (wechatLaunched) {
            wechatLaunched = false
            //当用户唤起微信支付后，在返回app，弹出让用户选择支付是否成功
            showPaidDialog()
        }
    }

    /**
     * 确认支付弹窗
     */
    private fun showPaidDialog() {
        val paidDialog = Dialog(mContext, R.style.CustomDialog)
        paidDialog.setCancelable(false)
        paidDialog.setCanceledOnTouchOutside(false)
        paidDialog.setContentView(R.layout.login_dialog_wechat_pay)
        // Both buttons share this listener, so the caller receives RESULT_OK whether the user taps
        // paid or unpaid, and the result does not say which one was chosen.
        val listener = View.OnClickListener {
            paidDialog.dismiss()
            setResult(Activity.RESULT_OK)
            finish()
        }
        paidDialog.findViewById<QMUIAlphaTextView>(id.qtv_unpaid).setOnClickListener(listener) //未支付
        paidDialog.findViewById<QMUIAlphaTextView>(id.qtv_paid).setOnClickListener(listener)  //已支付
        paidDialog.show()
    }

    private fun launchWeChat(url: String) {
        try {            // 当有一个APP能处理你的请求的时候，就不会报错
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            mContext.startActivity(intent)
            wechatLaunched = true

        } catch (e: Exception) {
            e.printStackTrace()
            this@WechatPayActivity.showErrorTip(topBar, "请先安装微信，再发起支付")
        }

    }

}
