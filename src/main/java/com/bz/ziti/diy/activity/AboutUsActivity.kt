/*
 * Fills in the about screen. It sets the top bar title and back button, shows a fixed version
 * label, and shows or hides the two customer service lines depending on a debug flag.
 */
package com.bz.ziti.diy.activity

import android.annotation.SuppressLint
import android.view.View
import com.bz.ziti.diy.R
import com.melrivel.wallpager.base.BaseActivity
import com.melrivel.wallpager.user.ApiConfig
import kotlinx.android.synthetic.main.activity_about_us.*

class AboutUsActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_about_us

    @SuppressLint("SetTextI18n")
    override fun init() {
        topBar.setTitle("关于我们")
        topBar.addLeftBackImageButton().setOnClickListener { onBackPressed() }

        tv_app_version.text = "V2.3"
        // The support QQ and working-hours text appear only when ApiConfig.debug is true;
        // otherwise both views are GONE and take no layout space.
        if (ApiConfig.debug) {
            tv_customer_service.visibility = View.VISIBLE
            tv_service_des.visibility = View.VISIBLE

            tv_customer_service.text = "客服QQ: ${ApiConfig.supportQq}"
            tv_service_des.text = "客服工作时间：工作日9:00-12:00,14:00-18:00。\n非工作日或者节假日时间可以qq留言，客服小姐姐看到消息后会第一时间为您解决处理哦！"
        } else {
            tv_customer_service.visibility = View.GONE
            tv_service_des.visibility = View.GONE
        }
    }
}
