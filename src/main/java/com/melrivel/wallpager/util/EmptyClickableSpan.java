/*
 * Clickable text span whose onClick ignores every tap, so spanned text reacts to nothing.
 */
package com.melrivel.wallpager.util;

import android.text.style.ClickableSpan;
import android.view.View;

class EmptyClickableSpan extends ClickableSpan {
    @Override
    public void onClick(View view) {
        //点击不做处理
    }

}
