/*
 * Shows a list of Bizhi items as full-screen ViewPager pages, drawing each as a Glide-loaded image
 * or, when its bigpicture ends in ".mp4", as a looping video with a Glide-loaded cover image.
 * Pages are inflated or reused from a recycle list and bound through a ShowHolder kept as the
 * view's tag. setCurrentPosition and onVideoPrepared together make sure only the page at
 * currentPosition plays. Every button tap goes to the ShowListener; like and collection flags are
 * flipped on the item and redrawn before the listener is told.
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

public class ShowAdapter extends PagerAdapter {

	/**
	 * Taken from the first instantiateItem call and used by setCurrentPosition to reach the
	 * attached pages.
	 */
	private ViewGroup container;
	/**
	 * Pages removed in destroyItem wait here and are reused oldest first; each keeps its
	 * ShowHolder tag, so reuse skips inflating and view lookups.
	 */
	private final List<View> recycledViews = new ArrayList<>();
	private final List<Bizhi> items;
	private ShowListener listener;
	/**
	 * Filled by onVideoPrepared with the positions whose video started on its own once prepared.
	 */
	private final Map<Integer, Boolean> playedVideos = new HashMap<>();
	/**
	 * Index of the page treated as visible; each holder compares its own position against it.
	 */
	private int currentPosition;

	public ShowAdapter(@NonNull List<Bizhi> items, int currentPosition) {
		this.items = items;
		this.currentPosition = currentPosition;
	}

	public void setListener(ShowListener listener) {
		this.listener = listener;
	}

	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		// The holder stays tagged on the view, so instantiateItem can rebind it without inflating
		// again.
		View view = (View) object;
		container.removeView(view);
		recycledViews.add(view);
	}

	public void setCurrentPosition(int currentPosition) {
		// Returning early on an unchanged value avoids restarting or pausing videos for nothing.
		if (currentPosition == this.currentPosition) return;
		this.currentPosition = currentPosition;
		try {
			// Only pages already added to the container are visited; a page that is added later
			// starts through onVideoPrepared instead.
			for (int i = 0; i < container.getChildCount(); i++) {
				ShowHolder showHolder = (ShowHolder) container.getChildAt(i).getTag();
				String bigPicture = items.get(showHolder.position).bigpicture;
				// Example: moving from 3 to 4 hides page 4's play icon and cover image and starts
				// it, while page 3 shows its play icon and pauses; image pages are skipped by the
				// ".mp4" checks.
				if (showHolder.position == this.currentPosition) {
					if (bigPicture.endsWith(".mp4")) {
						showHolder.videoPlayButton.setVisibility(View.GONE);
						showHolder.imageView.setVisibility(View.GONE);
						showHolder.videoView.start();
					}
				} else {
					if (bigPicture.endsWith(".mp4")) {
						showHolder.videoPlayButton.setVisibility(View.VISIBLE);
						showHolder.videoView.pause();
					}
				}
			}
		} catch (NullPointerException e) {
			// container stays null until the first item has been instantiated
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup container, int position) {
		// Later calls still add to the container they are passed; only this first one is kept.
		if (this.container == null) this.container = container;
		final Context context = this.container.getContext();

		View view;
		ShowHolder showHolder;
		// Takes the oldest recycled view, whose old content is overwritten by the binding below.
		if (recycledViews.size() > 0) {
			view = recycledViews.get(0);
			recycledViews.remove(0);
		} else {
			view = null;
		}
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_show, container, false);
			showHolder = new ShowHolder(context, view);
		} else {
			showHolder = (ShowHolder) view.getTag();
		}

		// Set before binding because the video and click callbacks read it.
		showHolder.position = position;
		Bizhi bizhi = items.get(position);
		// The suffix check is case-sensitive, so a ".MP4" path goes down the image path.
		if (bizhi.bigpicture.endsWith(".mp4")) {
			showHolder.bindVideo(bizhi);
		} else {
			showHolder.bindImage(bizhi);
		}
		// Runs after the type-specific binding so the title and tags of a reused view are replaced
		// too.
		showHolder.bind(bizhi);
		container.addView(view);
		return view;
	}

	@Override
	public int getItemPosition(@NonNull Object object) {
		// POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page; the recycle
		// list keeps that from inflating anew each time.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
		// instantiateItem returns the page view itself as the key object.
		return view == object;
	}

	/**
	 * Caches one page's views and the position it is bound to; as an inner class it reads the
	 * adapter's listener, currentPosition and playedVideos.
	 */
	class ShowHolder {
		int position;
		Context context;
		RecyclerView tagsRecycler;
		TextView tipText, nameText;
		ProgressBar progressBar;
		CustomVideoView videoView;
		ImageView imageView;
		ImageView videoPlayButton;
		ZoomTextView setShowButton;
		ZoomTextView likeButton;
		ZoomTextView collectionButton;
		ZoomTextView downloadButton;
		ZoomTextView shareButton;
		ZoomTextView closeAdButton;
		QMUIAlphaImageButton setWallpaperButton;
		QMUIAlphaImageButton setWallpaperButton1;
		QMUIAlphaImageButton showAdButton;
		View setWallpaperView;

		public ShowHolder(Context context, View itemView) {
			this.context = context;
			tagsRecycler = itemView.findViewById(R.id.rv);
			tipText = itemView.findViewById(R.id.tv_tip);
			nameText = itemView.findViewById(R.id.name);
			progressBar = itemView.findViewById(R.id.progress_bar);
			videoView = itemView.findViewById(R.id.video_view);
			videoPlayButton = itemView.findViewById(R.id.video_view_play);
			imageView = itemView.findViewById(R.id.image_view);
			setShowButton = itemView.findViewById(R.id.qtv_set_show);
			likeButton = itemView.findViewById(R.id.tvlike);
			collectionButton = itemView.findViewById(R.id.qib_collection);
			downloadButton = itemView.findViewById(R.id.qtv_download);
			shareButton = itemView.findViewById(R.id.qib_share);
			closeAdButton = itemView.findViewById(R.id.ivCloseAd);
			setWallpaperButton = itemView.findViewById(R.id.setbz);
			setWallpaperButton1 = itemView.findViewById(R.id.setbz1);
			showAdButton = itemView.findViewById(R.id.ivShowAd);
			setWallpaperView = itemView.findViewById(R.id.viewSetWallpaper);
			// The tag is how instantiateItem and setCurrentPosition get back to this holder from a
			// bare view.
			itemView.setTag(this);
		}

		/**
		 * Every visibility is reset because a reused view may last have shown a video.
		 */
		private void bindImage(Bizhi bizhi) {
			videoView.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			videoPlayButton.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipText.setVisibility(View.GONE);
			updateAdVisibility();
			// Both callbacks return false, so Glide still puts the image into imageView; the
			// spinner is hidden either way, and a failure also shows the tip text.
			Glide.with(context).load(bizhi.bigpicture).listener(new RequestListener<Drawable>() {
				@Override
				public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
					progressBar.setVisibility(View.GONE);
					return false;
				}

				@Override
				public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
					progressBar.setVisibility(View.GONE);
					tipText.setVisibility(View.VISIBLE);
					tipText.setText("加载图片失败");
					return false;
				}
			}).into(imageView);
			bindClickListeners(bizhi);
		}

		/**
		 * The image view stays visible as a cover until this page's video starts playing.
		 */
		private void bindVideo(Bizhi bizhi) {
			videoView.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.VISIBLE);
			videoPlayButton.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipText.setVisibility(View.GONE);
			updateAdVisibility();
			Glide.with(context).load(bizhi.bigpicture).into(imageView);
			videoView.setVideoPath(bizhi.bigpicture);
			videoView.setOnPreparedListener(this::onVideoPrepared);
			videoView.setOnCompletionListener(this::onVideoCompletion);
			videoView.setOnClickListener(this::onVideoClick);
			bindClickListeners(bizhi);
		}

		/**
		 * The two checks are separate: Huawei or VIP shows the set-wallpaper button and hides the
		 * overlay, while only VIP hides the close-ad button; a Huawei non-VIP user gets the button
		 * and the close-ad button.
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
		 * A flag of 0 draws the white "off" icon; any other value draws the pink "on" one.
		 */
		private void updateButtons(Bizhi bizhi) {
			if (bizhi.iscollection == 0) {
				collectionButton.setTextColor(Color.parseColor("#ffffff"));
				Drawable drawable = context.getDrawable(R.mipmap.de_cl_nor);
				// setCompoundDrawables draws using the drawable's own bounds, so they are set to
				// its minimum size first.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				collectionButton.setCompoundDrawables(null, drawable, null, null);
			} else {
				collectionButton.setTextColor(Color.parseColor("#EA5F76"));
				Drawable drawable = context.getDrawable(R.mipmap.de_cl_sel);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				collectionButton.setCompoundDrawables(null, drawable, null, null);
			}
			if (bizhi.islike == 0) {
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
			likeButton.setText("" + bizhi.like);
		}

		/**
		 * The lambdas capture this bind's item, and rebinding replaces them, so a reused page
		 * never acts on its old item.
		 */
		private void bindClickListeners(Bizhi bizhi) {
			showAdButton.setOnClickListener(v -> onShowAdClicked(bizhi, v));
			closeAdButton.setOnClickListener(v -> onCloseAdClicked(bizhi, v));
			setShowButton.setOnClickListener(v -> onSetShowClicked(bizhi, v));
			setWallpaperButton.setOnClickListener(v -> onSetWallpaperClicked(bizhi, v));
			setWallpaperButton1.setOnClickListener(v -> onSetWallpaper1Clicked(bizhi, v));
			likeButton.setOnClickListener(v -> onLikeClicked(bizhi, v));
			collectionButton.setOnClickListener(v -> onCollectionClicked(bizhi, v));
			downloadButton.setOnClickListener(v -> onDownloadClicked(bizhi, v));
			shareButton.setOnClickListener(v -> onShareClicked(bizhi, v));
			updateButtons(bizhi);
		}

		/**
		 * The spinner is hidden on every page, but only the current page starts; the others keep
		 * the cover until setCurrentPosition starts them.
		 */
		private void onVideoPrepared(MediaPlayer mp) {
			progressBar.setVisibility(View.GONE);
			if (currentPosition == position) {
				imageView.setVisibility(View.GONE);
				videoView.start();
				playedVideos.put(position, true);
			}
		}

		/**
		 * Rewinds and restarts, so videos loop.
		 */
		private void onVideoCompletion(MediaPlayer mp) {
			videoView.seekTo(0);
			videoView.start();
		}

		/**
		 * Tapping toggles between playing and paused, showing the play icon only while paused.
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

		private void onDownloadClicked(Bizhi bizhi, View v) {
			if (listener != null) {
				listener.onDownload(bizhi);
			}
		}

		private void onShareClicked(Bizhi bizhi, View v) {
			if (listener != null) {
				listener.onShare(bizhi);
			}
		}

		/**
		 * Passes the holder's bound page index, not a tag index.
		 */
		private void onShowAdClicked(Bizhi bizhi, View v) {
			if (listener != null) {
				listener.onShowAdClick(bizhi, position);
			}
		}

		private void onCloseAdClicked(Bizhi bizhi, View v) {
			if (listener != null) {
				listener.onCloseAd(bizhi, position);
			}
		}

		private void onSetShowClicked(Bizhi bizhi, View v) {
			if (listener != null) {
				listener.onSetShow(bizhi);
			}
		}

		private void onSetWallpaperClicked(Bizhi bizhi, View v) {
			if (listener != null) {
				listener.onSetWallpaper(bizhi);
			}
		}

		/**
		 * Both set-wallpaper buttons lead to the same callback.
		 */
		private void onSetWallpaper1Clicked(Bizhi bizhi, View v) {
			if (listener != null) {
				listener.onSetWallpaper(bizhi);
			}
		}

		/**
		 * With no listener nothing changes; otherwise the flag and count flip together, e.g.
		 * islike 0 and like 10 become 1 and 11, and a second tap gives 0 and 10.
		 */
		private void onLikeClicked(Bizhi bizhi, View v) {
			if (listener != null) {
				if (bizhi.islike == 0) {
					bizhi.islike = 1;
					bizhi.like++;
				} else {
					bizhi.islike = 0;
					bizhi.like--;
				}
				updateButtons(bizhi);
				listener.onLikeChanged(bizhi, position);
			}
		}

		/**
		 * Same pattern as likes, but with no counter to adjust.
		 */
		private void onCollectionClicked(Bizhi bizhi, View v) {
			if (listener != null) {
				if (bizhi.iscollection == 0) {
					bizhi.iscollection = 1;
				} else {
					bizhi.iscollection = 0;
				}
				updateButtons(bizhi);
				listener.onCollectionChanged(bizhi, position);
			}
		}


		/**
		 * A new layout manager and tag adapter are made on each bind, so a reused page never keeps
		 * the old item's tags.
		 */
		public void bind(Bizhi bizhi) {
			nameText.setText(bizhi.title);
			tagsRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
			TagDetailsAdapter tagAdapter = new TagDetailsAdapter();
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
				// Spaces become commas before the split, so "a b,c" gives [a, b, c], while "a, b"
				// gives [a, "", b]; for empty or null tags no data is set.
				List<String> tags = Arrays.asList(bizhi.tags.replace(" ", ",").split(","));
				tagAdapter.setNewInstance(tags);
			}
		}
	}

	/**
	 * Callbacks for page actions; those that take a position get the pager index of the page that
	 * was tapped.
	 */
	public interface ShowListener {
		void onShowAdClick(Bizhi bizhi, int position);

		void onCloseAd(Bizhi bizhi, int position);

		void onSetShow(Bizhi bizhi);

		void onDownload(Bizhi bizhi);

		void onShare(Bizhi bizhi);

		void onSetWallpaper(Bizhi bizhi);

		void onLikeChanged(Bizhi bizhi, int position);

		void onCollectionChanged(Bizhi bizhi, int position);

		void onTagClick(String tag);
	}
}
