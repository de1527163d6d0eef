/*
 * Drives a list in which plain data rows and express feed ads share one adapter. The init block
 * maps each item type to a layout. convert sends ad types to bindAdInfo and TYPE_LIST_DATA rows to
 * the subclass's bindAdItem, while addAllWithAd splices ads into incoming data every adSize items.
 * For an ad row, a dislike callback removes the ad model from the list, the express view is
 * rendered into the row's FrameLayout, and when interactionType is 4 a download listener is
 * registered. downloadListeners keeps the newest listener per holder, so callbacks from an ad
 * bound earlier to a recycled holder are ignored.
 */
package com.melrivel.wallpager.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.FilterWord
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bz.ziti.diy.R
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrivel.wallpager.ad.DislikeDialog
import com.melrivel.wallpager.entity.FeedAdModel

/**
 * Feed 广告/普通文字列表 通用适配器
 */
abstract class BaseAdAdapter<T : MultiItemEntity, VH : BaseViewHolder> :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(null), LoadMoreModule {
    /**
     * Keyed by view holder. A later bind for the same holder overwrites the entry, which turns the
     * earlier listener stale. Entries are only replaced here, never removed.
     */
    private val downloadListeners = HashMap<BaseViewHolder, TTAppDownloadListener>()

    /**
     * Runs during construction, so getAdLayoutId is called on the subclass before that subclass's
     * own properties are initialized. An implementation must therefore return a constant, as
     * BzzjAdAdapter does.
     */
    init {
        // 模板功图广告
        addItemType(FeedAdModel.TYPE_AD_VERTICAL_IMG, R.layout.item_ad_native_express)

        // Group and horizontal image ads share the same layout.
        addItemType(FeedAdModel.TYPE_AD_GROUP_IMG, R.layout.item_full_screen_hor_img)
        addItemType(FeedAdModel.TYPE_AD_HORIZONTAL_IMG, R.layout.item_full_screen_hor_img)
        // 普通条目：子类通过getAdLayoutId()传入布局
        addItemType(FeedAdModel.TYPE_LIST_DATA, getAdLayoutId())
    }

    // 子类提供普通条目的布局
    protected abstract fun getAdLayoutId(): Int
    /**
     * Binds a TYPE_LIST_DATA row. convert passes the item unchanged, so implementations check its
     * concrete type themselves.
     */
    protected abstract fun bindAdItem(holder: BaseViewHolder, item: MultiItemEntity)

    /**
     * Base listener with an empty onAdShow that logs render failures with their message and code,
     * leaving only click and render-success handling to each caller.
     */
    private abstract class ExpressAdListener : TTNativeExpressAd.ExpressAdInteractionListener {
        override fun onAdShow(view: View, type: Int) {}

        override fun onRenderFail(view: View, msg: String, code: Int) {
            Log.e("testX", "$msg code:$code")
        }
    }

    // 绑定广告信息
    private fun bindAdInfo(holder: BaseViewHolder, model: FeedAdModel) {
        // false selects the SDK's activity-style dislike flow, which casts context to Activity, so
        // the adapter's context must be an Activity.
        setDislikeListener(model, false)

        // 处理模板渲染广告
        val ad = model.ttNativeExpressAd
        val container = holder.getView<FrameLayout>(R.id.flItemExpress)

        // A null ad empties the container so a recycled holder stops showing the ad view of the
        // row it held before.
        if (ad != null) {
            renderExpressAd(container, ad)
            // A download listener is attached only when the ad's interactionType equals 4.
            if (ad.interactionType == 4) {
                bindDownloadListener(holder, ad)
            }
        } else {
            Log.e("testX", "bindADInfo container removeAllViews hasCode->" + container.hashCode())
            container.removeAllViews()
        }
    }

