// Stand-in for the China Unicom one-click login SDK manager bundled with NetEase quick login
// (com.sdk.base.module.manager.SDKManager). No connection is held.
package com.sdk.base.module.manager;

import android.content.Context;

public final class SDKManager {
    private SDKManager() {
    }

    public static void releaseConnect(Context context) {
    }
}
