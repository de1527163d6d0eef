// Stand-in for the NetEase Yidun quick-login token callback (com.netease.nis.quicklogin.listener.QuickLoginTokenListener),
// not served here. An interface, as the app implements it without a constructor call.
package com.netease.nis.quicklogin.listener;

public interface QuickLoginTokenListener {
    void onGetTokenSuccess(String ydToken, String accessCode);

    void onGetTokenError(String ydToken, String msg);

    void onCancelGetToken();
}
