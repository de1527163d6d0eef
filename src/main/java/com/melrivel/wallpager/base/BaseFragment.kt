/*
 * Base for fragments. It inflates getLayoutId() when that is nonzero, and once the view exists it
 * calls initData, initViews, initKotlinWidget and init in that order. onLazyLoad runs on the first
 * onResume of a fragment instance only. EventBus subscription is opt-in through registerEventBus,
 * which also records the request so that a recreated view subscribes again; onDestroyView
 * unsubscribes and onDestroy clears the request.
 */
package com.melrivel.wallpager.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import org.greenrobot.eventbus.EventBus

/**
 * 所有 fragment 的基类：加载布局，视图创建后依次调用 initData/initViews/initKotlinWidget/init，
 * 首次可见时调用 onLazyLoad
 */
abstract class BaseFragment : Fragment() {

    protected lateinit var mActivity: Activity
    protected lateinit var mContext: Context
    /**
     * hostActivity and hostContext mirror mActivity and mContext and are set together in onAttach,
     * so reading any of them before onAttach throws.
     */
    protected lateinit var hostActivity: Activity
    protected lateinit var hostContext: Context

    /**
     * Belongs to the fragment instance, not to its view, so a view rebuilt from the back stack
     * does not trigger onLazyLoad again.
     */
    private var lazyLoaded = false
    /**
     * Outlives onDestroyView, which unsubscribes, so that onViewCreated can subscribe again for
     * the new view.
     */
    private var eventBusWanted = false

    open fun getLayoutId(): Int = 0

    open fun initData() {}
    open fun initViews() {}
    open fun initKotlinWidget() {}
    open fun init() {}
    open fun onLazyLoad() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = requireActivity()
        hostActivity = mActivity
        mContext = context
        hostContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layoutId = getLayoutId()
        // Returning null for layout 0 leaves the fragment without a view, and then onViewCreated
        // and its init chain never run.
        return if (layoutId != 0) inflater.inflate(layoutId, container, false) else null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 视图重建后恢复订阅
        if (eventBusWanted) registerEventBus()
        initData()
        initViews()
        initKotlinWidget()
        init()
    }

    override fun onResume() {
        super.onResume()
        // A fragment resumed three times calls onLazyLoad once, on the first resume.
        if (!lazyLoaded) {
            lazyLoaded = true
            onLazyLoad()
        }
    }

    /**
     * 订阅 EventBus，视图销毁时取消
     */
    fun registerEventBus() {
        eventBusWanted = true
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroyView() {
        // Unsubscribes together with the view so that handlers do not touch views that are gone;
        // eventBusWanted stays true for the next view.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Cleared because the instance itself is ending; the unregister below also covers a
        // registration that was made without a view.
        eventBusWanted = false
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }
}
