/*
 * Base for every activity. onCreate inflates getLayoutId() when it is nonzero, may hide topBar,
 * binds ButterKnife and then calls init() and initViews() in that order. It owns at most one
 * loading dialog, routes every tip helper to ToastHelper, and sends system back presses through
 * doOnBackPressed so that subclasses can replace them. EventBus registration is opt-in through
 * registerEventBus and is undone in onDestroy.
 */
package com.melrivel.wallpager.base

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import butterknife.ButterKnife
import com.bz.ziti.diy.R
import com.melrivel.wallpager.util.ToastHelper
import com.melrivel.wallpager.view.ProgressLoadingDialog
import org.greenrobot.eventbus.EventBus

/**
 * 所有页面的基类：设置布局、绑定 ButterKnife 后调用 init()，提供加载框和提示
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Assigned to this at the start of onCreate, so reading it before onCreate throws because it
     * is lateinit.
     */
    protected lateinit var mActivity: BaseActivity
    protected lateinit var mContext: Context

    /** this 的别名 */
    val context: Context get() = this
    val activity: BaseActivity get() = this

    /** 设置静态壁纸时用的 FileProvider authority */
    val authority: String get() = "$packageName.fileprovider"

    /**
     * Holds the single open dialog: showLoading dismisses any earlier one before it creates a new
     * one, and hideLoading clears the reference.
     */
    private var loadingDialog: ProgressLoadingDialog? = null

    /**
     * Zero means no layout: onCreate then skips setContentView and the topBar lookup, but it still
     * binds ButterKnife and runs init.
     */
    protected open fun getLayoutId(): Int = 0

    /** 为 false 时隐藏布局中的顶部栏（id 为 topBar） */
    open fun isTopBarVisible(): Boolean = true

    /**
     * Runs after ButterKnife.bind, so bound views are ready here, and initViews follows right
     * after it.
     */
    protected open fun init() {}
    open fun initViews() {}
    open fun beforeInit() {}
    open fun setupPage() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = this
        mContext = this
        val layoutId = getLayoutId()
        if (layoutId != 0) {
            setContentView(layoutId)
            // The safe call leaves layouts that have no R.id.topBar untouched instead of failing.
            if (!isTopBarVisible()) findViewById<View>(R.id.topBar)?.visibility = View.GONE
        }
        // Binding happens before init(), so views injected by ButterKnife already exist when
        // subclasses use them.
        ButterKnife.bind(this)
        init()
        initViews()
    }

    fun registerEventBus() {
        // The check makes repeated calls harmless, because EventBus throws when the same
        // subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        // Dismissing the dialog before super.onDestroy keeps it from outliving its activity's
        // window.
        hideLoading()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    // 返回：默认关闭页面
    open fun goBack() = finish()

    /**
     * Subclasses override this rather than onBackPressed; BaseVipActivity, for example, shows its
     * retain dialog instead of the framework's back handling.
     */
    open fun doOnBackPressed() {
        super.onBackPressed()
    }

    override fun onBackPressed() {
        doOnBackPressed()
    }

    // 加载框
    @JvmOverloads
    fun showLoading(msg: String = "") {
        // Replaces rather than stacks: any dialog already showing is dismissed first.
        hideLoading()
        // No new dialog is opened on an activity that is already finishing.
        if (isFinishing) return
        // An empty msg falls back to 请稍后..., and @JvmOverloads lets Java callers use showLoading()
        // with that default.
        loadingDialog = ProgressLoadingDialog(this, if (msg.isEmpty()) "请稍后..." else msg)
        loadingDialog?.show()
    }

    fun hideLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    // 提示（view 为提示所属的位置，提示统一用 ToastHelper 显示）
    fun showTip(view: View?, msg: String?) = ToastHelper.showInfo(msg)
    fun showTipOn(view: View?, msg: String?) = ToastHelper.showInfo(msg)
    fun showNormalTip(view: View?, msg: String?) = ToastHelper.showInfo(msg)
    fun showMessage(view: View?, msg: String?) = ToastHelper.showInfo(msg)
    /**
     * Error and success variants go to showError and showSuccess; every other tip variant uses
     * showInfo.
     */
    fun showErrorTip(view: View?, msg: String?) = ToastHelper.showError(msg)
    fun showSuccessTip(view: View?, msg: String?) = ToastHelper.showSuccess(msg)
    fun showMessage(msg: String?) = ToastHelper.showInfo(msg)
    fun showErrorToast(msg: String?) = ToastHelper.showError(msg)

    // 顶部栏上的提示
    @JvmName("showTopBarTip")
    fun View.showTip(msg: String?) = ToastHelper.showInfo(msg)

    @JvmName("showTopBarError")
    fun View.showError(msg: String?) = ToastHelper.showError(msg)

    /**
     * Same as View.showError, under its default JVM name.
     */
    fun View.showTopError(msg: String?) = ToastHelper.showError(msg)
}
