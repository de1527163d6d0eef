/*
 * Countdown view that configures BaseCountDownTimerView from XML. The constructor reads the
 * DownTimerView styleable attributes into fields and then calls init(). The overridden getters
 * hand those values to the base class. Colors, sizes and radius are returned as read, while the
 * separator padding is converted from dp when fetched.
 */
package com.melrivel.wallpager.view.countdowntime;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import com.bz.ziti.diy.R;

public class CountDownTimerView extends BaseCountDownTimerView {

    private int timeBackgroundColor;
    private int timeStrokeColor;
    private int timeTextColor;
    private int timeSeparatorColor;
    private int timeSeparatorType;
    private int timeBackgroundRadius;

    private float timeTextSize;
    private float timeSeparatorTextSize;
    private int timeSeparatorPaddingHor;


    public CountDownTimerView(Context context) {
        this(context, null);
    }

    public CountDownTimerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownTimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DownTimerView);
        // The #00ffffff defaults have alpha 00, so the background and separator are transparent
        // unless set; the stroke and text default to opaque white.
        timeBackgroundColor = ta.getColor(R.styleable.DownTimerView_timeBackgroundColor, Color.parseColor("#00ffffff"));
        timeStrokeColor = ta.getColor(R.styleable.DownTimerView_timeStrokeColor, Color.parseColor("#ffffff"));
        timeTextColor = ta.getColor(R.styleable.DownTimerView_timeTextColor, Color.parseColor("#ffffff"));
        timeSeparatorColor = ta.getColor(R.styleable.DownTimerView_timeSeparatorColor, Color.parseColor("#00ffffff"));
        timeSeparatorType = ta.getInt(R.styleable.DownTimerView_timeSeparatorType, 1002);
        timeBackgroundRadius = ta.getInt(R.styleable.DownTimerView_timeBackgroundRadius, 0);

        // getDimension returns pixels for a set attribute, but the 12.0F fallback is used as-is,
        // so the default size is 12 px.
        timeTextSize = ta.getDimension(R.styleable.DownTimerView_timeTextSize, 12.0F);
        timeSeparatorTextSize = ta.getDimension(R.styleable.DownTimerView_timeSeparatorTextSize, 12.0F);
        // Read as a plain int and treated as dp: the default dp2px(0) is 0. getSeparatorPaddingHor
        // converts it later, so 4 at density 2.0 gives (int)(4*2+0.5) = 8 px.
        timeSeparatorPaddingHor = ta.getInt(R.styleable.DownTimerView_timeSeparatorPaddingHor, dp2px(0));
        // init() is called only after every field is assigned, so any getter it reaches returns
        // the styled value.
        init();
    }

    @Override
    protected int getBackgroundColor() {
        return timeBackgroundColor;
    }

    @Override
    protected int getStrokeColor() {
        return timeStrokeColor;
    }

    @Override
    protected float getTextSize() {
        return timeTextSize;
    }

    @Override
    protected int getLabelTextColor() {
        return timeTextColor;
    }

    @Override
    protected float getSeparatorTextSize() {
        return timeSeparatorTextSize;
    }

    @Override
    protected int getSeparatorTextColor() {
        return timeSeparatorColor;
    }

    @Override
    protected int getSeparatorPaddingHor() {
        return dp2px(timeSeparatorPaddingHor);
    }

    @Override
    protected int getLabelType() {
        return timeSeparatorType;
    }

    @Override
    protected int getCornerRadius() {
        return timeBackgroundRadius;
    }


    protected int sp2px(float sp) {
        final float scale = getContext().getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before the int cast rounds positive results to the nearest whole number; 12
        // sp at scaledDensity 1.5 gives 12*1.5+0.5 = 18.5, which truncates to 18.
        return (int) (sp * scale + 0.5f);
    }

    protected int dp2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
