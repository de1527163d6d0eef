/*
 * Shows browsing history as LlModel rows from LitePal in a vertical list, with an empty layout
 * when there are none. The adapter reports taps back through the BrowseListener callbacks, each of
 * which routes a classify, wallpaper or collection model to its own screen. The top bar's right
 * button asks for confirmation, then clears the history tables and closes the page.
 */
package com.melrivel.wallpager.activity

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.bz.ziti.diy.R
import com.melrivel.wallpager.ad.AdActivity
import com.melrivel.wallpager.adapter.BrowseAdapter
import com.melrivel.wallpager.entity.Bizhi
import com.melrivel.wallpager.entity.Bizhizj
import com.melrivel.wallpager.entity.ClssifyModel
import com.melrivel.wallpager.entity.LlModel
import com.melrivel.wallpager.view.DelDialog
import kotlinx.android.synthetic.main.activity_vrowse.*
import org.jetbrains.anko.startActivity
import org.litepal.LitePal

class BrowseActivity : AdActivity(), BrowseAdapter.BrowseListener {

    lateinit var adapter: BrowseAdapter

    companion object launcher {
        fun start(context: Context?) {
            if (context != null) {
                context.startActivity<BrowseActivity>()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_vrowse

    /**
     * All LlModel rows go, but the other three tables only lose rows whose lljl is not "0", so
     * rows with lljl 0, which BdActivity queries, survive.
     */
    private fun clearHistory() {
        LitePal.deleteAll(LlModel::class.java)
        LitePal.deleteAll(ClssifyModel::class.java, "lljl !=  ?", "0")
        LitePal.deleteAll(Bizhizj::class.java, "lljl !=  ?", "0")
        LitePal.deleteAll(Bizhi::class.java, "lljl !=  ?", "0")
    }

    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.setTitle("浏览历史")
        topBar.addRightImageButton(R.mipmap.search_del, R.id.top_bar_right_text).setOnClickListener {
            DelDialog.show(mActivity, "是否清除浏览记录", object : DelDialog.OnClickBottomListener{
                override fun onPositiveClick() {
                    clearHistory()
                    // The page closes instead of reloading, so the list is never shown after
                    // clearing.
                    finish()
                }

                override fun onNegativeClick() {

                }

            })
        }
        rv.layoutManager = LinearLayoutManager(mActivity)
        adapter = BrowseAdapter()
        rv.adapter = adapter
        adapter.setListener(this)
        loadHistory()
        adapter.setEmptyView(R.layout.empty_ll)
    }

    private fun loadHistory() {
        val lists = LitePal.findAll(LlModel::class.java)
        adapter.setNewInstance(lists)
    }

    override fun onClassifyClick(model: ClssifyModel) {
        FlActivity.start(mActivity, model.name)
    }

    override fun onBizhiClick(view: View, model: Bizhi) {
        // The detail screens take a list and an index, so the single model is wrapped and opened
        // at index 0; dynamic == 1 picks the dynamic detail screen.
        val mlist = ArrayList<Bizhi>()
        mlist.add(model)
        if (model.dynamic == 1) {
            DetailsDynamicActivity.start(mActivity, mlist, 0)
        } else {
            DetailsActivity.start(mActivity, view, 0, mlist)
        }
    }

    override fun onBizhizjClick(view: View, model: Bizhizj) {
        val name = model.name
        val info = model.tags
        val url = model.picpath
        val num = model.size
        val iscollect = model.iscollect
        // The collection id is widened to Long for TjlistActivity.
        TjlistActivity.start(mActivity, view, name, info, url, num, iscollect, model.id.toLong())
    }

    override fun onSubBizhiClick(view: View, model: Bizhizj) {
        val biaoti =model.name
        val url = model.picpath
        val co = model.iscollect
        ZjList2Activity.start(mActivity, view, biaoti, url, iscollection = co, id = model.id.toLong())
    }
}
