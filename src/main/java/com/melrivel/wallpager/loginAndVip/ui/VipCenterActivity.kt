/*
 * Runs the VIP membership page: a horizontal list of goods, a price line that shows either a
 * coupon or a struck-through original price, a promotion banner with its own countdown, a coupon
 * countdown, a retention dialog on back, and the checks before a payment starts. Data arrives
 * through base-class callbacks: onPayEvent 10002 fills the goods list, onPayEvent 10001 sets up
 * the banner and both timers, and updateCouponView redraws the coupon area. All of them read and
 * write the shared selectedGoods, selectedPrice and vipConfigList. onDestroy cancels both timers.
 */
package com.melrivel.wallpager.loginAndVip.ui

import android.annotation.SuppressLint
import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bz.ziti.diy.R
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.melrivel.wallpager.activity.PrivacyActivity
import com.melrivel.wallpager.ad.AdConfig
import com.melrivel.wallpager.ad.AdController
import com.melrivel.wallpager.adapter.VipConfigAdapter1
import com.melrivel.wallpager.loginAndVip.model.CouponModel
import com.melrivel.wallpager.loginAndVip.model.VipGoodsModel
import com.melrivel.wallpager.user.UserManager
import com.melrivel.wallpager.util.RateLimiter
import com.melrivel.wallpager.util.TalkingDataReporter
import com.melrivel.wallpager.view.countdowntime.CountDownTimerView
import kotlinx.android.synthetic.main.activity_vip_center.*

class VipCenterActivity : BaseVipActivity() {

    // Created only in initVipConfigList, which runs from initTopBar, so initTopBar must run before
    // onPayEvent 10002 reaches this adapter.
    private lateinit var vipConfigAdapter: VipConfigAdapter1

    override val pageType: Int
        get() = BasePayActivity.PageTypeEnum.PAGE_TYPE_VIP.type

    override fun getLayoutId(): Int = R.layout.activity_vip_center

    override fun initTopBar() {
        super.initTopBar()
        topBar.setTitle("会员中心")
        topBar.addLeftBackImageButton().setOnClickListener { showRetainDialog() }
        topBar.setBottomDividerAlpha(0)
        // The list is built here, so it exists only after the base class has called initTopBar.
        initVipConfigList()
    }

    private fun initVipConfigList() {
        vipConfigAdapter = VipConfigAdapter1()
        rvVipConfig.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        rvVipConfig.adapter = vipConfigAdapter

        // A tap selects the row, makes its goods the current selection, and redraws the total and
        // the original price; a null selection shows an empty price. onVipListReady runs last.
        vipConfigAdapter.setOnItemClickListener { _, _, position ->
            vipConfigAdapter.selectPosition(position)
            selectedGoods = vipConfigAdapter.getItem(position)
            tvTotalPrice.text = buildPriceSpan(selectedGoods?.productPrice ?: "")
            val productOriginalPrice = selectedGoods?.productOriginalPrice ?: ""
            updateOriginPrice(productOriginalPrice)
            onVipListReady()
        }
    }

    private fun updateBannerVisibility(show: Boolean) {
        ivVipBanner.visibility = if (show) View.VISIBLE else View.GONE
        // Active type 3 hides the coupon entry whether or not the banner is shown.
        val isCoupon = getActiveConfig().activeType == 3
        viewCoupon.visibility = if (isCoupon) View.GONE else View.VISIBLE
        // Only hides the coupon time tip; a true show leaves the tip as it is.
        if (!show) viewTimeTip.visibility = if (show) View.VISIBLE else View.GONE
    }

    // The checks run in order: throttle, already VIP, payment method chosen, non-empty first
    // argument. The first one that fails returns with its tip, or silently when throttled. The
    // first argument is passed to startPay unchanged.
    private fun startPayment(
        productId: String?,
        goods: VipGoodsModel? = selectedGoods
    ) {
        if (RateLimiter.isThrottledDefault()) return
        if (UserManager.getInstance().isVip()) {
            showNormalTip(topBar, "您已经是会员了")
            return
        }
        if (!rbAlipay.isChecked && !rbWechat.isChecked) {
            showNormalTip(topBar, "请选择支付方式")
            return
        }
        if (productId.isNullOrEmpty()) {
            showErrorTip(topBar, "会员数据加载失败")
            return
        }
        TalkingDataReporter.trackEvent("vip_open")
        // The channel is WeChat only when its radio is checked, otherwise false is passed, which
        // here means Alipay.
        startPay(productId, rbWechat.isChecked, goods)
    }

    // Puts back the undiscounted total and stops the coupon countdown along with its tip row.
    private fun resetCouponPrice() {
        tvTotalPrice.text = buildPriceSpan(selectedPrice.toString())
        viewTimeTip.visibility = View.GONE
        downTimeViewTip.cancelDownTimer()
    }

