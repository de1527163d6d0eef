// Stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata.TalkingDataSDK), which is not
// served: events and page timings are only logged, nothing is sent.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class TalkingDataSDK {
    private static final String TAG = "TalkingData";

    private TalkingDataSDK() {
    }

    public static void onEvent(Context context, String eventId, Map<String, Object> params, Map<String, Object> globalKV) {
        // Only the event id is logged, and params and globalKV are ignored.
        Log.d(TAG, "event " + eventId);
    }

    public static void onPageBegin(Context context, String pageName) {
        Log.d(TAG, "page begin " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        Log.d(TAG, "page end " + pageName);
    }
}
