/*
 * RecyclerView that caps its measured height and width at optional limits taken from XML
 * attributes. init reads limit_maxHeight and limit_maxWidth once during construction; onMeasure
 * lets RecyclerView measure normally and then clamps. A limit of 0 or less, which is what an
 * absent attribute leaves, means no cap on that side.
 */
package com.melrivel.wallpager.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bz.ziti.diy.R;

public class MaxLimitRecyclerView extends RecyclerView {
    /**
     * Caps in pixels; onMeasure only applies values above 0.
     */
    private int mMaxHeight;
    private int mMaxWidth;

    public MaxLimitRecyclerView(Context context) {
        this(context, null);
    }

    public MaxLimitRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxLimitRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {

        // A view created without attrs reads nothing, both caps stay 0 and measuring is never
        // limited.
        if (getContext() == null || attrs == null) {
            return;
        }

        TypedArray ta = null;

        try {
            ta = getContext().obtainStyledAttributes(attrs, R.styleable.MaxLimitRecyclerView);
            // index 0: max height, index 1: max width
            if (ta.hasValue(R.styleable.MaxLimitRecyclerView_limit_maxHeight)) {
                mMaxHeight = ta.getDimensionPixelOffset(R.styleable.MaxLimitRecyclerView_limit_maxHeight, -1);
            }
            if (ta.hasValue(R.styleable.MaxLimitRecyclerView_limit_maxWidth)) {
                mMaxWidth = ta.getDimensionPixelOffset(R.styleable.MaxLimitRecyclerView_limit_maxWidth, -1);
            }
        } catch (Exception e) {
            // A failure while reading is only logged; any cap read before it is kept.
            e.printStackTrace();
        } finally {
            if (ta != null) {
                // The finally block returns the TypedArray to its pool even after an exception.
                ta.recycle();
            }
        }
    }
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Measuring first lets the clamp work on the real content size; the values can only
        // shrink. Example: maxHeight 300px and content measured at 500px tall gives height 300
        // with the width unchanged.
        super.onMeasure(widthSpec, heightSpec);

        boolean limit = mMaxHeight > 0 || mMaxWidth > 0;

        if (limit) {
            int h = getMeasuredHeight();
            int w = getMeasuredWidth();

            if (mMaxHeight > 0 && getMeasuredHeight() > mMaxHeight) {
                h = mMaxHeight;
            }

            if (mMaxWidth > 0 && getMeasuredWidth() > mMaxWidth) {
                w = mMaxWidth;
            }

            setMeasuredDimension(w, h);
        }
    }
}
