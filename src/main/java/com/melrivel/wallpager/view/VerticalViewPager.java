/*
 * Makes ViewPager page vertically by mapping vertical touch positions onto the horizontal axis
 * before the base class sees them. A page transformer cancels the horizontal slide and moves each
 * page up or down instead. Paging logic, adapter handling and listeners remain those of ViewPager.
 */
package com.melrivel.wallpager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * 竖直翻页的 ViewPager（详情页上下滑动切换壁纸）。触摸事件交换 x/y 后交给 ViewPager 处理，
 * 页面变换把水平位移换成竖直位移，其余 ViewPager 的接口不变。
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, new VerticalPageTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * 抵消 ViewPager 自身的水平位移，改为按页面高度竖直位移。
     */
    private static class VerticalPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(@NonNull View page, float position) {
            // Pages more than one page away are hidden. At position 0.5, a page shifts left by
            // half its width, cancelling ViewPager's own offset, and down by half its height.
            if (position < -1 || position > 1) {
                page.setAlpha(0);
            } else {
                page.setAlpha(1);
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(position * page.getHeight());
            }
        }
    }

    /**
     * 把竖直方向的滑动换算成 ViewPager 能识别的水平滑动。
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // Before layout the size is zero, so the event is passed on unchanged rather than dividing
        // by zero.
        if (width == 0 || height == 0) return ev;
        float newX = (ev.getY() / height) * width;
        // On a 1080x1920 view, (108, 1440) becomes (810, 192): the 75% vertical fraction becomes
        // the horizontal one, and the 10% horizontal fraction becomes the vertical one.
        float newY = (ev.getX() / width) * height;
        ev.setLocation(newX, newY);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // 换回原坐标，子 View 收到的仍是原事件
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }
}
