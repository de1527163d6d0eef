/*
 * VideoView that fills whatever size its measure specs give and ignores the video's aspect ratio;
 * only onMeasure differs from VideoView.
 */
package com.melrivel.wallpager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {
    public CustomVideoView(Context context) {
        super(context);
    }
    /**
     * getDefaultSize with 0 uses the spec size for AT_MOST and EXACTLY but 0 for UNSPECIFIED, so
     * inside a scrolling parent a side can measure 0.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //按测量规格给出的尺寸铺满，不保持视频宽高比
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
