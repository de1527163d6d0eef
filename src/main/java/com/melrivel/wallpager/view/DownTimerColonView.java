/*
 * Deprecated countdown view that only configures BaseCountDownTimerView through overridden hooks:
 * a label type, string color values, a corner radius and a text size. The one- and two-argument
 * constructors chain to the three-argument one, filling null attrs and style 0.
 */
package com.melrivel.wallpager.view;

import android.content.Context;
import android.util.AttributeSet;

import com.melrivel.wallpager.view.downtime.BaseCountDownTimerView;

@Deprecated
public class DownTimerColonView extends BaseCountDownTimerView {
    public DownTimerColonView(Context context) {
        this(context, null);
    }

    public DownTimerColonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownTimerColonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLabelType() {
        // 1002 sets this view apart from the 1001 and 1003 returned by the other two timer views.
        return 1002;
    }

    @Override
    protected String getBackgroundColor() {
        // Background and stroke return the same string.
        return "00000000";
    }

    @Override
    protected String getStrokeColor() {
        return "00000000";
    }

    @Override
    protected String getTextColor() {
        return "ffffff";
    }

    @Override
    protected int getCornerRadius() {
        return 0;
    }

    @Override
    protected int getTextSize() {
        return 10;
    }
}
