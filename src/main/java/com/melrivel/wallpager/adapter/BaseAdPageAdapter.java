/*
 * Supplies ViewPager pages for a list of multi-type items, where feed ad entries get a fixed
 * full-screen layout that hosts an express ad view and all other entries get a subclass's layout
 * and binding. Removed pages go to a recycle list, and instantiateItem reuses one of the same
 * kind, reading its holder back from the view's tag. Because getItemPosition always answers
 * POSITION_NONE, every notifyDataSetChanged makes the pager destroy and rebuild each page, which
 * refills the recycle list.
 */
package com.melrivel.wallpager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bz.ziti.diy.R;
import com.melrivel.wallpager.entity.FeedAdModel;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public abstract class BaseAdPageAdapter extends PagerAdapter {

    /**
     * Captured from the first instantiateItem call and used only to get a Context for inflation.
     */
    protected ViewGroup container;
    /**
     * Views detached by destroyItem that wait to be reused; a view leaves the list when it is
     * taken.
     */
    private List<View> recycledViews = new ArrayList<>();
    protected List<com.chad.library.adapter.base.entity.MultiItemEntity> items;

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        container.removeView(view);
        recycledViews.add(view);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        if (this.container == null) {
            this.container = container;
        }
        Context context = this.container.getContext();
        View view = null;
        AdHolder holder;
        com.chad.library.adapter.base.entity.MultiItemEntity object = items.get(position);
        // The oldest recycled view of the item's own kind (feed ad or not) is reused first, since a
        // reused view keeps the layout it was first inflated with.
        for (int i = 0; i < recycledViews.size(); i++) {
            if ((recycledViews.get(i).getTag() instanceof FeedAdHolder) == (object instanceof FeedAdModel)) {
                view = recycledViews.remove(i);
                break;
            }
        }
        if (view == null) {
            if (object instanceof FeedAdModel) {
                view = LayoutInflater.from(context).inflate(R.layout.item_full_screen, container, false);
                holder = new FeedAdHolder(context, view);
            } else {
                view = LayoutInflater.from(context).inflate(getLayoutId(), container, false);
                holder = createViewHolder(context, view);
            }
        } else {
            // Reuse depends on the holder being stored as the view's tag. FeedAdHolder sets it
            // itself, so a createViewHolder implementation needs to do the same for a reused
            // non-ad view to yield its holder.
            holder = (AdHolder) view.getTag();
        }
        // For a feed ad both checks hold together, since the reuse match and the inflation branch
        // pair a feed ad only with a FeedAdHolder.
        if (object instanceof FeedAdModel && holder instanceof FeedAdHolder) {
            FeedAdHolder feedAdHolder = (FeedAdHolder) holder;
            View adView = ((FeedAdModel) object).getTtNativeExpressAd().getExpressAdView();
            feedAdHolder.feedContainer.removeAllViews();
            // A View may have only one parent, so the ad view is detached from whichever page
            // showed it before; otherwise addView would throw.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            feedAdHolder.feedContainer.addView(adView);
        } else {
            bindViewHolder(holder, object, position);
        }
        container.addView(view);
        return view;
    }

    /**
     * Layout inflated for non-ad items; createViewHolder and bindViewHolder then wrap it and fill
     * it.
     */
    protected abstract int getLayoutId();

    protected abstract AdHolder createViewHolder(Context context, View view);

    protected abstract void bindViewHolder(AdHolder holder, com.chad.library.adapter.base.entity.MultiItemEntity object, int position);

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page view itself is the key object that instantiateItem returns.
        return view == object;
    }

    class AdHolder {

        public AdHolder(Context context) {
        }
    }

    class FeedAdHolder extends AdHolder {

        FrameLayout feedContainer;

        public FeedAdHolder(Context context, View view) {
            super(context);
            feedContainer = view.findViewById(R.id.flDrawFeed);
            view.setTag(this);
        }
    }
}
