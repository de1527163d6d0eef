/*
 * Shows wallpapers as full-screen ViewPager pages with like, collect, download, share and
 * set-wallpaper buttons. A path ending in .mp4 plays as a looping video over a preview image; any
 * other path is an image. instantiateItem reuses any detached page, since all pages share one
 * layout, binds it through the PageHolder kept in the view's tag, and user actions go out through
 * ItemActionListener. setCurrentPosition plays the visible page's video and pauses the others. A
 * highlight guide, controlled by a preferences flag, is attached to new pages until dismissed,
 * after which every page is rebuilt without it.
 */
package com.melrivel.wallpager.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bz.ziti.diy.R;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.melrivel.wallpager.activity.setjcActivity;
import com.melrivel.wallpager.ad.AdConfig;
import com.melrivel.wallpager.entity.Bizhi;
import com.melrivel.wallpager.user.UserManager;
import com.melrivel.wallpager.util.HighlightOffsetCalculator;
import com.melrivel.wallpager.util.SharedPrefs;
import com.melrivel.wallpager.view.CustomVideoView;
import com.melrivel.wallpager.view.ZoomTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.shape.RectLightShape;

public class ChargeShowAdapter extends PagerAdapter {

    /**
     * The caller's own list; like and collection toggles change its Bizhi objects in place.
     */
    private final List<Bizhi> items;
    private final List<View> recycledViews = new ArrayList<>();
    /**
     * Positions whose video has started playing, written in onVideoPrepared.
     */
    private final Map<Integer, Boolean> playedMap = new HashMap<>();
    private ItemActionListener listener;
    /**
     * Set by the first instantiateItem; setCurrentPosition walks its children, so it must not be
     * called before any page has been created.
     */
    private ViewGroup parentGroup;

    /**
     * The page treated as on screen; once prepared, a video starts by itself only if its holder
     * position equals this.
     */
    private int currentPosition;
    /**
     * The guide of the most recently created page while the guide flag is on; each new page
     * overwrites it.
     */
    HighLight guide;

    public ChargeShowAdapter(@NonNull List<Bizhi> items, int currentPosition) {
        this.items = items;
        this.currentPosition = currentPosition;
    }

