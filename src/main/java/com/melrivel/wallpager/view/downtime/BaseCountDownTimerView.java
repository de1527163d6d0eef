/*
 * Wraps a countdowntime.BaseCountDownTimerView, which the constructor builds and adds as a child,
 * and lets subclasses style it through six abstract getters in their own units. The inner view's
 * anonymous subclass converts each answer on every call: hex strings become colour ints, sp
 * becomes pixels, and the corner radius passes through unchanged. The public timer methods forward
 * straight to the inner view, so the rules on order and values are the inner view's.
 */
package com.melrivel.wallpager.view.downtime;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.melrivel.wallpager.view.countdowntime.OnCountDownTimerListener;

/**
 * 旧版倒计时控件基类：子类用固定值给出样式（颜色为不带 # 的十六进制串，字号 sp，圆角 dp）。
 * 绘制和计时交给 countdowntime.BaseCountDownTimerView，这里只把样式换算过去。
 */
public abstract class BaseCountDownTimerView extends FrameLayout {

    private final com.melrivel.wallpager.view.countdowntime.BaseCountDownTimerView timerView;

    public BaseCountDownTimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Null attrs and style 0 mean that XML attributes set on the outer view never reach the
        // inner one.
        timerView = new com.melrivel.wallpager.view.countdowntime.BaseCountDownTimerView(context, null, 0) {
            {
                // This runs once the overrides exist but while the outer subclass is still inside
                // its super() call. Any getter that init() reaches therefore sees that subclass's
                // fields unset, which is why constant return values are needed.
                init();
            }

            @Override
            protected int getBackgroundColor() {
                // The string is parsed again on each call: "FF0000" becomes "#FF0000". A string
                // that parseColor rejects throws from here.
                return color(BaseCountDownTimerView.this.getBackgroundColor());
            }

            @Override
            protected int getStrokeColor() {
                return color(BaseCountDownTimerView.this.getStrokeColor());
            }

            @Override
            protected float getTextSize() {
                return sp2px(BaseCountDownTimerView.this.getTextSize());
            }

            @Override
            protected int getLabelTextColor() {
                return color(BaseCountDownTimerView.this.getTextColor());
            }

            @Override
            protected float getSeparatorTextSize() {
                return getTextSize();
            }

            @Override
            protected int getSeparatorTextColor() {
                // 方块有底色时分隔符用底色，底色透明（冒号样式）时用文字色
                int background = getBackgroundColor();
                // For a background of "00FFFFFF" the alpha is 0, so the label colour is used.
                // "FF3300" parses with alpha 255, so the separator takes that fill colour.
                return Color.alpha(background) == 0 ? getLabelTextColor() : background;
            }

            @Override
            protected int getSeparatorPaddingHor() {
                // The cast truncates the result: 2 dp at density 2.75 is 5.5, which gives 5 px.
                return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
            }

            @Override
            protected int getLabelType() {
                return BaseCountDownTimerView.this.getLabelType();
            }

            @Override
            protected int getCornerRadius() {
                return BaseCountDownTimerView.this.getCornerRadius();
            }
        };
        addView(timerView);
    }

    /**
     * 1001、1002 或 1003，含义见 countdowntime.BaseCountDownTimerView
     */
    protected abstract int getLabelType();

    protected abstract String getBackgroundColor();

    protected abstract String getStrokeColor();

    protected abstract String getTextColor();

    protected abstract int getCornerRadius();

    protected abstract int getTextSize();

    private static int color(String hex) {
        return Color.parseColor("#" + hex);
    }

    private float sp2px(int sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    public void setDownTime(long millis) {
        timerView.setDownTime(millis);
    }

    public void setDownTimerListener(OnCountDownTimerListener listener) {
        timerView.setDownTimerListener(listener);
    }

    public void startDownTimer() {
        timerView.startDownTimer();
    }

    public void cancelDownTimer() {
        timerView.cancelDownTimer();
    }
}