    private fun renderExpressAd(container: FrameLayout, ad: TTNativeExpressAd) {
        // Render success happens in a callback, so adding the view to the row is done there and
        // not after render() returns.
        val expressInteractionListener = object : ExpressAdListener() {
            override fun onAdClicked(view: View, type: Int) {
                Log.e("testX", "广告被点击")
            }

            override fun onRenderSuccess(view: View, width: Float, height: Float) {
                Log.e("testX", "onRenderSuccess container removeAllViews hasCode->" + container.hashCode())
                Log.e("testX", "渲染成功")
                val expressView = ad.expressAdView
                // The container is emptied first so the row shows only this ad's view; adding is
                // skipped when the ad's express view already has a parent.
                container.removeAllViews()
                if (expressView.parent == null) {
                    container.addView(view)
                }
            }
        }

        // The listener is set before render() so the success handler that adds the view is in
        // place when rendering completes.
        ad.setExpressInteractionListener(expressInteractionListener)
        ad.render()
    }

    // 设置dislike回调
    private fun setDislikeListener(model: FeedAdModel, useDialog: Boolean) {
        val ad = model.ttNativeExpressAd

        // In dialog mode a custom dialog is attached only when the ad has dislike info with at
        // least one filter word; choosing a word removes the model through onDislikeItemClick.
        if (useDialog) {
            // 模式一：使用Dialog样式（主动型）
            ad?.dislikeInfo?.let { info ->
                if (!info.filterWords.isNullOrEmpty()) {
                    val dislikeDialog = DislikeDialog(context, info)
                    dislikeDialog.setListener { word ->
                        onDislikeItemClick(this, model, word)
                    }
                    ad.setDislikeDialog(dislikeDialog)
                }
            }
        } else {
            // 模式二：使用SDK提供的Activity样式（被动型）
            ad?.setDislikeCallback(context as Activity, object : TTAdDislike.DislikeInteractionCallback {
                override fun onShow() {}

                // Both branches remove the ad model from the adapter data; enforce only adds an
                // extra log line.
                override fun onSelected(position: Int, value: String, enforce: Boolean) {
                    Log.d("testX", " setDislikeCallback 点击 $value")
                    if (enforce) {
                        remove(model)
                        Log.d(
                            "testX",
                            "NativeExpressListActivity 模版信息流 sdk强制移除View "
                        )
                    } else {
                        remove(model)
                    }
                }

                override fun onCancel() {
                    Log.d("testX", "点击取消")
                }
            })
        }
    }

    // dislike点击事件处理
    private fun onDislikeItemClick(adapter: BaseAdAdapter<T, VH>, feedAdModel: FeedAdModel, filterWord: FilterWord) {
        Log.d("testX", "setOnDislikeItemClick 点击 ${filterWord.name}")
        // Removes the ad model itself from the adapter's data, so its row disappears from the
        // list.
        adapter.remove(feedAdModel)
    }

    // 下载监听
    private fun bindDownloadListener(holder: BaseViewHolder, ad: TTNativeExpressAd) {
        // Every callback first checks that this listener is still the one stored for its holder
        // and returns early if not, so events from an ad bound earlier to a recycled holder are
        // dropped.
        val mDownLoadListener: TTAppDownloadListener = object : TTAppDownloadListener {
            // Per-listener flag so the downloading message is logged once, on the first
            // onDownloadActive, and not on every progress update.
            private var hasShowDownloadActive = false

            override fun onIdle() {
                if (!isCurrentListener()) return
                Log.d("testX", "点击广告开始下载")
            }

            @SuppressLint("SetTextI18n")
            override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
                if (!isCurrentListener()) return
                if (!hasShowDownloadActive) {
                    hasShowDownloadActive = true
                    Log.d("testX", "$appName 下载中，点击暂停")
                }
            }

            @SuppressLint("SetTextI18n")
            override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
                if (!isCurrentListener()) return
                Log.d("testX", "$appName 下载暂停")
            }