    /**
     * Runs from the guide's layout callback, after the page has been laid out, and points a
     * rectangular highlight at the tutorial button.
     */
    private void showGuide(PageHolder holder) {
        guide.addHighLight(holder.tvJc, R.layout.info_gravity_right_up, new HighlightOffsetCalculator(45.0F), new RectLightShape());
        guide.show();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Detached pages join the recycle list; with a single layout, any of them can serve a
        // later position.
        View view = (View) object;
        container.removeView(view);
        recycledViews.add(view);
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public void setCurrentPosition(int position) {
        // Repeating the current position does nothing, so playback is not toggled again.
        if (position == currentPosition) {
            return;
        }
        currentPosition = position;
        // Only pages still attached to the pager are visited, and image pages are left unchanged.
        for (int i = 0; i < parentGroup.getChildCount(); i++) {
            View view = parentGroup.getChildAt(i);
            PageHolder holder = (PageHolder) view.getTag();
            String bigpicture = items.get(holder.position).bigpicture;
            // On the new current page the cover image and play icon are hidden and the video
            // resumes; every other video page shows the play icon and pauses.
            if (holder.position == currentPosition) {
                if (bigpicture.endsWith(".mp4")) {
                    holder.videoPlayButton.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.GONE);
                    holder.videoView.start();
                }
            } else {
                if (bigpicture.endsWith(".mp4")) {
                    holder.videoPlayButton.setVisibility(View.VISIBLE);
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
        if (this.parentGroup == null) {
            this.parentGroup = container;
        }
        Context context = this.parentGroup.getContext();
        View view = null;
        // The oldest detached view is taken first; if there is none, a page is inflated and
        // PageHolder's constructor tags the view with itself.
        if (recycledViews.size() > 0) {
            view = recycledViews.get(0);
            recycledViews.remove(0);
        }
        PageHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_show_charge, container, false);
            holder = new PageHolder(context, view);
        } else {
            holder = (PageHolder) view.getTag();
        }
        // Set before binding because the video, like, collection and ad handlers read it to check
        // or report their page.
        holder.position = position;
        Bizhi bizhi = items.get(position);
        if (bizhi.bigpicture.endsWith(".mp4")) {
            holder.bindVideo(bizhi);
        } else {
            holder.bindImage(bizhi);
        }
        container.addView(view);
        // The guide flag is key ishowcdts in the vip preferences; it stays true until the guide or
        // the back icon is tapped.
        SharedPrefs sp = new SharedPrefs("vip");
        // Highlight guide, shown until the user dismisses it once
        if (sp.getBoolean2("ishowcdts", true)) {
            HighLight guide = new HighLight(context);
            // autoRemove(false) keeps the guide up after a tap; the click callback clears the flag
            // and removes the guide itself.
            guide.autoRemove(false);
            guide.setOnLayoutCallback(() -> showGuide(holder));
            guide.setClickCallback(new zhy.com.highlight.interfaces.HighLightInterface.OnClickCallback() {
                @Override
                public void onClick() {
                    sp.putBoolean2("ishowcdts", false);
                    // Since getItemPosition answers POSITION_NONE, this rebuilds every page, and
                    // with the flag now false the new pages get no guide and hide the top close
                    // icon.
                    ChargeShowAdapter.this.notifyDataSetChanged();
                    // remove() is called on the field, which holds the guide of the most recently
                    // instantiated page.
                    ChargeShowAdapter.this.guide.remove();
                }
            });
            ChargeShowAdapter.this.guide = guide;
        } else {
            // Pages built once the guide flag is off hide the top close icon.
            holder.ivTopClose.setVisibility(View.GONE);
        }
        // The back icon also clears the guide flag and rebuilds the pages.
        holder.ivBack.setOnClickListener(v -> {
            sp.putBoolean2("ishowcdts", false);
            notifyDataSetChanged();
        });
        return view;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Makes every notifyDataSetChanged destroy and re-create all pages, which is how guide and
        // data changes reach pages already on screen.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * Finds every control of one page once, stores itself as the page view's tag for reuse, and
     * binds a Bizhi to the page. Its handlers reach the adapter's listener, playedMap and
     * currentPosition through the enclosing instance.
     */
    class PageHolder {
        ImageView ivBack;
        ImageView ivTopClose;
        TextView tvTip;
        ProgressBar progressBar;
        CustomVideoView videoView;
        ImageView videoPlayButton;
        ImageView imageView;
        ZoomTextView setShowButton;
        ZoomTextView likeButton;
        ZoomTextView collectionButton;
        ZoomTextView downloadButton;
        ZoomTextView shareButton;
        QMUIAlphaImageButton setWallpaperButton;
        ZoomTextView closeAdButton;
        QMUIAlphaImageButton setWallpaperButton1;
        QMUIAlphaImageButton showAdButton;
        View setWallpaperView;
        TextView tvToggleJy;
        TextView tvToggleDh;
        TextView tvOption3;
        TextView tvOption4;
        ZoomTextView tvJc;

        Context context;
        /**
         * Per-holder toggle states, each starting true for a new holder; every tap flips one and
         * stores it under jy or dh in the name preferences.
         */
        boolean hintToggleJy = true;
        boolean hintToggleDh = true;

        /**
         * Adapter position of the Bizhi this page shows, rewritten on every reuse.
         */
        int position;

        public PageHolder(Context context, View view) {
            this.context = context;
            ivBack = view.findViewById(R.id.jc);
            ivTopClose = view.findViewById(R.id.mc);
            tvTip = view.findViewById(R.id.tv_tip);
            progressBar = view.findViewById(R.id.progress_bar);
            videoView = view.findViewById(R.id.video_view);
            videoPlayButton = view.findViewById(R.id.video_view_play);
            imageView = view.findViewById(R.id.image_view);
            setShowButton = view.findViewById(R.id.qtv_set_show);
            likeButton = view.findViewById(R.id.tvlike);
            collectionButton = view.findViewById(R.id.qib_collection);
            downloadButton = view.findViewById(R.id.qtv_download);
            shareButton = view.findViewById(R.id.qib_share);
            setWallpaperButton = view.findViewById(R.id.setbz);
            closeAdButton = view.findViewById(R.id.ivCloseAd);
            setWallpaperButton1 = view.findViewById(R.id.setbz1);
            showAdButton = view.findViewById(R.id.ivShowAd);
            setWallpaperView = view.findViewById(R.id.viewSetWallpaper);
            tvToggleJy = view.findViewById(R.id.tv1);
            tvToggleDh = view.findViewById(R.id.tv2);
            tvOption3 = view.findViewById(R.id.tv3);
            tvOption4 = view.findViewById(R.id.tv4);
            tvJc = view.findViewById(R.id.tvjc);
            view.setTag(this);
        }

        private void onLockClick(Bizhi item, View v) {
            if (listener != null) {
                listener.onLockScreen(item);
            }
        }

        /**
         * Opens the tutorial screen directly instead of going through the listener.
         */
        private void onSetjcClick(View v) {
            setjcActivity.Companion.start(context);
        }

        private void onSetWallpaperClick(Bizhi item, View v) {
            if (listener != null) {
                listener.onSetWallpaper(item);
            }
        }

        /**
         * Second set-wallpaper button; it reports the same onSetWallpaper callback as the first.
         */
        private void onSetWallpaperAltClick(Bizhi item, View v) {
            if (listener != null) {
                listener.onSetWallpaper(item);
            }
        }

        /**
         * State changes only when a listener exists, so the count and icon never differ from what
         * the host is told. Example: like 10 with islike 0 becomes islike 1 and like 11, and a
         * second tap returns to 0 and 10.
         */
        private void onLikeClick(Bizhi bizhi, View v) {
            if (listener != null) {
                if (bizhi.islike == 0) {
                    bizhi.islike = 1;
                    bizhi.like = bizhi.like + 1;
                } else {
                    bizhi.islike = 0;
                    bizhi.like = bizhi.like - 1;
                }
                updateActionButtons(bizhi);
                listener.onLikeChanged(bizhi, position);
            }
        }

        /**
         * Image pages hide the video view and show the spinner until Glide reports success or
         * failure; both callbacks return false, so Glide still updates imageView itself.
         */
        private void bindImage(Bizhi item) {
            videoView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            videoPlayButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            tvTip.setVisibility(View.GONE);

            updateAdVisibility();

            com.bumptech.glide.Glide.with(context)
                    .load(item.bigpicture)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // On failure the spinner gives way to the tip text.
                            progressBar.setVisibility(View.GONE);
                            tvTip.setVisibility(View.VISIBLE);
                            tvTip.setText("加载图片失败");
                            return false;
                        }
                    })
                    .into(imageView);


            // Listeners are rebound on every bind so their lambdas capture this page's item rather
            // than the item a recycled view showed before.
            bindClickListeners(item);
        }

