/*
 * Shows wallpaper entries as full-screen pager pages, drawing each one as a still image or as a
 * looping video depending on whether its bigpicture path ends in ".mp4". Each holder is stored as
 * its item view's tag, so setCurrentPosition can find the live pages among the container's
 * children and start or pause their videos. The adapter's currentPosition is read by every holder,
 * and it decides which prepared video plays on its own. User actions go to OnItemActionListener,
 * and like and collect clicks change the Bizhi in place before the listener hears of them.
 */
package com.melrivel.wallpager.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.melrivel.wallpager.view.CustomVideoView;
import com.melrivel.wallpager.view.ZoomTextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class DrawShowAdapter1 extends BaseAdPageAdapter {
    /**
     * Receives every button and tag click; while it is null, all clicks do nothing, including the
     * like and collect toggles.
     */
    private OnItemActionListener listener;
    /**
     * Index of the page now on screen, compared with each holder's position to decide which video
     * may play.
     */
    private int currentPosition;
    private Map<Integer, Boolean> playedPositions = new HashMap<>();

    public DrawShowAdapter1(@NonNull List<com.chad.library.adapter.base.entity.MultiItemEntity> items, int currentPosition) {
        this.items = items;
        this.currentPosition = currentPosition;
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing when the index has not changed. Otherwise, for a move from page 2 to page 3
     * where both are videos, holder 3 hides its cover and play button and starts, and holder 2
     * shows its play button and pauses. Image pages are left as they are.
     */
    public void setCurrentPosition(int position) {
        if (position == currentPosition) {
            return;
        }
        currentPosition = position;
        // Only the live Bizhi pages are visited; feed-ad pages carry a FeedAdHolder and are
        // skipped. The new current video hides its cover and plays, the other videos pause.
        for (int i = 0; i < container.getChildCount(); i++) {
            Object tag = container.getChildAt(i).getTag();
            if (!(tag instanceof DrawShowViewHolder)) {
                continue;
            }
            DrawShowViewHolder holder = (DrawShowViewHolder) tag;
            // Relies on holder.position having been set in bindViewHolder, which maps the child
            // view back to its Bizhi.
            if (((Bizhi) items.get(holder.position)).bigpicture.endsWith(".mp4")) {
                if (holder.position == currentPosition) {
                    holder.playButton.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.GONE);
                    holder.videoView.start();
                } else {
                    holder.playButton.setVisibility(View.VISIBLE);
                    holder.videoView.pause();
                }
            }
        }
    }

    @Override
    protected AdHolder createViewHolder(Context context, View itemView) {
        // The holder's constructor tags itemView with itself, which setCurrentPosition depends on.
        return new DrawShowViewHolder(context, itemView);
    }

    @Override
    protected void bindViewHolder(@NonNull AdHolder holder, @NonNull com.chad.library.adapter.base.entity.MultiItemEntity item, int position) {
        // Only a Bizhi paired with a DrawShowViewHolder is drawn here; any other item and holder
        // pair is left untouched.
        if (item instanceof Bizhi && holder instanceof DrawShowViewHolder) {
            DrawShowViewHolder drawShowViewHolder = (DrawShowViewHolder) holder;
            // Stored before showVideo, because onVideoPrepared and setCurrentPosition compare it
            // with currentPosition.
            drawShowViewHolder.position = position;
            Bizhi bizhi = (Bizhi) items.get(position);
            if (bizhi.bigpicture.endsWith(".mp4")) {
                drawShowViewHolder.showVideo(bizhi);
            } else {
                drawShowViewHolder.showImage(bizhi);
            }
            drawShowViewHolder.bind(bizhi);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_show;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // PagerAdapter treats every page as gone on notifyDataSetChanged, so all pages are rebuilt
        // and rebound instead of being kept.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // Pages are matched by identity, which works when the object kept for each page is its own
        // view.
        return view == o;
    }

    class DrawShowViewHolder extends AdHolder {
        RecyclerView tagList;
        TextView nameView;
        TextView tipView;
        ProgressBar progressBar;
        CustomVideoView videoView;
        ImageView playButton;
        ImageView imageView;
        ZoomTextView setShowButton;
        ZoomTextView likeView;
        ZoomTextView collectView;
        ZoomTextView downloadView;
        ZoomTextView shareView;
        ZoomTextView closeAdView;
        QMUIAlphaImageButton setWallpaperButton;
        QMUIAlphaImageButton setWallpaperAltButton;
        QMUIAlphaImageButton showAdView;
        View wallpaperSetView;
        Context context;

        /**
         * Adapter index of the bound item. It is used to look up the Bizhi and is passed to the
         * listener's position-taking callbacks.
         */
        int position;

        public DrawShowViewHolder(Context context, View itemView) {
            super(context);
            this.context = context;
            tagList = itemView.findViewById(R.id.rv);
            tipView = itemView.findViewById(R.id.tv_tip);
            nameView = itemView.findViewById(R.id.name);

            progressBar = itemView.findViewById(R.id.progress_bar);
            videoView = itemView.findViewById(R.id.video_view);
            playButton = itemView.findViewById(R.id.video_view_play);
            imageView = itemView.findViewById(R.id.image_view);
            setShowButton = itemView.findViewById(R.id.qtv_set_show);
            likeView = itemView.findViewById(R.id.tvlike);
            collectView = itemView.findViewById(R.id.qib_collection);
            downloadView = itemView.findViewById(R.id.qtv_download);
            shareView = itemView.findViewById(R.id.qib_share);
            closeAdView = itemView.findViewById(R.id.ivCloseAd);

            setWallpaperButton = itemView.findViewById(R.id.setbz);
            setWallpaperAltButton = itemView.findViewById(R.id.setbz1);
            showAdView = itemView.findViewById(R.id.ivShowAd);
            wallpaperSetView = itemView.findViewById(R.id.viewSetWallpaper);

            itemView.setTag(this);
        }

        /**
         * The progress bar stays up until Glide reports success or failure. On failure the tip
         * text is also shown. Both callbacks return false, so Glide still delivers the result or
         * error to imageView as usual.
         */
        private void showImage(Bizhi bizhi) {
            videoView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.GONE);

            updateWallpaperButtons();

            Glide.with(context)
                 .load(bizhi.bigpicture)
                 .listener(new RequestListener<Drawable>() {
                     @Override
                     public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                         progressBar.setVisibility(View.GONE);
                         return false;
                     }

                     @Override
                     public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                         progressBar.setVisibility(View.GONE);
                         tipView.setVisibility(View.VISIBLE);
                         tipView.setText("加载图片失败");
                         return false;
                     }
                 }).into(imageView);

            bindClickListeners(bizhi);
        }

        /**
         * The image view stays visible as a cover over the video until it is prepared. The
         * listeners are set again on every bind, so a reused holder reacts only to its latest
         * item.
         */
        private void showVideo(Bizhi bizhi) {
            videoView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.GONE);

            updateWallpaperButtons();

            Glide.with(context).load(bizhi.bigpicture).into(imageView);
            videoView.setVideoPath(bizhi.bigpicture);
            videoView.setOnPreparedListener(this::onVideoPrepared);
            videoView.setOnCompletionListener(this::onVideoCompletion);
            videoView.setOnClickListener(this::onVideoClick);

            bindClickListeners(bizhi);
        }

        /**
         * On Huawei the single set-wallpaper button is shown and the set panel is hidden.
         * Elsewhere the button is INVISIBLE, so it still takes up its space, and the panel is
         * shown.
         */
        private void updateWallpaperButtons() {
            if (AdConfig.isHuawei()) {
                setWallpaperButton.setVisibility(View.VISIBLE);
                wallpaperSetView.setVisibility(View.GONE);
            } else {
                setWallpaperButton.setVisibility(View.INVISIBLE);
                wallpaperSetView.setVisibility(View.VISIBLE);
            }
        }


        /**
         * A flag value of 0 means not collected or not liked, and any other value means selected.
         * setBounds is needed because setCompoundDrawables draws with the drawable's own bounds.
         * Only the like count is written as text.
         */
        private void refreshStatus(Bizhi bizhi) {
            if (bizhi.iscollection == 0) {
                collectView.setTextColor(Color.parseColor("#ffffff"));
                Drawable drawable = context.getDrawable(R.mipmap.de_cl_nor);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                collectView.setCompoundDrawables(null, drawable, null, null);
            } else {
                collectView.setTextColor(Color.parseColor("#EA5F76"));
                Drawable drawable = context.getDrawable(R.mipmap.de_cl_sel);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                collectView.setCompoundDrawables(null, drawable, null, null);
            }
            if (bizhi.islike == 0) {
                likeView.setTextColor(Color.parseColor("#ffffff"));
                Drawable drawable = context.getDrawable(R.mipmap.de_like_nor);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                likeView.setCompoundDrawables(null, drawable, null, null);
            } else {
                likeView.setTextColor(Color.parseColor("#EA5F76"));
                Drawable drawable = context.getDrawable(R.mipmap.de_like_sel);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                likeView.setCompoundDrawables(null, drawable, null, null);
            }
            likeView.setText(bizhi.like + "");
        }

        /**
         * Each lambda captures this bizhi, so rebinding replaces the old targets. It ends with
         * refreshStatus so the icons match the item.
         */
        private void bindClickListeners(Bizhi bizhi) {
            showAdView.setOnClickListener(v -> onShowAdClick(bizhi, v));
            closeAdView.setOnClickListener(v -> onCloseAdClick(bizhi, v));
            setShowButton.setOnClickListener(v -> onSetShowClick(bizhi, v));
            setWallpaperButton.setOnClickListener(v -> onSetWallpaperClick(bizhi, v));
            setWallpaperAltButton.setOnClickListener(v -> onSetWallpaperAltClick(bizhi, v));
            likeView.setOnClickListener(v -> onLikeClick(bizhi, v));
            collectView.setOnClickListener(v -> onCollectClick(bizhi, v));
            downloadView.setOnClickListener(v -> onDownloadClick(bizhi, v));
            shareView.setOnClickListener(v -> onShareClick(bizhi, v));

            refreshStatus(bizhi);
        }

        /**
         * The progress bar is hidden on every prepare, but only the current page plays. A page
         * prepared off screen waits for setCurrentPosition to start it.
         */
        private void onVideoPrepared(MediaPlayer mp) {
            progressBar.setVisibility(View.GONE);

            // 只有当前页才开始播放
            if (currentPosition == position) {
                imageView.setVisibility(View.GONE);
                videoView.start();
                playedPositions.put(position, true);
            }
        }

        /**
         * Seeking back to 0 and starting again makes the video loop forever.
         */
        private void onVideoCompletion(MediaPlayer mp) {
            videoView.seekTo(0);
            videoView.start();
        }

        /**
         * Tapping the video toggles between pause and play, with the play button shown only while
         * paused.
         */
        private void onVideoClick(View v) {
            if (videoView.isPlaying()) {
                playButton.setVisibility(View.VISIBLE);
                videoView.pause();
            } else {
                playButton.setVisibility(View.GONE);
                videoView.start();
            }
        }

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
                listener.onShowAdClick(bizhi, position);
            }
        }

        private void onCloseAdClick(Bizhi bizhi, View view) {
            if (listener != null) {
                listener.onCloseAdClick(bizhi, position);
            }
        }

        private void onSetShowClick(Bizhi bizhi, View view) {
            if (listener != null) {
                listener.onSetShowClick(bizhi);
            }
        }

        /**
         * Both set-wallpaper buttons lead to the same onSetWallpaper callback.
         */
        private void onSetWallpaperClick(Bizhi bizhi, View view) {
            if (listener != null) {
                listener.onSetWallpaper(bizhi);
            }
        }

        private void onSetWallpaperAltClick(Bizhi bizhi, View view) {
            if (listener != null) {
                listener.onSetWallpaper(bizhi);
            }
        }

        /**
         * The state flips locally, refreshes, then notifies the listener. For example, like 5 with
         * islike 0 becomes islike 1 and like 6, and a second tap returns it to 0 and 5.
         */
        private void onLikeClick(Bizhi bizhi, View view) {
            if (listener != null) {
                if (bizhi.islike == 0) {
                    bizhi.islike = 1;
                    bizhi.like++;
                } else {
                    bizhi.islike = 0;
                    bizhi.like--;
                }
                refreshStatus(bizhi);
                listener.onLikeChanged(bizhi, position);
            }
        }

        /**
         * Same flow as the like toggle but with no counter: iscollection flips between 0 and 1.
         */
        private void onCollectClick(Bizhi bizhi, View view) {
            if (listener != null) {
                if (bizhi.iscollection == 0) {
                    bizhi.iscollection = 1;
                } else {
                    bizhi.iscollection = 0;
                }
                refreshStatus(bizhi);
                listener.onCollectionChanged(bizhi, position);
            }
        }

        /**
         * A new layout manager and tag adapter are created on every bind, so tags from an earlier
         * item never remain. With empty tags the list stays empty.
         */
        public void bind(Bizhi bizhi) {
            nameView.setText(bizhi.title);
            tagList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            TagDetailsAdapter adapter = new TagDetailsAdapter();
            tagList.setAdapter(adapter);
            adapter.setOnItemClickListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
                @Override
                public void onItemClick(@NonNull BaseQuickAdapter<?, ?> quickAdapter, @NonNull View view, int position) {
                    if (listener != null) {
                        listener.onTagClick(adapter.getItem(position));
                    }
                }
            });
            if (!TextUtils.isEmpty(bizhi.tags)) {
                // Spaces count as separators too: "sky blue,night" gives "sky", "blue", "night".
                // Two separators in a row, as in "a  b", leave an empty tag between them.
                adapter.setNewInstance(Arrays.asList(bizhi.tags.replace(" ", ",").split(",")));
            }
        }
    }

    public interface OnItemActionListener {
        void onTagClick(String tag);

        void onSetWallpaper(Bizhi bizhi);

        void onCollectionChanged(Bizhi bizhi, int position);

        void onLikeChanged(Bizhi bizhi, int position);

        void onSetShowClick(Bizhi bizhi);

        void onDownload(Bizhi bizhi);

        void onShare(Bizhi bizhi);

        void onShowAdClick(Bizhi bizhi, int position);

        void onCloseAdClick(Bizhi bizhi, int position);
    }
}
