/*
 * AppCompatTextView with press-scale feedback: the reduce animation plays on touch down and
 * magnify plays on touch up. Text and touch behaviour otherwise stay as in the parent.
 */
package com.melrivel.wallpager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.bz.ziti.diy.R;

public class ZoomTextView extends AppCompatTextView {

    public ZoomTextView(Context context) {
        super(context);
    }

    public ZoomTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 自带click和longclick
     */

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Only unmasked DOWN and UP match. ACTION_CANCEL and pointer actions go to default with no
        // animation.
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
        // Returning the parent's result keeps click and long-click handling. The scaling affects
        // drawing only.
        return super.onTouchEvent(motionEvent);
    }
}
