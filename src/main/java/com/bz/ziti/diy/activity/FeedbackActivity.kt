/*
 * A simple feedback screen. The top bar gets a title ("give some feedback") and a back button that
 * closes the screen, and the submit button shows a thank-you toast and closes the screen without
 * reading any entered text.
 */
package com.bz.ziti.diy.activity

import android.widget.Button
import android.widget.Toast
import com.bz.ziti.diy.R
import com.melrivel.wallpager.base.BaseActivity
import com.qmuiteam.qmui.widget.QMUITopBarLayout

class FeedbackActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_feedback

    override fun initViews() {
        findViewById<QMUITopBarLayout>(R.id.topbar_feedback).setTitle("给点意见")
        findViewById<QMUITopBarLayout>(R.id.topbar_feedback).addLeftBackImageButton().setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.btn_feedback_submit).setOnClickListener {
            Toast.makeText(this, "谢谢您的宝贵意见~", Toast.LENGTH_LONG).show()
            finish()
        }
    }
}
