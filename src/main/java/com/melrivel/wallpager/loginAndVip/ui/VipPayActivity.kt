/*
 * Full-window VIP purchase screen built on BasePayActivity: setupViews fills a horizontal list of
 * plans, and tapping a plan stores it in the inherited selectedGoods and rebuilds the agreement
 * text. That rebuild also decides which payment radio buttons show. The selected state of the
 * buyNow text view serves as the user's consent flag. When prices arrive through onVipPriceLoaded,
 * the list is filled and flagged plans are selected. Tapping the open button runs checkAndPay,
 * which either asks for consent through BuyTipDialog or passes price, payment channel and plan to
 * startPay.
 */
package com.melrivel.wallpager.loginAndVip.ui

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.bz.ziti.diy.R
import com.melrivel.wallpager.activity.PrivacyActivity
import com.melrivel.wallpager.adapter.VipConfigAdapter
import com.melrivel.wallpager.loginAndVip.model.VipGoodsModel
import com.melrivel.wallpager.user.UserManager
import com.melrivel.wallpager.util.RateLimiter
import com.melrivel.wallpager.util.SpanUtils
import com.melrivel.wallpager.util.TalkingDataReporter
import com.melrivel.wallpager.view.BuyTipDialog
import kotlinx.android.synthetic.main.activity_vip_pay.*
import org.jetbrains.anko.startActivity

class VipPayActivity : BasePayActivity() {

    /**
     * Created in setupVipConfigList during setupViews; onVipPriceLoaded uses it, and reading a
     * lateinit property before it is assigned throws UninitializedPropertyAccessException.
     */
    private lateinit var mVipConfigAdapter: VipConfigAdapter