    /**
     * 有生效的优惠券时显示优惠券内容，否则显示划线原价。
     */
    @SuppressLint("SetTextI18n")
    private fun updateOriginPrice(originalPrice: String) {
        if (getCurrentCoupon() != null && isCouponEnabled()) {
            tvOriginPrice.text = "优惠券：${getCurrentCoupon()?.retContent}"
            tvOriginPrice.setTextColor(ContextCompat.getColor(mContext, R.color.red_FAE8CF))
            // paintFlags persists between calls, so each branch must set or clear strike-through
            // itself. For example, a label struck in the original-price branch loses the strike
            // here through and with the inverted flag.
            tvOriginPrice.paintFlags = tvOriginPrice.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            tvOriginPrice.visibility = View.VISIBLE
        } else if (!TextUtils.isEmpty(originalPrice)) {
            tvOriginPrice.text = "原价¥$originalPrice"
            tvOriginPrice.setTextColor(ContextCompat.getColor(mContext, R.color.gray_95))
            tvOriginPrice.paintFlags = tvOriginPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            tvOriginPrice.visibility = View.VISIBLE
        } else {
            tvOriginPrice.visibility = View.GONE
        }
    }

    // Always cancels downTimeView, whichever view is passed. When the timer ends, active types 1
    // and 3 re-fetch the activity and every other type just hides the banner.
    private fun setupDownTimer(time: Long, timerView: CountDownTimerView) {
        downTimeView.cancelDownTimer()
        timerView.setDownTime(time)
        timerView.setDownTimerListener {
            onActiveTimerFinished()
            if (getActiveConfig().activeType != 1 && getActiveConfig().activeType != 3) {
                updateBannerVisibility(false)
            } else {
                refreshActive()
            }
        }
        timerView.startDownTimer()
    }

