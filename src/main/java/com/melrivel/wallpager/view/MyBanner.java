/*
 * Banner carousel that shows a fixed list of five remote images. initBanner must be called after
 * construction: it ties the banner to the given lifecycle, sets a 5000 ms loop interval and
 * installs MyBannerAdapter with the list. The adapter creates a rounded, center-cropped image view
 * for each page and loads that page's URL into it with Glide.
 */
package com.melrivel.wallpager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bz.ziti.diy.R;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyBanner extends Banner<String, MyBanner.MyBannerAdapter> {
    public MyBanner(Context context) {
        super(context);

    }
    public void initBanner(LifecycleOwner lifecycleOwner) {
        // Lets the banner respond to the owner's lifecycle events.
        addBannerLifecycleObserver(lifecycleOwner);
        // Time between automatic page turns, in milliseconds.
        setLoopTime(5000);
        List<String> urls = new ArrayList<>();
        urls.add("http://images.example/68d9df71bdc64700943a1b99a3c99fe9.jpg");
        urls.add("http://images.example/1961fc3675874da985470a5788b30d87.jpg");
        urls.add("http://images.example/a7f2c01d921347d0be700110e1f78f9d.jpg");
        urls.add("http://images.example/f0309dc9a83d4d02a29e3ed03fd65929.jpg");
        urls.add("http://images.example/2a3ac117f58e4233a0e03d1d2a163bd8.jpg");
        setAdapter(new MyBannerAdapter(urls));
    }
    public MyBanner(Context context, AttributeSet attrs) {
        super(context, attrs);

    }
    public MyBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }
    static class MyBannerAdapter extends BannerAdapter<String, MyBannerAdapter.Holder> {
        public MyBannerAdapter(List<String> mDatas) {
            super(mDatas);
        }

        @Override
        public Holder onCreateHolder(ViewGroup parent, int viewType) {
            // Page views are built in code, not from a layout: 5dp corners, with center-crop
            // filling the page and cutting off the overflow.
            QMUIRadiusImageView2 imageView = new QMUIRadiusImageView2(parent.getContext());
            imageView.setBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.default_bg));
            imageView.setCornerRadius(QMUIDisplayHelper.dp2px(parent.getContext(), 5));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The 16dp start and end margins inset each page; MATCH_PARENT both ways makes it fill
            // the banner.
            int margin = QMUIDisplayHelper.dp2px(parent.getContext(), 16);
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.setMarginStart(margin);
            layoutParams.setMarginEnd(margin);
            imageView.setLayoutParams(layoutParams);
            return new Holder(imageView);
        }

        @Override
        public void onBindView(Holder holder, String data, int position, int size) {
            // Glide.with(view) binds the request to the view, and into cancels any earlier load
            // into the same recycled view, so a reused holder does not show the wrong image.
            Glide.with(holder.imageView).load(data).into(holder.imageView);
        }
        /**
         * The image view is the item view itself, so no lookup is needed.
         */
        static class Holder extends RecyclerView.ViewHolder {
            QMUIRadiusImageView2 imageView;
            public Holder(@NonNull QMUIRadiusImageView2 itemView) {
                super(itemView);
                imageView = itemView;
            }
        }
    }

}
