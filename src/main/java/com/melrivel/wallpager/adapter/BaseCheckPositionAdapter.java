/*
 * Adds one selected index to the quick adapter and, when the selection moves, redraws only the two
 * affected rows.
 */
package com.melrivel.wallpager.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public abstract class BaseCheckPositionAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {

    protected int selectedPosition;

    public BaseCheckPositionAdapter(int layoutResId) {
        super(layoutResId);
    }

    /**
     * 选择某个位置
     *
     * @return 成功为true，失败为false
     */
    public boolean selectPosition(int position) {
        // The selection starts at 0, so with 5 items selectPosition(2) redraws rows 0 and 2 and
        // returns true, while selectPosition(2) again or selectPosition(5) returns false.
        if (selectedPosition == position) {
            return false;
        }
        if (position > getItemCount() - 1) {
            return false;
        }
        int oldPos = selectedPosition;
        selectedPosition = position;

        // The old row is redrawn as well so it can drop its selected look.
        notifyItemChanged(oldPos);
        notifyItemChanged(selectedPosition);
        return true;
    }
}
