/*
 * Shows a prompt that the user cannot cancel, with two buttons: one just closes it, the other
 * calls the caller's doBuy and then closes it. showDialog builds and shows the dialog in one call.
 * onCreate sets the layout first, because setWidth and initEvent both need the window and its
 * views. It then blocks back-press and outside taps, so the buttons are the only way the user can
 * close it.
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
 * Description : 广告使用提示弹窗
 * Parameters  : context 上下文
 *               mListener 弹窗监听
 */
class AdUseTipDialog(context: Context, private var mListener: TipListener?) :
    Dialog(context, R.style.CustomDialog) {

    /**
     * 监听
     */
    interface TipListener {
        fun doBuy()
    }

    private fun initEvent() {
        findViewById<TextView>(id.tvCancel).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(id.tvOpenVip).setOnClickListener {
            // With a null listener the button only closes the dialog.
            mListener?.doBuy()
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
        // For example, a 1080-pixel-wide display gives 1080 * 0.75 = 810; toInt drops any
        // fraction.
        params?.width = (point.x * 0.75).toInt() //宽度设置为屏幕的0.75
        // The changed attributes are assigned back so that the window applies the new width.
        window?.attributes = params
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.dialog_ad_use_tips)
        setWidth()
        setCanceledOnTouchOutside(false)
        setCancelable(false)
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
            AdUseTipDialog(context, listener).show()
        }
    }

}
