/*
 * Declares a callback that takes an integer result, with AD_ERROR (1) and AD_SUCCESS (2) as its
 * codes, plus lists of express ads and feed models.
 */
package com.melrivel.wallpager.loginAndVip.model;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.melrivel.wallpager.entity.FeedAdModel;

import java.util.List;

public interface AdListListener {
    int AD_ERROR=1;
    int AD_SUCCESS=2;

    void onResult(int result,List<TTNativeExpressAd> expressAds, List<FeedAdModel> feedModels);
}
