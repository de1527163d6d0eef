/*
 * Lists menu rows keyed by drawable resource id, and shows an unread-count badge only on the
 * feedback row. setFeedbackCount stores the count and redraws just that row.
 */
package com.melrivel.wallpager.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.bz.ziti.diy.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class LoginMineAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    private int feedbackCount = 0;

    public LoginMineAdapter(List<Integer> data) {
        super(R.layout.login_item_mine, data);
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void convert(BaseViewHolder holder, Integer item) {
        holder.setImageResource(R.id.iv_item, item);
        TextView textView = holder.getView(R.id.tv_item);
        // The Integer item is unboxed, so ids are compared by value.
        if (item == R.mipmap.icon_set_feedback) {
            if (feedbackCount > 0) {
                textView.setVisibility(View.VISIBLE);
                // A count of 150 shows "99+", while 7 shows "7"; a count of 0 or less hides the
                // badge.
                textView.setText(feedbackCount > 99 ? "99+" : "" + feedbackCount);
            } else {
                textView.setVisibility(View.GONE);
            }
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    public void setFeedbackCount(int count) {
        // Skips redundant redraws when the count is unchanged.
        if (feedbackCount == count) {
            return;
        }
        this.feedbackCount = count;
        // Finds the feedback row by its resource id and redraws only that row.
        notifyItemChanged(getItemPosition(R.mipmap.icon_set_feedback));
    }
}