            override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String, appName: String) {
                if (!isCurrentListener()) return
                Log.d("testX", "$appName 下载失败，重新下载")
            }

            override fun onInstalled(fileName: String, appName: String) {
                if (!isCurrentListener()) return
                Log.d("testX", "$appName 安装完成，点击打开")
            }

            override fun onDownloadFinished(totalBytes: Long, fileName: String, appName: String) {
                if (!isCurrentListener()) return
                Log.d("testX", "$appName 下载成功，点击安装")
            }

            private fun isCurrentListener(): Boolean {
                // Identity comparison: once a newer listener is stored for the same holder, this
                // one no longer matches and goes quiet.
                return downloadListeners[holder] === this
            }
        }

        ad.setDownloadListener(mDownLoadListener)
        // Overwrites the previous listener for this holder, making it stale.
        downloadListeners[holder] = mDownLoadListener
    }

    /**
     * Seven ad item types go to bindAdInfo, and the safe cast skips any such item that is not a
     * FeedAdModel. TYPE_LIST_DATA goes to the subclass, and any other type binds nothing.
     */
    override fun convert(holder: BaseViewHolder, item: MultiItemEntity) {
        when (item.itemType) {
            FeedAdModel.TYPE_AD_GROUP_IMG, FeedAdModel.TYPE_AD_VERTICAL_IMG, FeedAdModel.TYPE_AD_SMALL_PIC_AD,
            FeedAdModel.TYPE_AD_LARGE_PIC_AD, FeedAdModel.TYPE_AD_VIDEO, FeedAdModel.TYPE_AD_VIDEO_VERTICAL,
            FeedAdModel.TYPE_AD_HORIZONTAL_IMG -> {
                (item as? FeedAdModel)?.let { bindAdInfo(holder, it) }
            }

            FeedAdModel.TYPE_LIST_DATA -> {
                bindAdItem(holder, item)
            }

            else -> {}
        }
    }

    /**
     * Puts an ad before every adSize-th data item. With adSize 5 and 12 items, ads[0] lands before
     * item 5 and ads[1] before item 10, giving 14 entries. A slot whose ad index reaches ads.size
     * stays empty. adSize is used with % and /, so 0 would throw ArithmeticException.
     */
    open fun addAllWithAd(
        list: List<MultiItemEntity>?,
        ads: MutableList<FeedAdModel>?,
        adSize: Int = 5,
        animationCount: Int = 0,
        animation: Boolean = false
    ) {
        // Null or empty input returns at once and leaves the adapter's current data untouched.
        if (list.isNullOrEmpty()) return

        // This branch adds no list items; it only inserts ads into the existing data at adapter
        // index position. With animationCount 10, 20 items and adSize 5, ads[1] goes in at index
        // 10 and ads[2] at index 15.
        if (animation) {
            if (ads?.isNotEmpty() == true) {
                for (position in animationCount until list.size) {
                    if (position > 0 && position % adSize == 0) {
                        val index = position / adSize - 1
                        Log.d("广告TAG", "isAdCallback 广告Index：$position" + "  --------AdIndex:$index")
                        if (index >= ads.size) {
                            continue
                        }
                        addData(position, ads[index])
                    }
                }
            }
        } else {
            // Data items are copied in order, with ads inserted between them, and the result is
            // handed to the adapter in one call.
            val resultList = mutableListOf<MultiItemEntity>()

            // 处理有广告的情况
            if (ads?.isNotEmpty() == true) {
                // 遍历原始列表
                for (i in 0 until list.size) {
                    // 检查是否应该在当前位置插入广告
                    if (i > 0 && i % adSize == 0) {
                        val index = i / adSize - 1
                        Log.d("广告TAG", " 广告Index：$index")
                        // 广告不足时不添加
                        if (index < ads.size) {
                            // 添加广告
                            resultList.add(ads[index])
                        }
                    }
                    // 添加原始数据项
                    resultList.add(list.elementAt(i))
                }

                Log.d("广告TAG", "addAll has ad result.size :" + resultList.size)
                // animationCount 0 passes the result to setList, any other value to addData.
                if (animationCount == 0) {
                    // setList replaces all current rows, while addData appends after them.
                    setList(resultList)
                } else {
                    addData(resultList)
                }
            } else if (list.isNotEmpty()) {
                // Without ads the items pass through unchanged, using the same animationCount
                // choice between setList and addData.
                resultList.addAll(list)

                Log.d("广告TAG", "addAll result.size :" + resultList.size)
                if (animationCount == 0) {
                    setList(resultList)
                } else {
                    addData(resultList)
                }
            }
        }
    }
}
