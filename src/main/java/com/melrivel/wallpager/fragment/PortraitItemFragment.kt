/*
 * Shows a four-column grid of images for one category taken from the "Type" argument. The "收藏头像"
 * category loads saved CollectionModel rows from LitePal and shows an empty-state text when there
 * are none. Any other category reads one image source per line from a text file on a worker thread
 * and hands the list back to the main thread. After onLazyLoad registers for EventBus, a
 * RefreshCollectionEvent whose type equals this fragment's category reloads the saved rows. Item
 * clicks are forwarded to the optional listener with the position and the category.
 */
package com.melrivel.wallpager.fragment

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.bz.ziti.diy.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrivel.wallpager.base.BaseFragment
import com.melrivel.wallpager.entity.CollectionModel
import com.melrivel.wallpager.entity.RefreshCollectionEvent
import com.melrivel.wallpager.util.FileUtils
import kotlinx.android.synthetic.main.fragment_portrait_item.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.litepal.LitePal
import kotlin.concurrent.thread

class PortraitItemFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_portrait_item
    }

    /**
     * Falls back to "男生" when no "Type" argument is given. It chooses both the data source and
     * which refresh events apply.
     */
    private var type: String = "男生"

    var listener: OnItemClickListener? = null

    private lateinit var mAdapter: PortraitAdapter

    private fun createEmptyView(): View {
        val tvEmpty = TextView(mContext)
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        tvEmpty.layoutParams = params
        tvEmpty.text = "暂无收藏"
        tvEmpty.setTextColor(Color.GRAY)
        tvEmpty.textSize = 20f
        tvEmpty.gravity = Gravity.CENTER
        tvEmpty.paint.isFakeBoldText = true
        return tvEmpty
    }

    /**
     * Delivered on the main thread, so the adapter can be updated directly. Events for other
     * categories are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doRefreshCollectionEvent(event: RefreshCollectionEvent) {
        if (event.type == type) {
            // Uses the same query as the initial load, so a refresh shows the current saved rows
            // with lljl = 0.
            val models = LitePal
                .where("type=? and lljl = 0", "头像")
                .find(CollectionModel::class.java)
            mAdapter.setList(models)
        }
    }

    override fun onLazyLoad() {
        registerEventBus()
    }

    override fun initKotlinWidget() {
        fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            // Passes the category as well, so one listener can serve several of these fragments.
            listener?.onItemClick(position, type)
        }
        arguments?.getString("Type")?.let { type = it }
        mAdapter = PortraitAdapter()
        mAdapter.setOnItemClickListener { adapter, view, i -> onItemClick(adapter, view, i) }
        recycler_portrait.layoutManager = GridLayoutManager(mContext, 4)
        recycler_portrait.adapter = mAdapter

        if (type == "收藏头像") {
            mAdapter.setEmptyView(createEmptyView())
            val models = LitePal
                .where("type=? and lljl = 0", "头像")
                .find(CollectionModel::class.java)
            mAdapter.setList(models)
        } else {
            thread { //子线程
                val lines = FileUtils.readLines(mContext, "头像/$type.txt")
                val models: ArrayList<CollectionModel> = ArrayList()
                for (s in lines) {
                    val model = CollectionModel()
                    // Each line fills both fields, but the adapter only loads cover.
                    model.path = s
                    model.cover = s
                    models.add(model)
                }
                // A fragment detached when the read finishes has no activity: nothing to show.
                activity?.runOnUiThread(UpdateAdapterTask(this, models))
            }
        }
    }

    /**
     * Runs on the UI thread to swap the worker thread's finished list into the adapter, because
     * RecyclerView adapters must only be updated on the main thread.
     */
    private class UpdateAdapterTask(private val fragment: PortraitItemFragment, private val list: ArrayList<CollectionModel>) : Runnable {
        override fun run() {
            fragment.mAdapter.setList(list)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int, type: String?)
    }

    private class PortraitAdapter : BaseQuickAdapter<CollectionModel, BaseViewHolder>(R.layout.item_portrait) {
        override fun convert(holder: BaseViewHolder, item: CollectionModel) {
            Glide.with(context).load(item.cover).into(holder.getView<ImageView>(R.id.qiv2_item))
        }
    }
}
