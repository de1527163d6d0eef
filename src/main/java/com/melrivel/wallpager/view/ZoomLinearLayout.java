/*
 * LinearLayout that scales on touch, shrinking with the reduce animation on press and growing back
 * with magnify on release. Touch handling still goes to LinearLayout.
 */
package com.melrivel.wallpager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.bz.ziti.diy.R;

public class ZoomLinearLayout extends LinearLayout {

    public ZoomLinearLayout(Context context) {
        super(context);
    }

    public ZoomLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ZoomLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }



    /**
     * 自带click和longclick
     */

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Each startAnimation replaces any animation still running on the view. A cancelled
        // gesture or a multi-pointer action reaches default, so it starts nothing.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                this.startAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.reduce));
                Log.i("8989", "onTouchEvent: ACTION_DOWN");
                break;
            }


            case MotionEvent.ACTION_UP: {
                this.startAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.magnify));
                Log.i("8989", "onTouchEvent: ACTION_UP");
                break;
            }
            case MotionEvent.ACTION_MOVE:
            default:
                break;
        }
        // Delegating keeps the click and long-click behaviour of the superclass; the animation is
        // drawing-only and does not move the touch area.
        return super.onTouchEvent(motionEvent);
    }
}
