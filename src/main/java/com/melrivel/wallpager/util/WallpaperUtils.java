/*
 * Static helpers for the wallpaper screens: a battery percentage, fixed lists of mipmap icons,
 * category entries and tag names, and the flow that stores a video path for incoming-call
 * wallpapers. Every list is rebuilt on each call, so each caller gets its own copy to change.
 * applyLiveWallpaper checks dialer support and asks for permissions. It saves the path only once
 * the app is already the default dialer.
 */
package com.melrivel.wallpager.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bz.ziti.diy.R;
import com.zendarel.media.picker.utils.permission.PermissionRequester;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.melrivel.wallpager.call.PhoneCallManager;
import com.melrivel.wallpager.entity.ClssifyModel;
import com.melrivel.wallpager.view.AnyCallback;

import java.util.ArrayList;
import java.util.List;

public class WallpaperUtils {

    static {
        // 创建的列表未被使用
        new ArrayList<Integer>();
        new ArrayList<Integer>();
        new ArrayList<Integer>();
        new ArrayList<Integer>();
        new ArrayList<Integer>();
    }


    public static int getBatteryLevel(Context context) {
        // Passing a null receiver returns the sticky battery broadcast without registering
        // anything, so there is nothing to unregister.
        Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra("level", 0);
        int scale = batteryIntent.getIntExtra("scale", 100);
        // Integer division rounds down: level 37 with scale 50 gives 3700 / 50 = 74. If the extras
        // are missing, the result is 0 / 100 = 0.
        return (level * 100) / scale;
    }

    public static List<Integer> getWallpaperIcons() {
        List<Integer> iconList = new ArrayList<>();
        iconList.add(R.mipmap.dt_01);
        iconList.add(R.mipmap.dt_02);
        iconList.add(R.mipmap.dt_03);
        iconList.add(R.mipmap.dt_04);
        iconList.add(R.mipmap.dt_05);
        iconList.add(R.mipmap.dt_06);
        iconList.add(R.mipmap.dt_07);
        iconList.add(R.mipmap.dt_08);
        iconList.add(R.mipmap.dt_09);
        iconList.add(R.mipmap.dt_10);
        iconList.add(R.mipmap.dt_11);
        return iconList;
    }

    public static List<Integer> getSetIcons() {
        List<Integer> iconList = new ArrayList<>();
        iconList.add(R.mipmap.set_1);
        iconList.add(R.mipmap.set_2);
        iconList.add(R.mipmap.set_3);
        iconList.add(R.mipmap.set_4);
        iconList.add(R.mipmap.set_5);
        iconList.add(R.mipmap.set_6);
        iconList.add(R.mipmap.set_7);
        iconList.add(R.mipmap.set_8);
        iconList.add(R.mipmap.set_9);
        return iconList;
    }


    public static ArrayList<ClssifyModel> getClassifyModels() {
        ArrayList<ClssifyModel> subClassModels = new ArrayList<>();
        subClassModels.add(new ClssifyModel(R.mipmap.bt_1, "手机壁纸"));
        subClassModels.add(new ClssifyModel(R.mipmap.bt_2, "电脑壁纸"));
        subClassModels.add(new ClssifyModel(R.mipmap.bt_3, "充电壁纸"));
        subClassModels.add(new ClssifyModel(R.mipmap.bt_4, "人气精选"));
        subClassModels.add(new ClssifyModel(R.mipmap.bt_5, "专栏壁纸"));
        return subClassModels;
    }

    public static ArrayList<String> getsjbz() {
        ArrayList<String> tags = new ArrayList<>();
        tags.add("动漫");
        tags.add("游戏");
        tags.add("科幻");
        tags.add("美女");
        tags.add("小清新");
        tags.add("动物");
        tags.add("风景");
        tags.add("其他");
        return tags;
    }

    /**
     * 设置来电视频壁纸
     *
     * @param activity activity
     * @param path     本地路径
     * @param anyCallback     设置完成后的回调
     */
    public static void applyLiveWallpaper(Activity activity, String path, AnyCallback anyCallback) {
        PhoneCallManager pm = PhoneCallManager.Companion.getInstance();
        // 1. 兼容性检查
        if (!pm.canHandleDefaultDialerIntent()) {
            new QMUIDialog.MessageDialogBuilder(activity)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setMessage("手机不支持修改！无法设置")
                    .addAction("知道了", (dialog, which) -> {
                        dialog.dismiss();
                    }).show();
            return;
        }

        // Asks for storage access together with the phone, call-log and contacts permissions in
        // one request; the string is the reason handed to the requester. A denial does nothing
        // here, not even the callback.
        PermissionRequester.INSTANCE.request(
                activity,
                "用于保存壁纸至本地，并设置来电壁纸",
                new PermissionRequester.PermissionCallback() {
                    // 权限获取成功
                    @Override
                    public void onGranted() {
                        // 2. 是否为默认拨号
                        if (pm.isDefaultDialer()) {
                            // 3. 设置视频激铃
                            SharedPrefs sharedPrefs=new SharedPrefs("myShow");
                            // The path goes to preferences file myShow under key showPath, and
                            // code that reads it must use these exact names; the callback runs
                            // only after the path is stored.
                            sharedPrefs.putString2("showPath",path);
                            if (anyCallback!=null){
                                anyCallback.onBack();
                            }
                        }else {
                            // Only the default-dialer request is made here; the path is not saved
                            // and the callback is not called, so the caller must run this method
                            // again after the user accepts.
                            pm.requestDefaultDialer(activity);
                        }
                    }

                    // 权限被拒绝
                    @Override
                    public void onDenied() {

                    }
                },
                Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                //来电应用
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.USE_SIP,
                Manifest.permission.READ_PHONE_NUMBERS,
                Manifest.permission.ANSWER_PHONE_CALLS,
                Manifest.permission.ADD_VOICEMAIL,
                Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.READ_CONTACTS
                );
    }
}