    private fun setupCouponTimer(time: Long, timerView: CountDownTimerView) {
        // The countdown starts only when the time is positive, coupons are enabled and the coupon
        // has a positive start time. Otherwise any running tip timer is left as it is.
        if (time > 0L && isCouponEnabled()) {
            if ((getCurrentCoupon()?.couponStartTime ?: 0L) > 0L) {
                // Cancels the old tip timer before setting a new time, so a second call restarts
                // it instead of stacking listeners.
                downTimeViewTip.cancelDownTimer()
                val downTimeMills = getCurrentCoupon()?.downTimeMills ?: 0L
                timerView.setDownTime(
                    calcRemainTime(downTimeMills, 2, getCurrentCoupon()?.couponStartTime ?: 0L)
                )
                timerView.setDownTimerListener { onCouponTimerFinished() }
                timerView.startDownTimer()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onPayEvent(eventType: Int) {
        // Event 10002 means the goods list is ready, and event 10001 means the activity config is
        // ready.
        when (eventType) {
            10002 -> {
                vipConfigAdapter.setList(vipConfigList)
                // Each goods item flagged with isSelect == 1 is passed to selectPosition, in list
                // order.
                vipConfigList.forEachIndexed { index, vipGoodsModel ->
                    if (vipGoodsModel.isSelect == 1) {
                        vipConfigAdapter.selectPosition(index)
                    }
                }
                val productOriginalPrice = selectedGoods?.productOriginalPrice ?: ""
                updateOriginPrice(productOriginalPrice)
            }

            10001 -> {
                // With no activity time left, the banner is hidden and the method returns before
                // the timers, the banner image and the price label are touched.
                if (getActiveConfig().downTimeMills <= 0) {
                    updateBannerVisibility(false)
                    return
                }
                updateBannerVisibility(true)
                val time = computeRemainTime(getActiveConfig().downTimeMills, 1)
                val couponTime = getCurrentCoupon()?.downTimeMills ?: 0L
                setupDownTimer(time, downTimeView)
                setupCouponTimer(couponTime, downTimeViewTip)
                Glide.with(this).load(getActiveConfig().saleBanner).into(ivVipBanner)
                tvActivityTitle.text = "${getActiveConfig().activeName}："
                val productOriginalPrice = selectedGoods?.productOriginalPrice ?: ""
                updateOriginPrice(productOriginalPrice)
            }
        }
    }

    override fun onPayResult(payResult: Int) {
        when (payResult) {
            // Only result 10001 hides the banner; all other results are ignored.
            10001 -> updateBannerVisibility(false)
            else -> {}
        }
    }

    @SuppressLint("SetTextI18n")
    override fun updateCouponView(coupon: CouponModel?) {
        // There are three states: no coupon; a coupon whose start time is not yet set; and an
        // active coupon that discounts the price and starts the tip countdown. The tag written
        // here is read by the viewCoupon click: 0 lets it play an ad, and 1 makes it return.
        if (coupon == null) {
            tvCouponDesc.text = "${selectedGoods?.accName}暂无优惠券"
            tvCouponDesc.tag = 1
            resetCouponPrice()
        } else if (coupon.couponStartTime <= 0) {
            // A Huawei build shows the not-yet-started coupon as "no coupon" with tag 1, so the ad
            // path cannot be reached there.
            if (AdConfig.isHuawei()) {
                tvCouponDesc.text = "${selectedGoods?.accName}暂无优惠券"
                tvCouponDesc.tag = 1
            } else {
                tvCouponDesc.text = "看广告领优惠劵，最高享0元购"
                tvCouponDesc.tag = 0
            }
            resetCouponPrice()
        } else {
            tvCouponDesc.text = "${coupon.vipValueByValue}优惠券立减${coupon.price}"
            tvCouponDesc.tag = 1
            tvTotalPrice.text = buildPriceSpan(calcCouponPrice(selectedPrice ?: ""))
            viewTimeTip.visibility = View.VISIBLE
            val couponTip = getCurrentCoupon()?.downTimeMills ?: 0L
            setupCouponTimer(couponTip, downTimeViewTip)
            // Falls back to the fixed countdown text when no goods is selected or the coupon has
            // no text.
            if (selectedGoods == null || TextUtils.isEmpty(coupon.retContent)) {
                tvCouponTimeTip.text = "距离优惠结束仅剩"
            } else {
                tvCouponTimeTip.text = coupon.retContent.toString()
            }
        }
        // Runs after every branch so the original-price label follows the new coupon state.
        val productOriginalPrice = selectedGoods?.productOriginalPrice ?: ""
        updateOriginPrice(productOriginalPrice)
    }

    override fun showRetainDialog() {
        TalkingDataReporter.trackPageBegin("会员挽留弹窗")
        // With no coupons, the simple tip dialog is shown. Closing it falls through to the base
        // retain behaviour, and buying from it only logs events.
        if (getCouponConfig().couponList == null || getCouponConfig().couponList!!.isEmpty()) {
            // 没有可用的优惠券
            VipTipDialog.showDialog(mContext, object : VipTipDialog.TipListener {
                override fun onClose() {
                    TalkingDataReporter.trackPageEnd("会员挽留弹窗")
                    TalkingDataReporter.trackEventByVipState("A00009", "A00010")
                    super@VipCenterActivity.showRetainDialog()
                }

                override fun doBuy() {
                    TalkingDataReporter.trackPageEnd("会员挽留弹窗")
                    TalkingDataReporter.trackEventByVipState("A00007", " A00008")
                }
            })
            return
        }

        // With coupons, the dialog gets the coupon config and the remaining time of the banner
        // countdown. Choosing buy claims the coupon through refreshCoupon instead of paying.
        VipActivityDialog.showDialog(
            mContext, getCouponConfig(), downTimeView.getCurrentMills(),
            object : VipActivityDialog.VipActivityListener {
                override fun onClose() {
                    TalkingDataReporter.trackPageEnd("会员挽留弹窗")
                    TalkingDataReporter.trackEventByVipState("A00009", "A00010")
                    super@VipCenterActivity.showRetainDialog()
                }

                override fun doBuy() {
                    TalkingDataReporter.trackPageEnd("会员挽留弹窗")
                    TalkingDataReporter.trackEventByVipState("A00007", " A00008")
                    showSuccessTip(topBar, "优惠券已领取")
                    refreshCoupon()
                }
            }
        )
    }

    @SuppressLint("SetTextI18n")
    fun vipBtnClick(view: View) {
        // The click is routed by the identity of the view.
        when (view) {
            openVip -> startPayment(selectedPrice)
            ivVipBanner -> {
                // The banner acts only for active type 3, and then buys the first goods in the
                // list, passing its price as the first argument.
                if (getActiveConfig().activeType != 3) return
                if (vipConfigList.isEmpty() || vipConfigList.size <= 0) {
                    showNormalTip(topBar, "会员数据加载失败")
                    return
                }
                startPayment(vipConfigList[0].productPrice, vipConfigList[0])
            }

            buyNow -> {
                // Opens PrivacyActivity with mode 2.
                PrivacyActivity.start(this, 2)
            }
            viewCoupon -> {
                if (RateLimiter.isThrottledDefault()) return
                // Tag 1, set by updateCouponView, means there is nothing to claim.
                if (tvCouponDesc.tag == 1) return
                val adController = AdController.getInstance()
                adController.setActivity(mActivity)
                adController.showFullVideoOnce { i ->
                    when (i) {
                        // Result 1 still reports the coupon as issued. Every result ends in
                        // refreshCoupon, which redraws the coupon area.
                        1 -> showSuccessTip(topBar, "暂无广告可观看，优惠券已发放")
                        else -> showSuccessTip(topBar, "优惠券已领取")
                    }
                    refreshCoupon()
                }
            }

        }
    }

    // Gives the base class the view it uses as the top bar.
    override val topBarView: View
        get() = topBar

    override fun onDestroy() {
        // Both countdowns are stopped before super.onDestroy(), so their finish listeners, which
        // touch views and refresh data, do not fire after the activity is gone.
        downTimeView?.cancelDownTimer()
        downTimeViewTip?.cancelDownTimer()
        super.onDestroy()
    }
}
