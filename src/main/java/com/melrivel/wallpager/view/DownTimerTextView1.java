/*
 * Deprecated countdown view that only configures BaseCountDownTimerView through overridden hooks,
 * with corner radius 3 and text size 12. The one- and two-argument constructors chain to the
 * three-argument one, filling null attrs and style 0.
 */
package com.melrivel.wallpager.view;

import android.content.Context;
import android.util.AttributeSet;

import com.melrivel.wallpager.view.downtime.BaseCountDownTimerView;

@Deprecated
public class DownTimerTextView1 extends BaseCountDownTimerView {
    public DownTimerTextView1(Context context) {
        this(context, null);
    }

    public DownTimerTextView1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownTimerTextView1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLabelType() {
        // 1003 sets this view apart from the 1001 and 1002 returned by the other two timer views.
        return 1003;
    }

    @Override
    protected String getBackgroundColor() {
        // Background and stroke return the same string.
        return "FA6708";
    }

    @Override
    protected String getStrokeColor() {
        return "FA6708";
    }

    @Override
    protected String getTextColor() {
        return "FFE2A9";
    }

    @Override
    protected int getCornerRadius() {
        return 3;
    }

    @Override
    protected int getTextSize() {
        return 12;
    }


}
