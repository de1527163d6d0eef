/*
 * Shows a purchase confirmation that the user cannot cancel. Its body is an agreement line built
 * with SpanUtils, and isAutoRenew picks one of two texts. onCreate sets the layout and width
 * before initEvent. initEvent first builds that text, then wires the buttons: cancel only closes,
 * and confirm calls the listener's doBuy and then closes. The price is used only in the auto-renew
 * text. showDialog defaults it to an empty string, which leaves a blank where the amount would
 * appear.
 */
package com.melrivel.wallpager.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bz.ziti.diy.R
import com.melrivel.wallpager.R.id
import com.melrivel.wallpager.activity.PrivacyActivity
import com.melrivel.wallpager.util.SpanUtils

/**
 * Description : 购买轻度提示弹窗
 * Parameters  : context 上下文
 *              price 自动续费的价格
 *              isAutoRenew 是否是自动续费协议
 *               mListener 弹窗监听
 */
class BuyTipDialog(
    context: Context,
    private val price: String?,
    private val isAutoRenew: Boolean,
    private var mListener: TipListener?
) : Dialog(context, R.style.CustomDialog) {

    /**
     * 监听
     */
    interface TipListener {
        fun doBuy()
    }

    private fun initEvent() {
        setProtocolStyle()

        findViewById<TextView>(id.tvCancel).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(id.tvOpenVip).setOnClickListener {
            mListener?.doBuy()
            dismiss()
        }
    }

    /**
     * 富文本展示
     */
    private fun setProtocolStyle() {
        // Each setX call after append styles the segment that was just appended, so the order of
        // append and setter calls decides which text gets which style.
        val utils = SpanUtils()

        // Auto-renew text: with price "12" it reads 我已阅读《自动续费协议》，知晓同意会员到期后将已12元/月自动续费. The lead-in
        // is gray, the bracketed title is pink, and the trailing sentence has no span.
        if (isAutoRenew) {
            //自动续费点击的TextView
            utils.append("我已阅读")
                .setClickSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {

                    }

                    // Sets the lead-in to gray and removes the underline that ClickableSpan draws
                    // by default, so the lead-in does not look like a link.
                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = ContextCompat.getColor(context, R.color.gray_95)
                        ds.isUnderlineText = false
                    }
                })
                .append("《自动续费协议》")
                .setForegroundColor(ContextCompat.getColor(context, R.color.pink_EA6E86))
                .setClickSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {

                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = ContextCompat.getColor(context, R.color.pink_EA6E86)
                        ds.isUnderlineText = false
                    }
                })
                .append("，知晓同意会员到期后将已${price}元/月自动续费")
        } else {

            // Plain text: it reads 我已阅读并同意《购买须知》. Only the bracketed title does anything when
            // tapped.
            utils.append("我已阅读并同意")
                .setClickSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {

                    }

                    // Only the color is set here, so this lead-in keeps ClickableSpan's default
                    // underline.
                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = ContextCompat.getColor(context,R.color.gray_95)
                    }
                })
                .append("《购买须知》")
                .setForegroundColor(ContextCompat.getColor(context, R.color.pink_EA6E86))
                .setClickSpan(object : ClickableSpan() {
                    // Opens PrivacyActivity with the value 2, using this dialog's context.
                    override fun onClick(widget: View) {
                        //跳转到购买须知
                        PrivacyActivity.start(
                            context,
                            2
                        )
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = ContextCompat.getColor(context, R.color.pink_EA6E86)
                        ds.isUnderlineText = false
                    }
                })
        }

        findViewById<TextView>(id.tvContent).text = utils.create()
        // A TextView without a LinkMovementMethod does not send taps to ClickableSpan.onClick, so
        // without this line no span would respond.
        findViewById<TextView>(id.tvContent).movementMethod = LinkMovementMethod.getInstance() //响应点击事件
        findViewById<TextView>(id.tvContent).highlightColor = Color.TRANSPARENT//取消选中文字时的高亮点击效果
    }

    /**
     * 设置宽度
     */
    private fun setWidth() {
        val display = window?.windowManager?.defaultDisplay //为获取屏幕宽、高
        val params = window?.attributes //获取对话框当前的参数值
        val point = Point()
        display?.getSize(point)
        // For example, a 720-pixel-wide display gives a 540-pixel dialog.
        params?.width = (point.x * 0.75).toInt() //宽度设置为屏幕的0.75
        window?.attributes = params
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.dialog_buy_tips)
        setWidth()
        setCanceledOnTouchOutside(false)
        // Back-press and outside taps cannot close it, so the two buttons are the only way the
        // user can leave.
        setCancelable(false)
        initEvent()
    }

    companion object {
        /**
         * 显示弹窗
         */
        fun showDialog(
            context: Context,
            price: String? = "",
            isAutoRenew: Boolean,
            listener: TipListener?
        ) {
            BuyTipDialog(
                context,
                price,
                isAutoRenew,
                listener
            ).show()
        }
    }

}
