/*
 * Shows a payment order page in a WebView and hands payment links to an external app. createIntent
 * packs the order URL, init loads it, and the WebViewClient sends each navigation either back into
 * the WebView or out through openAlipay. openAlipay sets waitingForPayment, so the next onResume
 * shows a dialog whose buttons close the screen with RESULT_OK.
 */
package com.melrivel.wallpager.loginAndVip.ui

import android.annotation.SuppressLint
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
import com.melrivel.wallpager.base.BaseActivity
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout

@SuppressLint("all")
class AliPayActivity : BaseActivity() {

    /**
     * Set only after the external app launched; cleared in onResume so the dialog appears once per
     * return.
     */
    private var waitingForPayment = false

    companion object {

        /**
         * init reads the "OrderUrl" extra and finishes at once if it is null or empty.
         */
        fun createIntent(context: Context?, orderUrl: String): Intent {
            val intent = Intent(context, AliPayActivity::class.java)
            intent.putExtra("OrderUrl", orderUrl)
            return intent
        }
    }

    private fun openAlipay(url: String) {

        // startActivity throws when no app handles the URI, so the flag stays false and the top
        // bar shows an install hint instead.
        try {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = uri

            mActivity.startActivity(intent)
            //标记从支付宝返回
            waitingForPayment = true
        } catch (ex: Exception) {
            ex.printStackTrace()
            val v = findCachedView(R.id.topBar) as QMUITopBarLayout
            showErrorTip(v, "请先安装支付宝，再发起支付")
        }
    }

    private fun showPayDialog() {
        //点击了按钮后，此页面结束
        val dialog = Dialog(mActivity, R.style.CustomDialog)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentView(R.layout.login_dialog_wechat_pay)
        val dialogClickListener = View.OnClickListener {
            dialog.dismiss()
            setResult(RESULT_OK)
            finish()
        }
        dialog.findViewById<QMUIAlphaTextView>(R.id.qtv_paid).setOnClickListener(dialogClickListener)
        dialog.findViewById<QMUIAlphaTextView>(R.id.qtv_unpaid).setOnClickListener(dialogClickListener)
        dialog.show()
    }

    override fun init() {
        val orderUrl = intent.getStringExtra("OrderUrl")

        if (orderUrl == null || orderUrl.isEmpty()) {
            finish()
            return
        }

        (findCachedView(R.id.topBar) as QMUITopBarLayout).setTitle("确认订单")
        (findCachedView(R.id.topBar) as QMUITopBarLayout).addLeftBackImageButton().setOnClickListener { finish() }

        val webView = findCachedView(R.id.webView) as WebView
        webView.settings.javaScriptEnabled = true
        webView.settings.defaultTextEncodingName = "UTF-8"
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Hides the loading indicator shown before loadUrl once a page reaches full
                // progress.
                if (newProgress == 100) {
                    hideLoading()
                }
            }
        }
        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                handler?.cancel()
            }

            // Always returns true, so the WebView never navigates on its own: payment links leave
            // the app, web links are reloaded here, other schemes are dropped.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
                val url = request.url.toString()
                // Checked first, so an https address containing "alipay" also goes to an external
                // app.
                if (url.contains("alipays:") || url.contains("alipay")) {
                    openAlipay(url)
                } else if (url.contains("http") || url.contains("https")) {
                    (findCachedView(R.id.webView) as WebView).loadUrl(url)
                } else {
                    return true
                }
                return true
            }
        }

        showLoading()

        println("orderUrl=$orderUrl")
        (findCachedView(R.id.webView) as WebView).loadUrl(orderUrl)

    }

    override fun onResume() {
        super.onResume()
        // onResume also runs on first start, when the flag is still false.
        if (waitingForPayment) {
            waitingForPayment = false
            showPayDialog()
        }
    }

    private var viewCache: HashMap<Int, View>? = null

    override fun getLayoutId(): Int {
        return R.layout.login_activity_wechat_pay
    }

    /**
     * Looks up each id once and keeps it in a lazily created map; a null result is stored but
     * looked up again on the next call.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var v = viewCache!![id]
        if (v == null) {
            v = findViewById(id)
            viewCache!![id] = v
        }
        return v
    }

}
