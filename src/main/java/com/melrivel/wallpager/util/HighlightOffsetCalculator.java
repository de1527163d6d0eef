/*
 * Highlight position callback that fills the passed MarginInfo: the right margin reaches past the
 * screen width by the target's width plus the inherited offset, and a 111 dp tall tip is centred
 * vertically on the target.
 */
package com.melrivel.wallpager.util;

import android.graphics.RectF;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.position.OnBaseCallback;

public class HighlightOffsetCalculator extends OnBaseCallback {
    public HighlightOffsetCalculator(float dx) {
        super(dx);
    }

    @Override
    public void getPosition(float screenW, float screenH, RectF rectF, HighLight.MarginInfo mOffset) {
        mOffset.rightMargin = screenW + rectF.width() + this.offset;
        float h = (rectF.bottom - rectF.top) / 2;
        // Target midline minus half the tip height; for top 200, bottom 400 and 111 dp = 222 px
        // this gives 300 - 111 = 189.
        mOffset.topMargin = rectF.top + h - com.qmuiteam.qmui.util.QMUIDisplayHelper.dpToPx(111) / 2;
    }
}
