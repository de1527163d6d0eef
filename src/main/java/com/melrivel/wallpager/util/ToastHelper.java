/*
 * Shows toasts built from a custom layout that holds an icon and a message. Each static show
 * method creates a new helper on the application context and calls init to inflate the view. It
 * then sets the icon and text and shows the toast. On any instance, init must run before a setter
 * or show, because they use the toast and views that init creates.
 */
package com.melrivel.wallpager.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bz.ziti.diy.R;
import com.melrivel.wallpager.App;

public class ToastHelper {
    private Context context;

    public ToastHelper(Context context) {
        this.context = context;
    }

    private Toast toast = null;
    private TextView tipsView;
    private ImageView iconView;

    public static void showError(String msg) {
        ToastHelper toastHelper = new ToastHelper(App.getInstance());
        // Each call makes a new helper and a new Toast; nothing is reused between calls.
        toastHelper.init();
        toastHelper.setIconRes(R.mipmap.icon_toast_error);
        toastHelper.setMessage(msg);
        toastHelper.show();
    }

    public static void showInfo(String msg) {
        ToastHelper toastHelper = new ToastHelper(App.getInstance());
        toastHelper.init();
        toastHelper.setIconRes(R.mipmap.icon_toast_info);
        toastHelper.setMessage(msg);
        toastHelper.show();
    }

    public static void showSuccess(String msg) {
        ToastHelper toastHelper = new ToastHelper(App.getInstance());
        toastHelper.init();
        toastHelper.setIconRes(R.mipmap.icon_toast_success);
        toastHelper.setMessage(msg);
        toastHelper.show();
    }


    public void init() {
        // Guarded so that a second init on the same helper keeps the existing toast and views
        // instead of inflating the layout again.
        if (toast == null) {
            toast = new Toast(context);
            LayoutInflater inflate = LayoutInflater.from(context);
            View contentView = inflate.inflate(R.layout.view_toast, null, false);
            tipsView = contentView.findViewById(R.id.tvErrorTips);
            iconView = contentView.findViewById(R.id.ivToastIcon);

            toast.setView(contentView);
            setGravity(Gravity.CENTER);
            setDuration(Toast.LENGTH_SHORT);
        }
    }

    public void setGravity(int gravity) {
        // Zero x and y offsets, so the toast sits exactly at the given gravity; init passes
        // CENTER.
        toast.setGravity(gravity, 0, 0);
    }

    public void setIconRes(int resId) {
        iconView.setImageResource(resId);
    }

    public void setDuration(int duration) {
        toast.setDuration(duration);
    }

    public void setMessage(String msg) {
        tipsView.setText(msg);
    }

    public void show() {
        toast.show();
    }
}
