/*
 * Interaction callbacks for a full-screen video that FullVideoLoadListener shows straight after
 * loading. On close it reports 2 to the caller's listener and then asks the controller for a
 * silent preload. That preload fills the cached video used by showCachedFullVideo, and the other
 * callbacks only log.
 */
package com.melrivel.wallpager.ad;

import android.util.Log;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

class FullVideoInteractionListener implements TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
    final FullVideoLoadListener loadListener;

    FullVideoInteractionListener(FullVideoLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public void onAdShow() {
        Log.d("广告TAG", "Callback --> " + "loadFullVideoAd" + " show");
    }

    @Override
    public void onAdVideoBarClick() {
        Log.d("广告TAG", "Callback --> " + "loadFullVideoAd" + " bar click");
    }

    @Override
    public void onAdClose() {
        Log.d("广告TAG", "Callback --> " + "loadFullVideoAd" + " close");
        // Reporting comes before the preload, so the listener runs before the next load starts.
        loadListener.listener.onReceive(2);
        loadListener.controller.loadFullVideo(false, loadListener.listener);
    }

    @Override
    public void onVideoComplete() {
        Log.d("广告TAG", "Callback --> " + "loadFullVideoAd" + " complete");
    }

    @Override
    public void onSkippedVideo() {
        Log.d("广告TAG", "Callback --> " + "loadFullVideoAd" + " skipped");
    }
}
