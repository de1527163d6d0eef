/*
 * Shared purchase flow. loadVipConfig fetches the price list and picks a default item, and
 * startPay creates an order and launches the pay activity for it. The activity-result callback
 * runs queryOrder, and when the order is paid it logs in again through UserManager and then calls
 * onOrderPaid. orderId is the state linking startPay to queryOrder and is consumed once per
 * result. Subclasses supply the page type, the tip view and the two completion hooks.
 */
package com.melrivel.wallpager.loginAndVip.ui

import android.text.TextUtils
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import com.bz.ziti.diy.R
import com.melrivel.wallpager.base.BaseActivity
import com.melrivel.wallpager.loginAndVip.model.AdConfigModel
import com.melrivel.wallpager.loginAndVip.model.VipConfigModel
import com.melrivel.wallpager.loginAndVip.model.VipGoodsModel
import com.melrivel.wallpager.user.UserManager
import com.rxjava.rxlife.RxLife
import rxhttp.wrapper.param.RxHttp

/**
 * 会员购买的公共部分（BasePayActivity 和 BaseVipActivity 共用）：加载会员价格，下单，打开微信/支付宝支付页，
 * 返回后向服务端查询订单是否已支付，已支付则重新读取用户（UserManager.saveUser 会发出 UserEvent）。
 * 两个基类不能互相继承：VipPayActivity 重写的是 getPageType() 函数，VipCenterActivity 重写的是 pageType 属性，
 * 两者在 JVM 上同名。
 */
abstract class PayFlowActivity : BaseActivity() {

    /**
     * Chosen by loadVipConfig and changeable by subclasses; selectedPrice follows it.
     */
    var selectedGoods: VipGoodsModel? = null
    val selectedPrice: String?
        get() = selectedGoods?.productPrice
    /**
     * Starts empty and is replaced by each successful load.
     */
    var vipConfigList: List<VipGoodsModel> = ArrayList()

    /**
     * Set only when an order URL comes back and cleared by queryOrder; an empty value means there
     * is nothing to check.
     */
    private var orderId = ""

    // 支付页关闭后（已支付、未支付都返回 RESULT_OK）到服务端查询订单状态
    private val payLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Registered in a property initializer, which meets the rule that
        // registerForActivityResult runs before the activity starts. This callback fires on every
        // return from the pay page, and queryOrder skips when no order is pending.
        queryOrder()
    }

    /** 下单时上报的页面类型（BasePayActivity.PageTypeEnum） */
    protected abstract fun payPageType(): Int

    /** 提示显示在哪个 View 上 */
    protected abstract fun tipView(): View

    /** 会员价格已加载 */
    protected abstract fun onVipConfigLoaded()

    /** 订单已支付，用户信息已更新 */
    protected abstract fun onOrderPaid()

    /**
     * 加载会员价格（与 MineFragment 相同的接口），默认选中 isSelect == 1 的一项，否则第一项
     */
    protected fun loadVipConfig() {
        RxHttp.postForm("api/vip/queryBulletPriceByKey")
            .add("key", "YOUR_APP_ID")
            .add("userId", UserManager.getInstance().getUserId())
            .add("isNewOld", 1)
            .add("bullet", 1)
            .add("channel", getString(R.string.channel))
            .asClass(VipConfigModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({ config ->
                if (config.code == 200 && config.obj != null) {
                    vipConfigList = config.obj
                    // Example: items with isSelect 0, 1, 0 select the second and items that are
                    // all 0 select the first. An empty list leaves selectedGoods null, yet
                    // onVipConfigLoaded still runs.
                    selectedGoods = vipConfigList.firstOrNull { it.isSelect == 1 } ?: vipConfigList.firstOrNull()
                    onVipConfigLoaded()
                } else {
                    // A non-200 code or a missing list keeps the previous list and selection.
                    showErrorTip(tipView(), "会员数据加载失败")
                }
            }, {
                showErrorTip(tipView(), "会员数据加载失败")
            })
    }

    /**
     * 创建订单，然后打开微信或支付宝支付页
     */
    fun startPay(price: String, isWechat: Boolean, goods: VipGoodsModel?) {
        showLoading("正在创建订单")
        RxHttp.postForm("api/vip/createOrder")
            .add("appid", "YOUR_APP_ID")
            .add("username", UserManager.getInstance().getCurrentUser().username)
            .add("productKey", goods?.productKey)
            .add("price", price)
            .add("payType", if (isWechat) "wechat" else "alipay")
            .add("pageType", payPageType())
            .asClass(AdConfigModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({ model ->
                hideLoading()
                // obj is read as a map, and the pay page opens only when orderUrl is present and
                // non-empty.
                val orderUrl = model.obj?.get("orderUrl")
                if (model.code == 200 && !orderUrl.isNullOrEmpty()) {
                    // A missing orderId stores an empty string, which makes queryOrder return at
                    // once when the pay page closes.
                    orderId = model.obj["orderId"] ?: ""
                    // isWechat picks the pay page as well as the payType sent above.
                    payLauncher.launch(
                        if (isWechat) WechatPayActivity.createIntent(this, orderUrl)
                        else AliPayActivity.createIntent(this, orderUrl)
                    )
                } else {
                    showErrorTip(tipView(), if (TextUtils.isEmpty(model.msg)) "创建订单失败，请重试" else model.msg)
                }
            }, {
                hideLoading()
                showErrorTip(tipView(), "网络异常，请重试！")
            })
    }

    /**
     * 查询订单是否已支付
     */
    private fun queryOrder() {
        // Returns when no order is pending, for example on a second result or after order creation
        // failed.
        if (orderId.isEmpty()) return
        val id = orderId
        // Cleared before the request, so each order is queried at most once even if another result
        // arrives.
        orderId = ""
        showLoading("正在查询支付结果")
        RxHttp.postForm("api/vip/queryOrder")
            .add("orderId", id)
            .asClass(AdConfigModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({ model ->
                if (model.code == 200 && model.obj?.get("paid") == "1") {
                    // The loading dialog stays up, and refreshUser hides it after the new login.
                    refreshUser()
                } else {
                    hideLoading()
                    // Any code other than 200, or a paid value other than "1", counts as unpaid.
                    showErrorTip(tipView(), "订单未支付")
                }
            }, {
                hideLoading()
                showErrorTip(tipView(), "网络异常，请重试！")
            })
    }

    /**
     * 已支付：用保存的账号重新登录，取得最新的会员状态（UserManager 保存新用户）
     */
    private fun refreshUser() {
        // Membership comes from the fresh login response, not from the order reply.
        UserManager.getInstance().relogin()
            .to(RxLife.toMain(this))
            .subscribe({ model ->
                hideLoading()
                if (model.code == 200) {
                    showSuccessTip(tipView(), "开通会员成功")
                    // Runs only after a successful relogin and after the success tip.
                    onOrderPaid()
                } else {
                    showErrorTip(tipView(), if (TextUtils.isEmpty(model.msg)) "会员信息刷新失败" else model.msg)
                }
            }, {
                hideLoading()
                showErrorTip(tipView(), "网络异常，请重试！")
            })
    }
}
