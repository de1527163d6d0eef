/*
 * QMUIAlphaImageButton that also scales on touch, with reduce on press and magnify on release, on
 * top of the parent's own press feedback.
 */
package com.melrivel.wallpager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;

import com.bz.ziti.diy.R;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;

public class ZoomQMUIAlphaImageButton extends QMUIAlphaImageButton {

    public ZoomQMUIAlphaImageButton(Context context) {
        super(context);
    }

    public ZoomQMUIAlphaImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomQMUIAlphaImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Only unmasked DOWN and UP start animations. Cancel, move and other actions start none.
        // Unlike the other zoom views, nothing is logged.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                this.startAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.reduce));
                break;
            }

            case MotionEvent.ACTION_UP: {
                this.startAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.magnify));
                break;
            }
            case MotionEvent.ACTION_MOVE:
            default:
                break;
        }
        // The parent's result is returned unchanged, so its click handling is kept.
        return super.onTouchEvent(motionEvent);
    }
}
