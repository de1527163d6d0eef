package com.melrivel.wallpager.util;

import android.graphics.RectF;

import zhy.com.highlight.c.a;

public class HighlightOffsetCalculator extends a {
    public HighlightOffsetCalculator(float dx) {
        super(dx);
    }

    @Override
    public void b(float screenW, float screenH, RectF rectF, zhy.com.highlight.a.d mOffset) {
        mOffset.c = screenW + rectF.width() + this.a;
        // h is half the rect height. For example, top 200 and bottom 300 give h 50 and a midline
        // at 250.
        float h = (rectF.bottom - rectF.top) / 2;
        mOffset.a = rectF.top + h - com.qmuiteam.qmui.util.e_2.b(111) / 2;
    }
}
