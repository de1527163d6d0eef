// Stand-in for the NetEase Yidun one-click login SDK (com.netease.nis.quicklogin.QuickLogin), not
// served here. There is no carrier gateway, so number prefetch and token requests end in their
// error callbacks (on the main thread).
package com.netease.nis.quicklogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

public class QuickLogin {
    private static final QuickLogin instance = new QuickLogin();
    private static final String NO_GATEWAY = "无法获取本机号码";

    public static QuickLogin getInstance() {
        return instance;
    }

    public void init(Context context, String businessId) {
    }

    public void prefetchMobileNumber(QuickLoginPreMobileListener listener) {
        // Always reports an error with an empty token on a later main-loop turn; the library
        // queries the carrier.
        new Handler(Looper.getMainLooper()).post(() -> listener.onGetMobileNumberError("", NO_GATEWAY));
    }

    public void onePass(QuickLoginTokenListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onGetTokenError("", NO_GATEWAY));
    }

    public void quitActivity() {
    }

    public void clearScripCache(Context context) {
    }
}