        /**
         * Video pages keep imageView visible, loaded from the same path, as a cover while the
         * player prepares; onVideoPrepared hides it and starts playback only if this page is
         * current.
         */
        private void bindVideo(Bizhi item) {
            videoView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            videoPlayButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            tvTip.setVisibility(View.GONE);

            updateAdVisibility();

            com.bumptech.glide.Glide.with(context)
                    .load(item.bigpicture)
                    .into(imageView);
            videoView.setVideoPath(item.bigpicture);
            videoView.setOnPreparedListener(mp -> onVideoPrepared(mp));
            videoView.setOnCompletionListener(mp -> onVideoCompletion(mp));
            videoView.setOnClickListener(v -> onVideoClick(v));

            bindClickListeners(item);
        }

        /**
         * Recomputed on each bind because a recycled view keeps the visibility its previous page
         * had. When either the AdConfig check or VIP status is true, the direct set-wallpaper
         * button shows and the set-wallpaper view hides; otherwise the button becomes INVISIBLE,
         * keeping its space, and the view shows. The close-ad button shows only for non-VIP users.
         */
        private void updateAdVisibility() {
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
         * Colors and icons follow iscollection and islike, where 0 means off and any other value
         * means on. setCompoundDrawables draws nothing without bounds, so each drawable is first
         * sized to its minimum dimensions.
         */
        private void updateActionButtons(Bizhi item) {
            if (item.iscollection == 0) {
                collectionButton.setTextColor(Color.parseColor("#ffffff"));
                Drawable drawable = context.getDrawable(R.mipmap.de_cl_nor);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                collectionButton.setCompoundDrawables(null, drawable, null, null);
            } else {
                collectionButton.setTextColor(Color.parseColor("#EA5F76"));
                Drawable drawable = context.getDrawable(R.mipmap.de_cl_sel);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                collectionButton.setCompoundDrawables(null, drawable, null, null);
            }
            if (item.islike == 0) {
                likeButton.setTextColor(Color.parseColor("#ffffff"));
                Drawable drawable = context.getDrawable(R.mipmap.de_like_nor);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                likeButton.setCompoundDrawables(null, drawable, null, null);
            } else {
                likeButton.setTextColor(Color.parseColor("#EA5F76"));
                Drawable drawable = context.getDrawable(R.mipmap.de_like_sel);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                likeButton.setCompoundDrawables(null, drawable, null, null);
            }
            // Concatenating an empty string turns the int count into text; setText(int) would
            // instead look up a string resource.
            likeButton.setText(item.like + "");
        }

        private void bindClickListeners(Bizhi item) {
            showAdButton.setOnClickListener(v -> onAdShowClick(item, v));
            closeAdButton.setOnClickListener(v -> onAdCloseClick(item, v));
            setShowButton.setOnClickListener(v -> onLockClick(item, v));
            tvJc.setOnClickListener(v -> onSetjcClick(v));
            setWallpaperButton.setOnClickListener(v -> onSetWallpaperClick(item, v));
            setWallpaperButton1.setOnClickListener(v -> onSetWallpaperAltClick(item, v));
            likeButton.setOnClickListener(v -> onLikeClick(item, v));
            collectionButton.setOnClickListener(v -> onCollectClick(item, v));
            downloadButton.setOnClickListener(v -> onDownloadClick(item, v));
            shareButton.setOnClickListener(v -> onShareClick(item, v));
            tvToggleJy.setOnClickListener(v -> toggleJyHint(v));
            tvToggleDh.setOnClickListener(v -> toggleDhHint(v));
            tvOption3.setOnClickListener(v -> onOption3Click(item, v));
            tvOption4.setOnClickListener(v -> onOption4Click(item, v));
            updateActionButtons(item);
        }

        /**
         * The spinner hides whether or not the page is current; a neighbouring page's video
         * prepares but waits for setCurrentPosition to start it.
         */
        private void onVideoPrepared(MediaPlayer mp) {
            progressBar.setVisibility(View.GONE);
            if (currentPosition == position) {
                imageView.setVisibility(View.GONE);
                videoView.start();
                playedMap.put(position, true);
            }
        }

        /**
         * Seeking back to 0 and starting again makes each video loop.
         */
        private void onVideoCompletion(MediaPlayer mp) {
            videoView.seekTo(0);
            videoView.start();
        }

        /**
         * A tap toggles playback and shows the play icon while the video is paused.
         */
        private void onVideoClick(View v) {
            if (videoView.isPlaying()) {
                videoPlayButton.setVisibility(View.VISIBLE);
                videoView.pause();
            } else {
                videoPlayButton.setVisibility(View.GONE);
                videoView.start();
            }
        }

        /**
         * As in onLikeClick, the flag flips only when a listener is present: 0 becomes 1, and any
         * other value becomes 0.
         */
        private void onCollectClick(Bizhi item, View v) {
            if (listener != null) {
                if (item.iscollection == 0) {
                    item.iscollection = 1;
                } else {
                    item.iscollection = 0;
                }
                updateActionButtons(item);
                listener.onCollectionChanged(item, position);
            }
        }

        private void onDownloadClick(Bizhi item, View v) {
            if (listener != null) {
                listener.onDownload(item);
            }
        }

        private void onShareClick(Bizhi item, View v) {
            if (listener != null) {
                listener.onShare(item);
            }
        }

        /**
         * Example: a new holder starts at true, so its first tap stores jy as false in the name
         * preferences and sets the ic_chargenor icon.
         */
        private void toggleJyHint(View v) {
            hintToggleJy = !hintToggleJy;
            SharedPrefs sp = new SharedPrefs("name");
            sp.putBoolean2("jy", hintToggleJy);
            if (hintToggleJy) {
                Drawable icon = context.getDrawable(R.mipmap.ic_chargesel);
                icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                tvToggleJy.setCompoundDrawables(icon, null, null, null);
            } else {
                Drawable icon = context.getDrawable(R.mipmap.ic_chargenor);
                icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                tvToggleJy.setCompoundDrawables(icon, null, null, null);
            }
        }

        /**
         * Works like toggleJyHint, using the dh key and its own flag.
         */
        private void toggleDhHint(View v) {
            hintToggleDh = !hintToggleDh;
            SharedPrefs sp = new SharedPrefs("name");
            sp.putBoolean2("dh", hintToggleDh);

            if (hintToggleDh) {
                Drawable icon = context.getDrawable(R.mipmap.ic_chargesel);
                icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                tvToggleDh.setCompoundDrawables(icon, null, null, null);
            } else {
                Drawable icon = context.getDrawable(R.mipmap.ic_chargenor);
                icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                tvToggleDh.setCompoundDrawables(icon, null, null, null);
            }
        }

        /**
         * The third and fourth options report onSetWallpaperAlt and onSetLive respectively.
         */
        private void onOption3Click(Bizhi item, View v) {
            if (listener != null) {
                listener.onSetWallpaperAlt(item);
            }
        }

        private void onOption4Click(Bizhi item, View v) {
            if (listener != null) {
                listener.onSetLive(item);
            }
        }

        /**
         * The ad buttons pass the holder position along so the host can tell which page was
         * tapped.
         */
        private void onAdShowClick(Bizhi item, View v) {
            if (listener != null) {
                listener.onShowAdClick(item, position);
            }
        }

        private void onAdCloseClick(Bizhi item, View v) {
            if (listener != null) {
                listener.onCloseAdClick(item, position);
            }
        }
    }

    /**
     * Callbacks to the host screen for page actions; the like and collection callbacks arrive
     * after the Bizhi has already been changed in place.
     */
    public interface ItemActionListener {
        void onShowAdClick(Bizhi item, int position);

        void onCloseAdClick(Bizhi item, int position);

        void onLikeChanged(Bizhi item, int position);

        void onCollectionChanged(Bizhi item, int position);

        void onDownload(Bizhi item);

        void onShare(Bizhi item);

        void onSetLive(Bizhi item);

        void onLockScreen(Bizhi item);

        void onSetWallpaperAlt(Bizhi item);

        void onSetWallpaper(Bizhi item);
    }
}
