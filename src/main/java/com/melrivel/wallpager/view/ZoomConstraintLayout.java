/*
 * ConstraintLayout that gives press feedback by scaling: touching down plays the reduce view
 * animation and lifting plays magnify. All touch handling is still passed on to ConstraintLayout.
 */
package com.melrivel.wallpager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bz.ziti.diy.R;

public class ZoomConstraintLayout extends ConstraintLayout {
    public ZoomConstraintLayout(@NonNull Context context) {
        super(context);
    }

    public ZoomConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ZoomConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 自带click和longclick
     */

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // getAction() is compared unmasked, so only single-pointer DOWN and UP match.
        // ACTION_CANCEL and the other actions fall to default and start no animation.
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
        // Returning the superclass result keeps its click and long-click handling. The animations
        // change only how the view is drawn, not its layout bounds.
        return super.onTouchEvent(motionEvent);
    }
}
