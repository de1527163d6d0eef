/*
 * Shows a dialog that switches the ad notice flag kept by AdSdkHelper on or off. onCreate inflates
 * the layout, binds the views, paints the current state and then wires the listeners. show()
 * repaints each time the dialog appears. Tapping bg3 flips the flag and repaints, and the close
 * button dismisses.
 */
package com.melrivel.wallpager.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bz.ziti.diy.R;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.melrivel.wallpager.ad.AdSdkHelper;

public class SetnoticeDialog extends Dialog {

    private ImageView bg3, check31, check32;
    private TextView stateText;
    private QMUIAlphaImageButton closebt;

    public SetnoticeDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    /**
     * 关闭Dialog
     */
    private void closeDialog(View view) {
        dismiss();
    }

    /**
     * 事件
     */
    private void initEvent() {

        closebt.setOnClickListener(view -> closeDialog(view));

        bg3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                setbt();
            }
        });

    }

    /**
     * 初始化
     */
    private void initView() {

        bg3 = findViewById(R.id.bg3);
        check31 = findViewById(R.id.check31);
        check32 = findViewById(R.id.check32);
        closebt = findViewById(R.id.qibclose);
        stateText = findViewById(R.id.tv);

    }

    /***
     * 刷新界面
     */
    private void refreshView() {
        showNoticeState(AdSdkHelper.isAdNoticeOpen());


    }


    private void setbt() {

        // Writes the inverse of the current flag, then reads it back on the next line, so the
        // views show what AdSdkHelper now reports.
        AdSdkHelper.setAdNoticeOpen(!AdSdkHelper.isAdNoticeOpen());

        showNoticeState(AdSdkHelper.isAdNoticeOpen());


    }

    private void showNoticeState(boolean isOpen) {

        // check31 and check32 are exclusive, with exactly one visible, and bg3's track image is
        // swapped along with them.
        if (isOpen) {

            check31.setVisibility(View.VISIBLE);
            check32.setVisibility(View.GONE);
            bg3.setImageResource(R.mipmap.setting_off_track);
        } else {

            check32.setVisibility(View.VISIBLE);
            check31.setVisibility(View.GONE);
            bg3.setImageResource(R.mipmap.setting_on_track);

        }

        // The label reads the flag from AdSdkHelper again rather than using isOpen; from
        // refreshView and setbt the two are the same.
        if (AdSdkHelper.isAdNoticeOpen()) {

            stateText.setText("开启");
        } else {

            stateText.setText("关闭");

        }

    }

    /**
     * 显示Dialog
     */
    public static void showPrivacy(Context context) {
        // Builds a new dialog on every call; no instance is kept.
        new SetnoticeDialog(context).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, since findViewById searches it. initView must
        // run before refreshView and initEvent, which use the fields.
        setContentView(R.layout.dialog_setnotice);
        // 设置点击外部或返回键Dialog消失
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        initView();
        refreshView();
        initEvent();
    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first display, so the views exist here; on that first
        // show the state is painted twice.
        super.show();
        refreshView();
    }
}
