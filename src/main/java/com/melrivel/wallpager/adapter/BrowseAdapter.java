/*
 * Binds each browsing-history row, an LlModel, into four nested lists plus a time label:
 * horizontal categories, a vertical list of collections, a list of recommended collections and a
 * horizontal strip of wallpapers. Every bind creates fresh layout managers and adapters for the
 * four inner RecyclerViews and fills them from the row's lists. A tap in any inner list is passed,
 * with the tapped element, to the single BrowseListener given through setListener.
 */
package com.melrivel.wallpager.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bz.ziti.diy.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melrivel.wallpager.entity.Bizhi;
import com.melrivel.wallpager.entity.Bizhizj;
import com.melrivel.wallpager.entity.ClssifyModel;
import com.melrivel.wallpager.entity.LlModel;

public class BrowseAdapter extends BaseQuickAdapter<LlModel, BaseViewHolder> {

    /**
     * Read when a tap happens rather than when a row is bound, so a listener set after binding
     * still receives clicks; while it is null, taps are ignored.
     */
    private BrowseListener listener;

    public BrowseAdapter() {
        super(R.layout.item_browse);
    }

    @Override
    protected void convert(BaseViewHolder helper, final LlModel item) {
        RecyclerView rvHead = helper.getView(R.id.rv1);
        rvHead.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        // Because a new adapter is made on each bind, nothing from a recycled row's earlier data
        // survives in the inner list.
        BrowseCategoryAdapter headAdapter = new BrowseCategoryAdapter();
        rvHead.setAdapter(headAdapter);
        headAdapter.setNewInstance(item.getFldata());
        headAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                if (listener != null) {
                    // The element is looked up in the inner adapter by the tapped position, and
                    // this local shadows the row's LlModel inside the callback.
                    ClssifyModel item = headAdapter.getItem(position);
                    listener.onClassifyClick(item);
                }
            }
        });

        RecyclerView rvZl = helper.getView(R.id.rv2);
        rvZl.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));
        BrowseColumnAdapter zlAdapter = new BrowseColumnAdapter();
        rvZl.setAdapter(zlAdapter);
        zlAdapter.setNewInstance(item.getZldata());
        zlAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                if (listener != null) {
                    // Collections in the vertical list and in the recommended list are both
                    // Bizhizj; which callback fires tells them apart: onBizhizjClick here and
                    // onSubBizhiClick for the third list.
                    Bizhizj item = zlAdapter.getItem(position);
                    listener.onBizhizjClick(view, item);
                }
            }
        });

        helper.setText(R.id.tv_time, item.time);

        RecyclerView rvTj = helper.getView(R.id.rv3);
        rvTj.setLayoutManager(new LinearLayoutManager(getContext()));
        BrowseAlbumAdapter tjAdapter = new BrowseAlbumAdapter();
        rvTj.setAdapter(tjAdapter);
        tjAdapter.setNewInstance(item.getTjdata());
        tjAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                if (listener != null) {
                    Bizhizj item = tjAdapter.getItem(position);
                    listener.onSubBizhiClick(view, item);
                }
            }
        });
        RecyclerView rvWj = helper.getView(R.id.rv4);
        rvWj.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        Home1Adapter picAdapter = new Home1Adapter();
        rvWj.setAdapter(picAdapter);
        picAdapter.setNewInstance(item.getPicdata());
        picAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                if (listener != null) {
                    Bizhi item = picAdapter.getItem(position);
                    listener.onBizhiClick(view, item);
                }
            }
        });
    }

    public void setListener(BrowseListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the host screen to act on a tapped element; each View argument is the tapped
     * item view inside an inner list.
     */
    public interface BrowseListener {

        void onClassifyClick(ClssifyModel classifyModel);

        void onBizhiClick(View view, Bizhi bizhi);

        void onBizhizjClick(View view, Bizhizj bizhizj);

        void onSubBizhiClick(View view, Bizhizj bizhizj);
    }
}
