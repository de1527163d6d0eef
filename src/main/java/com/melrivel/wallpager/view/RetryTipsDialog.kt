/*
 * Shows a retry prompt that the user cannot cancel. Its two buttons report the choice to the
 * listener, as doCancel or doRetry, and then close the dialog. Back-press and outside taps are
 * disabled, so one of these callbacks runs whenever the user closes it, as long as a listener is
 * given.
 */
package com.melrivel.wallpager.view

import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.widget.TextView

import com.bz.ziti.diy.R
import com.melrivel.wallpager.R.id

/**
 * Description : 提供提示重试的弹窗
 * Parameters  : context 上下文
 *               mListener 弹窗监听
 */
class RetryTipsDialog(context: Context, private var mListener: TipListener?) :
    Dialog(context, R.style.CustomDialog) {

    /**
     * 监听
     */
    interface TipListener {
        fun doCancel()
        fun doRetry()
    }

    private fun initEvent() {
        findViewById<TextView>(id.tvCancel).setOnClickListener {
            mListener?.doCancel()
            dismiss()
        }
        // This button has the same id, tvOpenVip, as the buy button in the other tip dialogs, but
        // here it triggers doRetry.
        findViewById<TextView>(id.tvOpenVip).setOnClickListener {
            mListener?.doRetry()
            dismiss()
        }
    }

    /**
     * 设置自定义弹窗宽度
     */
    private fun setWidth() {
        val display = window?.windowManager?.defaultDisplay //为获取屏幕宽、高
        val params = window?.attributes //获取对话框当前的参数值
        val point = Point()
        display?.getSize(point)
        // For example, a 720-pixel-wide display gives 720 * 0.75 = 540 pixels.
        params?.width = (point.x * 0.75).toInt() //宽度设置为屏幕的0.75
        window?.attributes = params
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.dialog_retry_tips)
        setWidth()
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        // initEvent must run after setContentView, because findViewById finds nothing until the
        // layout is set.
        initEvent()
    }

    companion object {
        /**
         * 显示弹窗
         */
        fun showDialog(
            context: Context,
            listener: TipListener?
        ) {
            // Each call creates a new dialog, so calling it twice shows two stacked instances.
            RetryTipsDialog(context, listener).show()
        }
    }

}
