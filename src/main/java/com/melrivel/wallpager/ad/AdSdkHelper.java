/*
 * Initializes and starts the ad SDK once per process and keeps the personalization choice in
 * shared preferences. init runs TTAdSdk.init only the first time and then starts the SDK. A failed
 * start clears the started flag, so the next init retries. The personalization choice is read when
 * the config is built and pushed to the running SDK whenever it changes.
 */
package com.melrivel.wallpager.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bz.ziti.diy.R;
import com.melrivel.wallpager.App;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdSdkHelper {

    private static boolean initialized = false;
    /**
     * Set before the asynchronous start finishes, so a second init while the start is still
     * pending reports success at once; only a failed start resets it.
     */
    private static boolean started = false;

    private static TTAdConfig buildConfig() {
        // The custom controller below returns false from all four of its overrides, so the SDK may
        // use none of phone state, alist, external writes or the Android ID.
        return new TTAdConfig.Builder()
                .appId(AdConfig.getAppKey())
                .directDownloadNetworkType()
                .data(buildPersonalizationData(isAdNoticeOpen()))
                .useTextureView(true)
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .debug(false) //关闭调试日志
                .supportMultiProcess(false) //是否支持多进程
                .customController(new TTCustomController() {
                    @Override
                    public boolean isCanUsePhoneState() {
                        return false;
                    }

                    @Override
                    public boolean alist() {
                        return false;
                    }

                    @Override
                    public boolean isCanUseWriteExternal() {
                        return false;
                    }

                    @Override
                    public boolean isCanUseAndroidId() {
                        return false;
                    }
                })
                .build();
    }

    private static void initSdk(TTAdSdk.Callback callback) {
        if (!initialized) {
            TTAdSdk.init(App.getInstance(), buildConfig());
            initialized = true;
        }
        startSdk(callback);
    }

    private static void startSdk(TTAdSdk.Callback callback) {
        if (!started) {
            started = true;
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    if (callback != null) callback.success();
                }

                @Override
                public void fail(int code, String message) {
                    started = false;
                    if (callback != null) callback.fail(code, message);
                }
            });
        } else {
            if (callback != null) {
                callback.success();
            }
        }
    }

    public static TTAdManager getAdManager() {
        return TTAdSdk.getAdManager();
    }

    /**
     * Encodes the choice as a one-element JSON array: true gives
     * [{"name":"personal_ads_type","value":"1"}], and false gives the same with "0". If building
     * throws, the initial empty value is returned.
     */
    private static String buildPersonalizationData(boolean adNoticeOpen) {
        String data = "";
        try {
            JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("name", "personal_ads_type");
            object.put("value", adNoticeOpen ? "1" : "0");
            array.put(object);
            data = array.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Reads the choice from the ADNotice preferences and defaults to true when nothing has been
     * saved.
     */
    public static boolean isAdNoticeOpen() {
        SharedPreferences share = App.getInstance().getSharedPreferences("ADNotice", Context.MODE_PRIVATE);
        return share.getBoolean("isOpen", true);
    }

    public static void init(TTAdSdk.Callback callback) {
        initSdk(callback);
    }

    /**
     * True only when the channel string resource equals one of three fixed channel names.
     */
    public static Boolean isSpecialChannel() {
        String channel = App.getInstance().getString(R.string.channel);
        return "vivo".equals(channel) || "xiaomi".equals(channel) || "baidu".equals(channel);
    }

    /**
     * 是否展示个性化广告的开关：与 isSpecialChannel 相同的渠道
     */
    public static boolean opNoticeState() {
        return isSpecialChannel();
    }

    public static void setAdNoticeOpen(boolean adNoticeOpen) {
        SharedPreferences share = App.getInstance().getSharedPreferences("ADNotice", Context.MODE_PRIVATE);
        share.edit().putBoolean("isOpen", adNoticeOpen).apply();
        // Pushes the new data to the running SDK at once, while the preference write goes through
        // apply and is asynchronous.
        TTAdSdk.updateAdConfig(new TTAdConfig.Builder().data(buildPersonalizationData(adNoticeOpen)).build());
    }
}
