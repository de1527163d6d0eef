/*
 * Adapts PayFlowActivity for the pay page. init runs setupViews before loadVipConfig, so the views
 * exist when prices arrive, and the flow hooks map to getPageType, getRootView,
 * onVipPriceLoaded(10002) and finish.
 */
package com.melrivel.wallpager.loginAndVip.ui

import android.view.View

/**
 * 会员支付页（VipPayActivity）的基类：init 时先 setupViews()，再加载会员价格（完成后 onVipPriceLoaded(10002)），
 * 支付成功后关闭本页。
 */
abstract class BasePayActivity : PayFlowActivity() {

    enum class PageTypeEnum(val type: Int) {
        PAGE_TYPE_VIP(1),        // 会员中心
        PAGE_TYPE_DIALOG_VIP(2)  // 会员支付弹窗
    }

    abstract fun setupViews()

    open fun onVipPriceLoaded(id: Int) {}

    abstract fun getPageType(): Int

    abstract fun getRootView(): View

    /**
     * 是否为自动续费（免费试用）会员。这里的会员商品都是一次性购买的
     */
    fun isFreeTrialVip(): Boolean = false

    override fun init() {
        setupViews()
        loadVipConfig()
    }

    override fun payPageType() = getPageType()

    override fun tipView() = getRootView()

    /**
     * The fixed code 10002 tells the subclass that prices have loaded, and selectedGoods is
     * already chosen at that point.
     */
    override fun onVipConfigLoaded() = onVipPriceLoaded(10002)

    override fun onOrderPaid() = finish()
}
