/*
 * A WebView for policy pages with JavaScript turned on, which reports each finished page load to a
 * single callback.
 */
package com.melrivel.wallpager.view

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * 协议页用的 WebView：开启 JavaScript（页面加载完后要调用页面里的脚本函数），
 * 页面在本 View 内打开，每次加载完成回调 setOnPageFinishedListener 设置的监听。
 */
class PolicyWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs) {

    init {
        settings.javaScriptEnabled = true
    }

    fun setOnPageFinishedListener(listener: () -> Unit) {
        // Each call installs a new WebViewClient, so only the latest listener runs.
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                listener()
            }
        }
    }
}