    companion object {
        @JvmStatic
        fun launch(context: Context) {
            if (UserManager.getInstance().isLogin()) {
                context.startActivity<VipPayActivity>()
            } else LoginIndexActivity.start(context, false)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_vip_pay
    override fun setupViews() {
        // Sets both window dimensions to MATCH_PARENT so the screen fills the display.
        window.attributes = window.attributes.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.MATCH_PARENT
        }
        ivClose.setOnClickListener { finish() }
        updateAgreementText()
        setupVipConfigList()
    }

    private fun setupVipConfigList() {
        mVipConfigAdapter = VipConfigAdapter()
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        rvVipConfig.layoutManager = manager
        rvVipConfig.adapter = mVipConfigAdapter
        // The adapter highlight and selectedGoods are updated before updateAgreementText, so the
        // text is rebuilt after the new plan is stored.
        mVipConfigAdapter.setOnItemClickListener { _, _, position ->
            mVipConfigAdapter.selectPosition(position)
            selectedGoods = mVipConfigAdapter.getItem(position)
            updateAgreementText()
        }
    }

    /**
     * Builds buyNow's text from scratch on every call. The leading plain span toggles the consent
     * flag, and the bracketed titles open their documents. In the free-trial case WeChat is hidden
     * and Alipay checked; otherwise WeChat is shown and checked, so every plan change resets the
     * payment choice.
     */
    private fun updateAgreementText() {
        val agreementSpan = SpanUtils()
        if (isFreeTrialVip()) {
            rbWechat.visibility = View.GONE
            rbAlipay.isChecked = true
            agreementSpan.append("同意")
            agreementSpan.setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Flipping isSelected on the text view itself acts as the consent checkbox
                    // that checkAndPay reads.
                    buyNow.isSelected = !buyNow.isSelected
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(mContext, R.color.gray_95)
                    ds.isUnderlineText = false
                }
            })
            agreementSpan.append("《购买须知》")
            agreementSpan.setForegroundColor(ContextCompat.getColor(mContext, R.color.pink_EA6E86))
            agreementSpan.setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Opens the purchase notice in PrivacyActivity; the same argument 2 is passed
                    // in both branches.
                    PrivacyActivity.start(
                        mContext,
                        2
                    )
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(mContext, R.color.pink_EA6E86)
                    ds.isUnderlineText = false
                }
            })
            agreementSpan.append("及")
            agreementSpan.append("《自动续费协议》")
            agreementSpan.setForegroundColor(ContextCompat.getColor(mContext, R.color.pink_EA6E86))
            agreementSpan.setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    Toast.makeText(
                        this@VipPayActivity,
                        "自动续费协议",
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(mContext, R.color.pink_EA6E86)
                    ds.isUnderlineText = false
                }
            })
        } else {//非自动续费
            rbWechat.visibility = View.VISIBLE
            rbWechat.isChecked = true
            agreementSpan.append("购买前请先同意")
            agreementSpan.setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    buyNow.isSelected = !buyNow.isSelected
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(mContext, R.color.gray_95)
                }
            })
            agreementSpan.append("《购买须知》")
            agreementSpan.setForegroundColor(ContextCompat.getColor(mContext, R.color.pink_EA6E86))
            agreementSpan.setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    PrivacyActivity.start(mContext, 2)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(mContext, R.color.pink_EA6E86)
                    ds.isUnderlineText = false
                }
            })
        }

        // ClickableSpans only receive taps with LinkMovementMethod set, and the transparent
        // highlight hides the press background over a tapped span.
        buyNow.text = agreementSpan.create()
        buyNow.movementMethod = LinkMovementMethod.getInstance()
        buyNow.highlightColor = Color.TRANSPARENT
    }

    /**
     * Views other than openVip are ignored; the currently selected price and plan are passed on.
     */
    fun vipBtnClick(view: View) {
        if (view == openVip) checkAndPay(selectedPrice, selectedGoods)
    }

    /**
     * Each guard returns early in this order: throttled tap, user already VIP, no payment channel
     * checked, null or empty price. The tracking event fires only after all of them pass.
     */
    private fun checkAndPay(price: String?, goods: VipGoodsModel?) {
        if (RateLimiter.isThrottledDefault()) return
        if (UserManager.getInstance().isVip()) {
            showErrorToast("您已经是会员了")
            return
        }
        if (!rbAlipay.isChecked && !rbWechat.isChecked) {
            showErrorToast("请选择支付方式")
            return
        }
        if (price.isNullOrEmpty()) {
            showMessage("会员数据加载失败")
            return
        }
        TalkingDataReporter.trackEvent("vip_open_dialog")

        // In the free-trial case the dialog gets the selected plan's productPrice, or null when no
        // plan is selected; otherwise it gets an empty string.
        val subscriptionPrice: String? = if (isFreeTrialVip()) {
            val selectedGoods = selectedGoods
            selectedGoods?.productPrice
        } else ""
        //检查用户是否勾选同意
        if (!buyNow.isSelected) {
            // Without consent, BuyTipDialog is shown, and its doBuy records consent and then
            // starts payment using the channel checked at that moment. With consent already given,
            // payment starts at once. In both paths startPay runs only outside the free-trial
            // case, with true meaning WeChat and false meaning Alipay.
            BuyTipDialog.showDialog(mContext, subscriptionPrice, isFreeTrialVip(), object : BuyTipDialog.TipListener {
                override fun doBuy() {
                    buyNow.isSelected = true
                    if (!isFreeTrialVip()) startPay(price, rbWechat.isChecked, goods)
                }
            })
        } else if (!isFreeTrialVip()) {
            startPay(price, rbWechat.isChecked, goods)
        }
    }

    /**
     * Acts only when id equals 10002; any other id is ignored. Every plan with isSelect equal to 1
     * is passed to selectPosition in list order.
     */
    override fun onVipPriceLoaded(id: Int) {
        if (id == 10002) {
            mVipConfigAdapter.setList(vipConfigList)
            vipConfigList.forEachIndexed { index, productListBean ->
                if (productListBean.isSelect == 1) {
                    mVipConfigAdapter.selectPosition(index)
                }
            }
        }
    }

    /**
     * Paired with onCreate: the screen enters with down_in while the old screen plays down_silent,
     * and leaves with down_out.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.down_silent, R.anim.down_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.down_in, R.anim.down_silent)
    }

    override fun getPageType() = PageTypeEnum.PAGE_TYPE_DIALOG_VIP.type

    /**
     * The top bar is the root view handed to the base class.
     */
    override fun getRootView(): View = topBar


}
