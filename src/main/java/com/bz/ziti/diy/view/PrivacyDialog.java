/*
 * Gate dialog shown through showPrivacy, which first checks a stored "agreed" flag. Its text
 * carries two tappable spans that open PrivacyActivity. The two buttons of the reused layout
 * become disagree and agree, and agree stores the flag before calling back, so later showPrivacy
 * calls return false. Both buttons dismiss the dialog before notifying the listener.
 */
package com.bz.ziti.diy.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bz.ziti.diy.R;
import com.bz.ziti.diy.activity.PrivacyActivity;
import com.melrivel.wallpager.util.SharedPrefs;
import com.melrivel.wallpager.view.DelDialog;

/**
 * 首次启动的用户协议与隐私政策弹窗（布局同 DelDialog），同意过一次后不再显示
 */
public class PrivacyDialog extends Dialog {

    /**
     * 同意和不同意点击接口
     */
    public interface OnClickBottomListener extends DelDialog.OnClickBottomListener {
    }

    /**
     * Never null-checked and called by both button handlers, so callers must pass a listener.
     */
    private final OnClickBottomListener onClickBottomListener;

    /**
     * Private, so within this class the dialog is only built by showPrivacy after the flag check.
     */
    private PrivacyDialog(Activity activity, OnClickBottomListener onClickBottomListener) {
        super(activity, R.style.CustomDialog);
        this.onClickBottomListener = onClickBottomListener;
    }

    /**
     * 未同意过时显示弹窗并返回 true；已同意过时返回 false
     */
    public static boolean showPrivacy(Activity activity, OnClickBottomListener listener) {
        if (new SharedPrefs("privacy").getBoolean2("agreed", false)) {
            return false;
        }
        new PrivacyDialog(activity, listener).show();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_del);
        // 必须选择同意或不同意
        setCancelable(false);
        String text = "请阅读并同意《用户协议》和《隐私政策》后开始使用";
        SpannableString content = new SpannableString(text);
        // Example: "《用户协议》" starts at index 6 and is 6 characters long, so characters 6 to 11 open
        // type 1; "《隐私政策》" starts at index 13, so characters 13 to 18 open type 0.
        link(content, text.indexOf("《用户协议》"), 6, 1);
        link(content, text.indexOf("《隐私政策》"), 6, 0);
        TextView title = findViewById(butterknife.R.id.title);
        title.setText(content);
        // Without LinkMovementMethod, the TextView would not pass taps on to the ClickableSpans.
        title.setMovementMethod(LinkMovementMethod.getInstance());
        TextView cancel = findViewById(R.id.tvcancel);
        cancel.setText("不同意");
        cancel.setOnClickListener(v -> {
            dismiss();
            onClickBottomListener.onNegativeClick();
        });
        findViewById(R.id.qibsure).setOnClickListener(v -> {
            // The flag is written before the callback, so it is already in place whatever the
            // listener does next.
            new SharedPrefs("privacy").putBoolean2("agreed", true);
            dismiss();
            onClickBottomListener.onPositiveClick();
        });
    }

    /**
     * 点击文字打开 PrivacyActivity（type 0 隐私政策，1 用户协议）
     */
    private void link(SpannableString content, int start, int length, int type) {
        content.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                PrivacyActivity.start(getContext(), type);
            }
        }, start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
