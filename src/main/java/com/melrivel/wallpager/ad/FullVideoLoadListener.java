/*
 * Load callback for AdController.loadFullVideo, holding the controller, the directShow choice and
 * the caller's listener. A preload stores the loaded ad in the controller's fullVideoAd and stays
 * silent, even on error. A direct load shows the ad at once on the controller's activity with a
 * FullVideoInteractionListener and reports 1 on error.
 */
package com.melrivel.wallpager.ad;

import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.melrivel.wallpager.loginAndVip.model.AdReceiveListener;

class FullVideoLoadListener implements TTAdNative.FullScreenVideoAdListener {
    final AdController controller;
    final boolean directShow;
    final AdReceiveListener listener;

    FullVideoLoadListener(AdController controller, boolean directShow, AdReceiveListener listener) {
        this.controller = controller;
        this.directShow = directShow;
        this.listener = listener;
    }

    @Override
    public void onError(int i, String s) {
        Log.i("广告TAG", "全屏视频广告，" + i + " : " + s);
        if (directShow) listener.onReceive(1);
    }

    @Override
    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
        if (!directShow) {
            controller.fullVideoAd = ttFullScreenVideoAd;
            Log.d("广告TAG", "Callback --> " + "loadFullVideoAd" + " directShow :false");
        } else {
            ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new FullVideoInteractionListener(FullVideoLoadListener.this));
            ttFullScreenVideoAd.showFullScreenVideoAd(controller.activity);
        }
    }

    /**
     * Caching callbacks are left empty because the ad is used as soon as onFullScreenVideoAdLoad
     * delivers it.
     */
    @Override
    public void onFullScreenVideoCached() {

    }

    @Override
    public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {

    }
}
