// Stand-in for the China Unicom one-click login SDK manager bundled with NetEase quick login
// (real path com.sdk.base.module.manager.SDKManager; the app imports it under this path). No connection is held.
package com.sdk.Unicorn.base.module.manager;

import android.content.Context;

public final class SDKManager {
    private SDKManager() {
    }

    public static void releaseConnect(Context context) {
    }
}
