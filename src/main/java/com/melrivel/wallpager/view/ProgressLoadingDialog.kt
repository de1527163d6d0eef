/*
 * Shows a loading dialog whose message is tipsContent. The dialog can be cancelled only when
 * isCancelable is true. Otherwise it stays open until code calls dismiss.
 */
package com.melrivel.wallpager.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView

import com.bz.ziti.diy.R
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.melrivel.wallpager.R.id

/*
*
* 通用加载弹窗
* 使用时需要在values中的styles.xml中加载LoadingDialog的style，不然弹窗显示的背景是白色
* */

class ProgressLoadingDialog(
    var mContext: Context,
    private var tipsContent: String = "请稍后...",
    private var isCancelable: Boolean? = false
) : Dialog(mContext, R.style.LoadingDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.progress_dialog)
        val params = window?.attributes
        // Sets the width in the window's layout params to the full screen width in pixels, as
        // reported by QMUIDisplayHelper.
        params?.width = QMUIDisplayHelper.getScreenWidth(mContext)
        // Comparing with true turns the nullable flag into a plain Boolean, so null counts as
        // false.
        setCanceledOnTouchOutside(isCancelable == true)
        setCancelable(isCancelable == true)
        findViewById<TextView>(id.tvTipsContent).text = tipsContent
    }

}
