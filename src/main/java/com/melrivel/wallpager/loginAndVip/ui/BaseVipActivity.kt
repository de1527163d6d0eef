/*
 * Extends the pay flow for the VIP center. init sets up the top bar, then starts the price load
 * and the campaign load without waiting on either. loadActive replaces activityModel wholesale and
 * stamps activeLoadTime, from which the campaign countdown is measured. Coupons are matched to
 * selectedGoods by accName, and the coupon view is refreshed whichever of the two responses
 * arrives last. Back presses go to showRetainDialog, which finishes by default.
 */
package com.melrivel.wallpager.loginAndVip.ui

import android.app.Activity
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.View
import com.melrivel.wallpager.loginAndVip.model.CouponModel
import com.melrivel.wallpager.loginAndVip.model.VipActivityModel
import com.melrivel.wallpager.user.UserManager
import com.rxjava.rxlife.RxLife
import rxhttp.wrapper.param.RxHttp
import java.math.BigDecimal

/**
 * 会员中心（VipCenterActivity）的基类：支付流程之外，加载会员活动配置（横幅、倒计时）和优惠券，
 * 离开时显示挽留弹窗。
 * onPayEvent：10002 会员价格已加载，10001 活动配置已加载；onPayResult：10001 已支付。
 */
abstract class BaseVipActivity : PayFlowActivity() {

    abstract val pageType: Int

    abstract val topBarView: View

    /**
     * Replaced only by a code-200 response; until then it has no obj and no coupons, so
     * getActiveConfig returns noActive.
     */
    private var activityModel = VipActivityModel()
    /**
     * Shared fallback returned while no campaign is loaded; onActiveTimerFinished can write to it.
     */
    private val noActive = VipActivityModel.ActiveConfig()
    // 活动配置加载的时间，活动倒计时从这时算起
    private var activeLoadTime = 0L

    override fun init() {
        initTopBar()
        loadVipConfig()
        // Either response may arrive first, which is why the price path and the campaign path both
        // refresh the coupon view.
        refreshActive()
    }

    open fun initTopBar() {}

    open fun onPayEvent(eventType: Int) {}

    open fun onPayResult(payResult: Int) {}

    open fun updateCouponView(coupon: CouponModel?) {}

    /**
     * 挽留弹窗关闭后离开会员中心
     */
    open fun showRetainDialog() {
        finish()
    }

    override fun doOnBackPressed() {
        showRetainDialog()
    }

    fun getActiveConfig(): VipActivityModel.ActiveConfig = activityModel.obj ?: noActive

    fun getCouponConfig(): VipActivityModel = activityModel

    /**
     * 有优惠券，且活动类型不是 3（类型 3 不显示优惠券）
     */
    fun isCouponEnabled(): Boolean = getActiveConfig().activeType != 3 && !activityModel.couponList.isNullOrEmpty()

    /**
     * 当前选中的会员对应的优惠券
     */
    fun getCurrentCoupon(): CouponModel? =
        activityModel.couponList?.firstOrNull { it.vipValueByValue == selectedGoods?.accName }

    /**
     * Only the first character, the ¥ sign, is shrunk to 0.6 of the text size; for example, 19.9
     * renders as ¥19.9 with a smaller ¥.
     */
    fun buildPriceSpan(price: String): CharSequence {
        val span = SpannableString("¥$price")
        span.setSpan(RelativeSizeSpan(0.6f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return span
    }

    /**
     * 用券后的价格（不低于 0）
     */
    fun calcCouponPrice(price: String): String {
        // A price that does not parse is returned unchanged.
        val total = price.toBigDecimalOrNull() ?: return price
        // When there is no coupon, or its price does not parse, zero is subtracted.
        val off = getCurrentCoupon()?.price?.toBigDecimalOrNull() ?: BigDecimal.ZERO
        // Example: 30 minus 10.50 gives 19.50, shown as 19.5, and 5 minus 10 clamps to 0.
        // toPlainString turns 20, which stripTrailingZeros makes 2E+1, back into 20.
        return total.subtract(off).max(BigDecimal.ZERO).stripTrailingZeros().toPlainString()
    }

    /**
     * 活动倒计时的剩余毫秒（timerType 1 = 活动），从活动配置加载时算起
     */
    fun computeRemainTime(downTimeMills: Long, timerType: Int): Long =
        calcRemainTime(downTimeMills, timerType, activeLoadTime)

    /**
     * 从 startTime 起持续 downTimeMills 的倒计时还剩多少毫秒（timerType 2 = 优惠券，startTime 为领取时间）
     */
    fun calcRemainTime(downTimeMills: Long, timerType: Int, startTime: Long): Long =
        maxOf(0L, startTime + downTimeMills - System.currentTimeMillis())

    fun onActiveTimerFinished() {
        // Writes to whichever config getActiveConfig returns, so with no campaign loaded it zeroes
        // the shared noActive fallback.
        getActiveConfig().downTimeMills = 0
    }

    /**
     * 优惠券到期：移出列表，按没有优惠券显示
     */
    fun onCouponTimerFinished() {
        val coupons = activityModel.couponList
        // Removal is attempted only when the list passes the MutableList check. Afterwards
        // getCurrentCoupon finds nothing unless another coupon has the same accName.
        if (coupons is MutableList) coupons.remove(getCurrentCoupon())
        updateCouponView(getCurrentCoupon())
    }

    /**
     * Runs after prices load, when selectedGoods holds the default selection, so the coupon view
     * matches it.
     */
    fun onVipListReady() {
        updateCouponView(getCurrentCoupon())
    }

    /**
     * 重新加载活动配置
     */
    fun refreshActive() {
        loadActive("api/vip/queryActiveConfig")
    }

    /**
     * 领取优惠券，然后按新的配置刷新
     */
    fun refreshCoupon() {
        loadActive("api/vip/receiveCoupon")
    }

    private fun loadActive(url: String) {
        // Both endpoints return a complete VipActivityModel, which replaces the current model.
        RxHttp.postForm(url)
            .add("appid", "YOUR_APP_ID")
            .add("username", UserManager.getInstance().getCurrentUser().username)
            .asClass(VipActivityModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({ model ->
                if (model.code == 200) {
                    activityModel = model
                    // The load time is taken when the response arrives; computeRemainTime(60000,
                    // 1) called 15 s later returns 45000.
                    activeLoadTime = System.currentTimeMillis()
                    onPayEvent(10001)
                    // The coupon view waits for selected goods; if prices arrive later,
                    // onVipListReady covers that case.
                    if (selectedGoods != null) updateCouponView(getCurrentCoupon())
                }
            }, {
                // A failure only logs the error, and the previous activityModel stays in use.
                it.printStackTrace()
            })
    }

    override fun payPageType() = pageType

    override fun tipView() = topBarView

    override fun onVipConfigLoaded() {
        onPayEvent(10002)
        onVipListReady()
    }

    override fun onOrderPaid() {
        // RESULT_OK tells a caller that started this page for a result that the payment went
        // through.
        setResult(Activity.RESULT_OK)
        onPayResult(10001)
    }
}
