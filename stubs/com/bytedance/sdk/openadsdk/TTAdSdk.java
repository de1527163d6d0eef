// Stand-in for the Pangle/CSJ ad SDK (com.bytedance.sdk.openadsdk), which is not served here:
// init and start succeed, every ad load reports no fill, so the app's own no-ad path runs.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class TTAdSdk {
    private static TTAdConfig config;
    private static final TTAdManager manager = new TTAdManager();

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    /** Reports success on the main thread, as the real SDK does. */
    public static void start(Callback callback) {
        // Success is the only result here, so Callback.fail is never called, unlike the SDK, which
        // reports a failed start through fail.
        post(() -> {
            if (callback != null) callback.success();
        });
    }

    public static TTAdManager getAdManager() {
        return manager;
    }

    /** Keeps the personalisation data it is handed (the only setting the app updates). */
    public static void updateAdConfig(TTAdConfig adConfig) {
        if (config == null) {
            config = adConfig;
        } else if (adConfig != null) {
            config.data = adConfig.data;
        }
    }

    /** The config in force (for tests). */
    public static TTAdConfig getAdConfig() {
        return config;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }
}
