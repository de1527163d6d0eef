/*
 * Backs a ViewPager of full-screen wallpaper pages, each showing either a still image or, for an
 * item whose bigpicture ends in ".mp4", a looping video. instantiateItem takes a page view from
 * the recycled pool or inflates one, keeps an ItemViewHolder in the view's tag, and binds media,
 * buttons and tags from the Bizhi at that position; destroyItem returns the view to the pool.
 * currentPosition is shared by setCurrentPosition and the video prepare callback, so only the page
 * at that position plays. Button taps go to the OnItemActionListener, and like and collection
 * states are toggled on the Bizhi itself before the listener hears of them.
 */
package com.melrivel.wallpager.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bz.ziti.diy.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.melrivel.wallpager.ad.AdConfig;
import com.melrivel.wallpager.entity.Bizhi;
import com.melrivel.wallpager.user.UserManager;
import com.melrivel.wallpager.view.CustomVideoView;
import com.melrivel.wallpager.view.ZoomTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowDnAdapter extends PagerAdapter {
    private final List<Bizhi> items;
    /**
     * Page that may play video; set by the constructor and by setCurrentPosition, and read by
     * onVideoPrepared to decide whether a freshly prepared video starts.
     */
    private int currentPosition;
    private OnItemActionListener listener;
    /**
     * Pool of page views removed by destroyItem; instantiateItem takes the oldest entry first, and
     * each pooled view still carries its ItemViewHolder as its tag.
     */
    private final List<View> recycledViews = new ArrayList<>();
    /**
     * Maps a page position to true once onVideoPrepared has started that page's video.
     */
    private final Map<Integer, Boolean> videoStartedMap = new HashMap<>();
    /**
     * The pager's container, captured on the first instantiateItem call; setCurrentPosition walks
     * its children, so it must not be called before any page has been instantiated.
     */
    private ViewGroup container;

    /**
     * The list is kept by reference, so later changes to it show up in getCount and in binding
     * after notifyDataSetChanged.
     */
    public ShowDnAdapter(@NonNull List<Bizhi> items, int initialPosition) {
        this.items = items;
        this.currentPosition = initialPosition;
    }

    /**
     * Callbacks for page actions; each gets the Bizhi of the tapped page, and the like, collection
     * and ad callbacks also get its pager position.
     */
    public interface OnItemActionListener {
        void onShare(Bizhi bizhi);
        void onDownload(Bizhi bizhi);
        void onAdClick(Bizhi bizhi, int position);
        void onCloseAd(Bizhi bizhi, int position);
        void onSetShow(Bizhi bizhi);
        void onSetWallpaper(Bizhi bizhi);
        void onLikeChanged(Bizhi bizhi, int position);
        void onCollectionChanged(Bizhi bizhi, int position);
        void onTagClick(String tag);

    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object returned by instantiateItem is the page view itself, so it can be cast back
        // and pooled for reuse.
        View view = (View) object;
        container.removeView(view);
        recycledViews.add(view);
    }

    // Starts the video on the new current page and pauses videos on the other pages
    public void setCurrentPosition(int position) {
        // An unchanged position returns early, so repeated selection events do not restart or
        // re-pause videos.
        if (position == this.currentPosition) return;
        this.currentPosition = position;

        // Only pages currently attached to the container are visited; each child's tag is the
        // holder set in the ItemViewHolder constructor, and its position says which item it shows.
        // Image pages are left untouched in both branches.
        for (int i = 0; i < container.getChildCount(); i++) {
            ItemViewHolder holder = (ItemViewHolder) container.getChildAt(i).getTag();
            String bigpicture = items.get(holder.position).bigpicture;

            if (holder.position == this.currentPosition) {
                if (bigpicture.endsWith(".mp4")) {
                    holder.playIcon.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.GONE);
                    // Hiding the cover here handles a page whose video was prepared while it was
                    // off-screen, since onVideoPrepared only uncovers and starts the page that was
                    // current at that moment.
                    holder.videoView.start();
                }
            } else {
                if (bigpicture.endsWith(".mp4")) {
                    holder.playIcon.setVisibility(View.VISIBLE);
                    // Pausing keeps the playback position, and the visible play icon signals that
                    // a tap resumes it through onVideoClick.
                    holder.videoView.pause();
                }
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Only the first container is kept; later calls take the context from it, while addView
        // uses the parameter.
        if (this.container == null) this.container = container;

        Context context = this.container.getContext();
        View view = null;

        // Reuses the oldest pooled view if there is one and recovers its holder from the tag;
        // otherwise a fresh view is inflated and the holder constructor attaches itself as the
        // tag.
        if (recycledViews.size() > 0) {
            view = recycledViews.get(0);
            recycledViews.remove(0);
        }

        ItemViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_showdn, container, false);
            holder = new ItemViewHolder(context, view);
        } else {
            holder = (ItemViewHolder) view.getTag();
        }

        // position must be set before binding, because the video and click callbacks created
        // during binding read it when they fire.
        holder.position = position;
        Bizhi bizhi = items.get(position);

        // The file ending alone chooses the page type: "a/b.mp4" binds a video, while "a/b.MP4" or
        // "a/b.jpg" binds an image, since endsWith is case-sensitive.
        if (bizhi.bigpicture.endsWith(".mp4")) {
            holder.bindVideo(bizhi);
        } else {
            holder.bindImage(bizhi);
        }
        holder.bindTags(bizhi);

        container.addView(view);
        return view;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the ViewPager destroy and re-instantiate every page on
        // notifyDataSetChanged, so rebinding always reflects the current items list.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * Holds one page's views plus the item position it currently shows; the holder stays with its
     * view across every reuse.
     */
    class ItemViewHolder {
        Context context;
        TextView nameText;
        TextView tipText;
        RecyclerView tagsRecycler;
        ImageView playIcon;
        ImageView imageView;
        ZoomTextView setShowButton;
        ZoomTextView likeButton;
        ZoomTextView collectionButton;
        ZoomTextView downloadButton;
        ZoomTextView shareButton;
        ZoomTextView closeAdButton;
        QMUIAlphaImageButton setWallpaperButton;
        QMUIAlphaImageButton setWallpaperButton1;
        QMUIAlphaImageButton showAdButton;
        ProgressBar progressBar;
        CustomVideoView videoView;
        /**
         * Item index currently bound; rewritten on each reuse and read by callbacks when they
         * fire, so they report the item the view shows at that time.
         */
        int position;
        View setWallpaperView;

        public ItemViewHolder(Context context, View rootView) {
            this.context = context;
            tagsRecycler = rootView.findViewById(R.id.rv);
            tipText = rootView.findViewById(R.id.tv_tip);
            nameText = rootView.findViewById(R.id.name);
            progressBar = rootView.findViewById(R.id.progress_bar);
            videoView = rootView.findViewById(R.id.video_view);
            playIcon = rootView.findViewById(R.id.video_view_play);
            imageView = rootView.findViewById(R.id.image_view);
            setShowButton = rootView.findViewById(R.id.qtv_set_show);
            likeButton = rootView.findViewById(R.id.tvlike);
            collectionButton = rootView.findViewById(R.id.qib_collection);
            downloadButton = rootView.findViewById(R.id.qtv_download);
            shareButton = rootView.findViewById(R.id.qib_share);
            closeAdButton = rootView.findViewById(R.id.ivCloseAd);
            setWallpaperButton = rootView.findViewById(R.id.setbz);
            setWallpaperButton1 = rootView.findViewById(R.id.setbz1);
            showAdButton = rootView.findViewById(R.id.ivShowAd);
            setWallpaperView = rootView.findViewById(R.id.viewSetWallpaper);
            // Storing the holder as the tag is what lets instantiateItem and setCurrentPosition
            // find it from a bare view.
            rootView.setTag(this);
        }

        /**
         * Resets every visibility a reused video page may have left, then loads the image; the
         * spinner is hidden on either Glide outcome, and a failure also shows the tip text.
         */
        private void bindImage(Bizhi bizhi) {
            videoView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            playIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.GONE);
            updateVisibility();
            Glide.with(context)
                    .load(bizhi.bigpicture)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            // Returning false lets Glide still set the drawable on imageView.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            tipText.setVisibility(View.VISIBLE);
                            tipText.setText("加载图片失败");
                            // Returning false lets Glide carry on with its usual failure handling
                            // on the target.
                            return false;
                        }
                    })
                    .into(imageView);
            bindClicks(bizhi);
        }

        /**
         * imageView stays visible over the video as a cover until playback starts, in
         * onVideoPrepared for the current page or in setCurrentPosition once the user swipes to
         * it. Listeners are set on every bind, replacing those from a previous item on a reused
         * view.
         */
        private void bindVideo(Bizhi bizhi) {
            videoView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            playIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.GONE);
            updateVisibility();

            Glide.with(context).load(bizhi.bigpicture).into(imageView);
            videoView.setVideoPath(bizhi.bigpicture);
            videoView.setOnPreparedListener(mp -> onVideoPrepared(mp));
            videoView.setOnCompletionListener(mp -> onVideoCompletion(mp));
            videoView.setOnClickListener(v -> onVideoClick(v));
            bindClicks(bizhi);
        }

        /**
         * Huawei builds and VIP users get setWallpaperButton with setWallpaperView hidden;
         * everyone else gets setWallpaperView, with the button INVISIBLE so it keeps its layout
         * space. The close-ad button shows only for non-VIP users, regardless of the Huawei check.
         */
        private void updateVisibility() {
            if (AdConfig.isHuawei() || UserManager.getInstance().isVip()) {
                setWallpaperButton.setVisibility(View.VISIBLE);
                setWallpaperView.setVisibility(View.GONE);
            } else {
                setWallpaperButton.setVisibility(View.INVISIBLE);
                setWallpaperView.setVisibility(View.VISIBLE);
            }
            if (UserManager.getInstance().isVip()) {
                closeAdButton.setVisibility(View.GONE);
            } else {
                closeAdButton.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Any nonzero iscollection or islike counts as set and uses the accent colour and selected
         * icon; 0 means unset.
         */
        private void updateButtons(Bizhi bizhi) {
            // Update collection button
            if (bizhi.iscollection == 0) {
                collectionButton.setTextColor(Color.parseColor("#ffffff"));
                Drawable drawable1 = context.getDrawable(R.mipmap.de_cl_nor);
                // setCompoundDrawables draws a drawable within its own bounds, so the bounds are
                // set to its minimum size first.
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                collectionButton.setCompoundDrawables(null, drawable1, null, null);
            } else {
                collectionButton.setTextColor(Color.parseColor("#EA5F76"));
                Drawable drawable1 = context.getDrawable(R.mipmap.de_cl_sel);
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                collectionButton.setCompoundDrawables(null, drawable1, null, null);
            }

            // Update like button
            if (bizhi.islike == 0) {
                likeButton.setTextColor(Color.parseColor("#ffffff"));
                Drawable drawable2 = context.getDrawable(R.mipmap.de_like_nor);
                drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                likeButton.setCompoundDrawables(null, drawable2, null, null);
            } else {
                likeButton.setTextColor(Color.parseColor("#EA5F76"));
                Drawable drawable2 = context.getDrawable(R.mipmap.de_like_sel);
                drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                likeButton.setCompoundDrawables(null, drawable2, null, null);
            }
            // The count is shown as plain text, so like 12 gives "12".
            likeButton.setText(bizhi.like + "");
        }

        /**
         * Each lambda captures this Bizhi, so a reused view must go through this again or taps
         * would act on the old item; it ends by refreshing the like and collection look.
         */
        private void bindClicks(Bizhi bizhi) {
            showAdButton.setOnClickListener(v -> onShowAdClick(bizhi, v));
            closeAdButton.setOnClickListener(v -> onCloseAdClick(bizhi, v));
            setShowButton.setOnClickListener(v -> onSetShowClick(bizhi, v));
            setWallpaperButton.setOnClickListener(v -> onSetWallpaperClick(bizhi, v));
            setWallpaperButton1.setOnClickListener(v -> onSetWallpaper1Click(bizhi, v));
            likeButton.setOnClickListener(v -> onLikeClick(bizhi, v));
            collectionButton.setOnClickListener(v -> onCollectClick(bizhi, v));
            downloadButton.setOnClickListener(v -> onDownloadClick(bizhi, v));
            shareButton.setOnClickListener(v -> onShareClick(bizhi, v));
            updateButtons(bizhi);
        }

        /**
         * Fires for every page's video, but only the current page drops its cover and plays; other
         * pages stay behind the image until setCurrentPosition starts them.
         */
        private void onVideoPrepared(MediaPlayer mp) {
            progressBar.setVisibility(View.GONE);
            if (currentPosition == position) {
                imageView.setVisibility(View.GONE);
                videoView.start();
                videoStartedMap.put(position, true);
            }
        }

        /**
         * Rewinding and restarting makes every video loop.
         */
        private void onVideoCompletion(MediaPlayer mp) {
            videoView.seekTo(0);
            videoView.start();
        }

        /**
         * Toggles playback on a tap, with the play icon shown only while paused.
         */
        private void onVideoClick(View view) {
            if (videoView.isPlaying()) {
                playIcon.setVisibility(View.VISIBLE);
                videoView.pause();
            } else {
                playIcon.setVisibility(View.GONE);
                videoView.start();
            }
        }

        // Click handlers
        private void onDownloadClick(Bizhi bizhi, View view) {
            if (listener != null) {
                listener.onDownload(bizhi);
            }
        }

        private void onShareClick(Bizhi bizhi, View view) {
            if (listener != null) {
                listener.onShare(bizhi);
            }
        }

        private void onShowAdClick(Bizhi bizhi, View view) {
            if (listener != null) {
                listener.onAdClick(bizhi, position);
            }
        }

        private void onCloseAdClick(Bizhi bizhi, View view) {
            if (listener != null) {
                listener.onCloseAd(bizhi, position);
            }
        }

        private void onSetShowClick(Bizhi bizhi, View view) {
            if (listener != null) {
                listener.onSetShow(bizhi);
            }
        }

        private void onSetWallpaperClick(Bizhi bizhi, View view) {
            if (listener != null) {
                listener.onSetWallpaper(bizhi);
            }
        }

        private void onSetWallpaper1Click(Bizhi bizhi, View view) {
            if (listener != null) {
                listener.onSetWallpaper(bizhi);
            }
        }

        /**
         * Nothing changes unless a listener is set. Example: islike 0 and like 5 become islike 1
         * and like 6, and a second tap returns to 0 and 5; the Bizhi and buttons update before the
         * listener is told.
         */
        private void onLikeClick(Bizhi bizhi, View view) {
            if (listener != null) {
                if(bizhi.islike == 0){
                    bizhi.islike=1;
                    bizhi.like++;
                }
                else {
                    bizhi.islike=0;
                    bizhi.like--;
                }
                updateButtons(bizhi);
                listener.onLikeChanged(bizhi, position);
            }
        }

        /**
         * Toggles iscollection between 0 and 1, redraws, then notifies; without a listener the tap
         * does nothing.
         */
        private void onCollectClick(Bizhi bizhi, View view) {
            if (listener != null) {
                if(bizhi.iscollection == 0){
                    bizhi.iscollection=1;
                }
                else{
                    bizhi.iscollection=0;
                }
                updateButtons(bizhi);
                listener.onCollectionChanged(bizhi, position);
            }
        }

        /**
         * A new horizontal tag adapter is made on every bind, so a reused view never shows the
         * previous item's tags, even when this item has none.
         */
        public void bindTags(Bizhi bizhi) {
            nameText.setText(bizhi.title);
            tagsRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            final TagDetailsAdapter tagAdapter = new TagDetailsAdapter();
            tagsRecycler.setAdapter(tagAdapter);

            tagAdapter.setOnItemClickListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
                @Override
                public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                    if (listener != null) {
                        listener.onTagClick(tagAdapter.getItem(position));
                    }
                }

            });

            if (!TextUtils.isEmpty(bizhi.tags)) {
                // Spaces become commas before splitting, so "sea sky,blue" gives [sea, sky, blue];
                // a comma followed by a space yields an empty tag between them, while trailing
                // separators are dropped by split.
                List<String> tags = Arrays.asList(bizhi.tags.replace(" ", ",").split(","));
                tagAdapter.setNewInstance(tags);
            }
        }
    }
}
