/*
 * Confirmation dialog that shows a title with confirm and cancel controls and reports the choice
 * through OnClickBottomListener. The constructor only stores the title and listener; onCreate
 * inflates dialog_del, then finds views, sets the title and wires the clicks, in that order
 * because the last two steps need the views found first. Each click calls the listener and then
 * dismisses.
 */
package com.melrivel.wallpager.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bz.ziti.diy.R;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;

public class DelDialog extends Dialog {
    private TextView tvtitle;
    private String title;
    private QMUIAlphaImageButton qibsure;
    private TextView tvcancel;
    /**
     * Must be non-null: both click handlers call it without a check.
     */
    public OnClickBottomListener onClickBottomListener;
    /**
     * 确定和取消点击接口
     */
    public interface OnClickBottomListener {
        /**
         * 点击确定按钮事件
         */
        void onPositiveClick();
        /**
         * 点击取消按钮事件
         */
        void onNegativeClick();
    }

    public DelDialog(Context context, String title, OnClickBottomListener onClickBottomListener) {
        super(context, R.style.CustomDialog);
        this.onClickBottomListener=onClickBottomListener;
        this.title=title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_del);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        initView();
        refreshView();
        initEvent();
    }
    /**
     * 初始化界面控件
     */
    private void initView() {
        qibsure = findViewById(R.id.qibsure);
        tvcancel = findViewById(R.id.tvcancel);
        // The id comes from the butterknife R class, so dialog_del needs a view with that id or
        // tvtitle is null and refreshView fails.
        tvtitle = findViewById(butterknife.R.id.title);
    }
    /**
     * 刷新界面控件的显示数据
     */
    private void refreshView() {
        tvtitle.setText(title);
    }
    /**
     * 初始化界面的确定和取消监听器
     */
    private void initEvent() {
        //设置取消按钮被点击后，向外界提供监听
        tvcancel.setOnClickListener(v->{
            onCancelClick(v);
        });
        //设置确定按钮被点击后，向外界提供监听
        qibsure.setOnClickListener(v->{
            onConfirmClick(v);
        });
    }
    /**
     * 取消点击执行事件
     */
    private void onCancelClick(View v) {

        onClickBottomListener.onNegativeClick();
        dismiss();
    }
    /**
     * 确定点击执行事件
     */
    private void onConfirmClick(View v) {
        onClickBottomListener.onPositiveClick();

        dismiss();
    }
    /**
     * Builds and shows the dialog in one call.
     */
    public static void show(Context context, String title,OnClickBottomListener onClickBottomListener) {
        new DelDialog(context, title,onClickBottomListener).show();
    }
    @Override
    public void show() {
        super.show();
        // On the first show, super.show runs onCreate before this line; calling refreshView here
        // also applies the title on every later show.
        refreshView();
    }

}
