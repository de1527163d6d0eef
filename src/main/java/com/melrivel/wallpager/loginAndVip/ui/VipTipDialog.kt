/*
 * Non-cancelable dialog sized to three quarters of the screen width, with a buy button and a close
 * button. Buy calls the listener's doBuy and close calls onClose, and both then dismiss. Because
 * the listener is nullable, a null listener leaves both buttons only dismissing the dialog. View
 * ids come from the com.melrivel.wallpager R class, and the layout and style come from the other
 * one.
 */
package com.melrivel.wallpager.loginAndVip.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.widget.ImageView
import com.bz.ziti.diy.R
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.melrivel.wallpager.R.id

class VipTipDialog(context: Context, private var listener: TipListener?) : Dialog(context, R.style.CustomDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_vip_tips1)
        adjustWidth()
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        bindListeners()
    }

    private fun bindListeners() {
        findViewById<QMUIAlphaImageButton>(id.ivBuy).setOnClickListener {
            listener?.doBuy()
            dismiss()
        }
        findViewById<ImageView>(id.ivClose).setOnClickListener {
            listener?.onClose()
            dismiss()
        }
    }

    companion object {
        fun showDialog(context: Context, listener: TipListener?) {
            VipTipDialog(context, listener).show()
        }
    }

    /**
     * A 1080-pixel-wide display gives (1080 × 0.75).toInt() = 810 pixels. Height is left
     * untouched, and with a null window nothing changes.
     */
    private fun adjustWidth() {
        val d = window?.windowManager?.defaultDisplay
        val p = window?.attributes
        val outSize = Point()
        d?.getSize(outSize)
        p?.width = (outSize.x * 0.75).toInt()
        window?.attributes = p
    }

    interface TipListener {
        fun onClose()
        fun doBuy()
    }

}
