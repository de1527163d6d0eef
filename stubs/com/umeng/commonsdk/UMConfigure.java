// Stand-in for the Umeng analytics SDK (com.umeng.commonsdk.UMConfigure). The served AAR
// (com.umeng.umsdk:common:9.5.6) cannot run on a JVM: its classes are Java 7 class files without
// StackMapTable, so loading UMConfigure throws VerifyError (checked under Robolectric 4.18.1 and on a
// plain JVM; it only loads with bytecode verification switched off). Nothing is sent.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private UMConfigure() {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        // Only the channel is logged; appKey, deviceType and pushSecret are ignored.
        Log.d("UMConfigure", "init channel " + channel);
    }

    public static void submitPolicyGrantResult(Context context, boolean granted) {
        Log.d("UMConfigure", "policy granted " + granted);
    }
}
