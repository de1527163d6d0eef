/*
 * Shows a countdown as hour, minute and second boxes, with an optional tenth-of-second box, and
 * drives it with an Android CountDownTimer. init rebuilds the child views from the subclass
 * getters and shows the current downTime. setDownTime, each timer tick and onFinish all update
 * downTime and then refresh the boxes through showTime, so the display always follows that field.
 */
package com.melrivel.wallpager.view.countdowntime;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 倒计时控件基类：时、分、秒各一个带底色和描边的方块，方块之间是分隔符。
 * 分隔符样式 getLabelType()：1001 为“时/分/秒”文字，1002 为冒号，1003 为冒号且多一个十分之一秒的方块。
 * 样式都由子类的 getter 给出；子类读完自己的属性后调用 init()，构造时不读 getter。
 */
public abstract class BaseCountDownTimerView extends LinearLayout {

    /**
     * tenthView is non-null only for label type 1003, and that also switches the timer to 100 ms
     * ticks.
     */
    private TextView hourView, minuteView, secondView, tenthView;
    private CountDownTimer timer;
    private OnCountDownTimerListener listener;
    /**
     * 剩余毫秒数，倒计时中随每次 tick 更新
     */
    private long downTime;

    public BaseCountDownTimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected abstract int getBackgroundColor();

    protected abstract int getStrokeColor();

    /**
     * 方块内数字的字号，单位 px
     */
    protected abstract float getTextSize();

    protected abstract int getLabelTextColor();

    /**
     * 分隔符字号，单位 px
     */
    protected abstract float getSeparatorTextSize();

    protected abstract int getSeparatorTextColor();

    /**
     * 分隔符左右的间距，单位 px
     */
    protected abstract int getSeparatorPaddingHor();

    protected abstract int getLabelType();

    /**
     * 方块圆角，单位 dp
     */
    protected abstract int getCornerRadius();

    /**
     * 按子类给出的样式建好各个方块和分隔符
     */
    protected void init() {
        // Removing the old children lets init run again with new styles without duplicating boxes.
        removeAllViews();
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Any type other than 1001 uses colons, and only 1003 adds the tenth box, so 1002 or an
        // unknown value gives box:box:box.
        boolean text = getLabelType() == 1001;
        hourView = addBox();
        addSeparator(text ? "时" : ":");
        minuteView = addBox();
        addSeparator(text ? "分" : ":");
        secondView = addBox();
        if (text) addSeparator("秒");
        if (getLabelType() == 1003) {
            addSeparator(":");
            tenthView = addBox();
        } else {
            tenthView = null;
        }
        // Shows any downTime that was set before the boxes existed.
        showTime(downTime);
    }

    private TextView addBox() {
        TextView box = new TextView(getContext());
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(getBackgroundColor());
        // setStroke takes pixels, so the outline is one pixel wide on every density, while the
        // corner radius is converted from dp.
        bg.setStroke(1, getStrokeColor());
        bg.setCornerRadius(dp2px(getCornerRadius()));
        box.setBackground(bg);
        box.setGravity(Gravity.CENTER);
        box.setPadding(dp2px(3), dp2px(1), dp2px(3), dp2px(1));
        box.setTextColor(getLabelTextColor());
        box.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
        addView(box);
        return box;
    }

    private void addSeparator(String label) {
        TextView separator = new TextView(getContext());
        separator.setText(label);
        separator.setTextColor(getSeparatorTextColor());
        separator.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSeparatorTextSize());
        separator.setPadding(getSeparatorPaddingHor(), 0, getSeparatorPaddingHor(), 0);
        addView(separator);
    }

    private void showTime(long millis) {
        // init() 之前还没有方块
        if (hourView == null) return;
        // For 3725400 ms: 3725 s gives hours 01, minutes 62 % 60 = 02, seconds 05, and tenths
        // 37254 % 10 = 4.
        long seconds = millis / 1000;
        // Hours are not wrapped, so 100 hours shows as "100".
        hourView.setText(twoDigits(seconds / 3600));
        minuteView.setText(twoDigits(seconds / 60 % 60));
        secondView.setText(twoDigits(seconds % 60));
        if (tenthView != null) tenthView.setText(String.valueOf(millis / 100 % 10));
    }

    private static String twoDigits(long value) {
        // Pads only values under 10, so 7 gives "07".
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /**
     * 设置倒计时的毫秒数并立即显示
     */
    public void setDownTime(long millis) {
        // Negative input is clamped to 0. A running timer is not restarted, and its next tick
        // overwrites this value.
        downTime = Math.max(millis, 0);
        showTime(downTime);
    }

    public void setDownTimerListener(OnCountDownTimerListener listener) {
        this.listener = listener;
    }

    /**
     * 从当前剩余时间开始倒计时，结束时回调 onFinish
     */
    public void startDownTimer() {
        // Cancelling first ensures that only one timer updates the boxes.
        cancelDownTimer();
        // The interval is 100 ms when tenths are shown, so the tenth box changes at each step;
        // with downTime 0 the timer goes straight to onFinish.
        timer = new CountDownTimer(downTime, tenthView != null ? 100 : 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                downTime = millisUntilFinished;
                showTime(downTime);
            }

            @Override
            public void onFinish() {
                // downTime is zeroed here because the last tick can leave some milliseconds over.
                downTime = 0;
                showTime(0);
                if (listener != null) listener.onFinish();
            }
        };
        timer.start();
    }

    public void cancelDownTimer() {
        if (timer != null) {
            // downTime keeps the last ticked value, so startDownTimer resumes from where it
            // stopped.
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 剩余的毫秒数
     */
    public long getCurrentMills() {
        return downTime;
    }

    private int dp2px(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 2.75 is 8.25,
        // giving 8.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
