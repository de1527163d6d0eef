/*
 * Custom dislike dialog that lists an ad's filter words, with nested options flattened into one
 * list, and reports the tapped word. The constructor reads the words and prompt from the
 * DislikeInfo. onCreate binds the list view to FilterAdapter; its id must also be returned by
 * getTTDislikeListViewIds. A tap dismisses the dialog and then calls the listener.
 */
package com.melrivel.wallpager.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeListView;
import com.bz.ziti.diy.R;

import java.util.ArrayList;
import java.util.List;

public class DislikeDialog extends TTDislikeDialogAbstract {

    final List<FilterWord> filterWords;
    final PersonalizationPrompt personalizationPrompt;
    final DislikeInfo dislikeInfo;
    private FilterSelectListener listener;

    public DislikeDialog(@NonNull Context context, DislikeInfo dislikeInfo) {
        super(context);
        this.dislikeInfo = dislikeInfo;
        filterWords = flattenWords(dislikeInfo.getFilterWords());
        personalizationPrompt = dislikeInfo.getPersonalizationPrompt();
    }

    /**
     * Replaces each word that has second options with its options, recursively, keeping their
     * order. Example: [A, B with options B1 and B2] becomes [A, B1, B2]. A null list gives an
     * empty one.
     */
    private List<FilterWord> flattenWords(List<FilterWord> words) {
        List<FilterWord> result = new ArrayList<>();
        if (words != null) {
            for (FilterWord word : words) {
                if (word.hasSecondOptions()) {
                    result.addAll(flattenWords(word.getOptions()));
                } else {
                    result.add(word);
                }
            }
        }
        return result;
    }

    /**
     * Dismisses first, then notifies. The listener gets null if the adapter lookup throws, so it
     * must accept a null word.
     */
    private void handleItemClick(AdapterView parent, View view, int position, long id) {
        dismiss();
        if (listener != null) {
            FilterWord item = null;
            try {
                item = (FilterWord) parent.getAdapter().getItem(position);
            } catch (Throwable ignored) {
            }
            listener.onFilterSelected(item);
        }
    }

    /**
     * Without a listener, a tap only closes the dialog.
     */
    public void setListener(FilterSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TTDislikeListView lv = findViewById(R.id.lv_dislike_custom);
        lv.setAdapter(new FilterAdapter());
        lv.setOnItemClickListener((parent, view, position, id) -> handleItemClick(parent, view, position, id));
    }

    @Override
    public int getLayoutId() {
        return R.layout.login_dialog_dislike;//返回创建的dislikeDialog布局
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;//返回dislikeDialog布局的窗口参数
    }

    @Override
    public int[] getTTDislikeListViewIds() {
        return new int[]{R.id.lv_dislike_custom};//必须要传回由TTDislikeListView的id

    }

    public interface FilterSelectListener {
        void onFilterSelected(FilterWord word);
    }

    /**
     * Adapter over the flattened word list; each row's position is also its item id.
     */
    class FilterAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return filterWords == null ? 0 : filterWords.size();
        }

        @Override
        public Object getItem(int position) {
            return filterWords == null ? null : filterWords.get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Builds a new centered black TextView with 40 px padding on each side for every row and
         * shows the word's name in it.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            FilterWord filterWord = (FilterWord) this.getItem(i);
            TextView tv = new TextView(getContext());
            tv.setPadding(40, 40, 40, 40);
            tv.setTextColor(Color.BLACK);
            tv.setGravity(Gravity.CENTER);
            tv.setText(filterWord.getName());
            return tv;
        }
    }
}
