package com.melrivel.wallpager.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bz.ziti.diy.R;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;

/**
 * Confirm dialog that shows a title and closes on its single button.
 */
public class SetsureDialog extends Dialog {

    private QMUIAlphaImageButton qibsure;
    private TextView tvtitle;

    private String title;
    private final Context host;

    public SetsureDialog(Context context,String setTitle) {
        super(context, R.style.CustomDialog);
        title = setTitle;
        host = context;
    }


    private void closeDialog(View view) {
        dismiss();
    }


    /**
     * Holds at most one dialog. dismiss() clears it, so the next call builds a new one.
     */
    private static SetsureDialog mInstance;//定义一个私有的变量用来存放这个类的实例

    /**
     * While an instance for the same context exists, a new setTitle is ignored and the earlier
     * title stays. An instance made for another context is replaced, since that screen may be gone
     * without dismiss() having run. The second check inside the lock keeps two threads from both
     * creating one.
     */
    public static SetsureDialog getInstance(Context context,String setTitle) {
        if (mInstance == null || mInstance.host != context) {
            synchronized (SetsureDialog.class){
                if(mInstance== null || mInstance.host != context){
                    mInstance = new SetsureDialog(context,setTitle);
                }
            }
        }
        Log.i("89898","mInstance: "+mInstance);
        return mInstance;
    }


    private void initEvent() {

        qibsure.setOnClickListener(view -> closeDialog(view));
    }

    /**
     * 初始化控件
     */
    private void initView() {
        qibsure = findViewById(R.id.qibsure);
        tvtitle = findViewById(butterknife.R.id.title);
    }

    /***
     * 刷新界面
     */
    private void refreshView() {

        tvtitle.setText(title);
    }



    /**
     * 显示Dialog
     */
    public static void show(Context context,String setTitle) {
        getInstance(context,setTitle).show();
    }


    @Override
    public void dismiss() {
        super.dismiss();
        // Back key and outside touch cancel through dismiss() too, so every close clears the slot.
        mInstance = null;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_setsure);
        // 设置点击外部或返回键Dialog消失
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        initView();
        refreshView();
        initEvent();
    }

    @Override
    public void show() {
        super.show();
        refreshView();
    }
}
