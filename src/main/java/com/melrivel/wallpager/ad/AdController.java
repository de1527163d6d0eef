/*
 * Central entry point for showing ads and for the login/VIP gate that stands in for them. A single
 * lazily created instance holds an ad loader and the activity given to setActivity, which the show
 * methods later use, so callers chain getInstance().setActivity(activity) before showing. Several
 * flows without a listener signal their end by posting an AdCloseEvent on the EventBus. Flows with
 * a listener report 1 on failure and 2 on load or close. Full-screen video has two paths: a
 * one-shot load-and-show, and a cache in fullVideoAd that silent preloads fill and
 * showCachedFullVideo consumes and refills after each close.
 */
package com.melrivel.wallpager.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.melrivel.wallpager.App;
import com.melrivel.wallpager.entity.FeedAdModel;
import com.melrivel.wallpager.loginAndVip.model.AdListListener;
import com.melrivel.wallpager.loginAndVip.model.AdReceiveListener;
import com.melrivel.wallpager.loginAndVip.model.AdTypeEnum;
import com.melrivel.wallpager.loginAndVip.model.VipConfigModel;
import com.melrivel.wallpager.loginAndVip.ui.LoginIndexActivity;
import com.melrivel.wallpager.loginAndVip.ui.VipCenterActivity;
import com.melrivel.wallpager.loginAndVip.ui.VipPayActivity;
import com.melrivel.wallpager.loginAndVip.ui.VipToastDialog;
import com.melrivel.wallpager.loginAndVip.ui.VipToastListener;
import com.melrivel.wallpager.user.UserManager;
import com.melrivel.wallpager.util.VipConfigHolder;

import java.util.ArrayList;
import java.util.List;

public class AdController {
    @SuppressLint("StaticFieldLeak")
    private static AdController instance;
    /**
     * Full-screen video stored by a preload (loadFullVideo with directShow false, through
     * FullVideoLoadListener); showCachedFullVideo shows it and sets it back to null on close, and
     * null means nothing is cached.
     */
    TTFullScreenVideoAd fullVideoAd;
    /**
     * Activity given to setActivity and used to show full-screen videos and to build the dislike
     * dialog; it is null until setActivity is called and keeps the activity set last.
     */
    Activity activity;
    
    /**
     * Created with the application context; getInstance and loadFeedAd create it again when it is
     * null, and methods that load an ad check it for null first.
     */
    private TTAdNative adNative = AdSdkHelper.getAdManager().createAdNative(App.getInstance());

    private AdController() {
    }
    /**
     * Tells EventBus subscribers of AdCloseEvent that an ad flow has ended.
     */
    private void postAdFinished(){
        org.greenrobot.eventbus.EventBus.getDefault().post(new AdCloseEvent());
    }
    /**
     * Creates the single instance on the first call; every call also retries creating the ad
     * loader while it is still null.
     */
    public static AdController getInstance() {
        if (instance == null) {
            instance = new AdController();
        }
        if (instance.adNative == null) {
            instance.adNative = AdSdkHelper.getAdManager().createAdNative(App.getInstance());
        }
        return instance;
    }

    /**
     * Loads a full-screen video with the native code id. With directShow true the video is shown
     * as soon as it loads, and the listener gets 1 on failure or 2 on close. With directShow false
     * the ad only lands in fullVideoAd and the listener is never called, not even on error.
     */
    final void loadFullVideo(boolean directShow, AdReceiveListener listener) {
        if (adNative == null) {
            // Reported as a failed load: a direct load tells its listener, a preload stays silent.
            if (directShow) listener.onReceive(1);
            return;
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getNativeCodeId())
                .build();
        adNative.loadFullScreenVideoAd(adSlot, new FullVideoLoadListener(this, directShow, listener));
    }

    /**
     * Logged-out users go to the login screen and VIP users just end the flow. Other users go to
     * the pay screen or the VIP center. Only the null-context and VIP branches post AdCloseEvent.
     */
    public void showVipOrLogin(Context context) {
        if (context == null) {
            postAdFinished();
            return;
        }
        if (!UserManager.getInstance().isLogin()) {
            LoginIndexActivity.start(context, false);
        } else if (UserManager.getInstance().isVip()) {
            postAdFinished();
        } else {
            VipConfigModel vipConfig = VipConfigHolder.getVipConfig();
            // Example: a config with two items but isOpen 0 falls through to the VIP center, and
            // so does a null config; only items plus a non-zero isOpen open the pay screen.
            if (vipConfig != null && !vipConfig.getObj().isEmpty() && vipConfig.getIsOpen() != 0) {
                VipPayActivity.launch(context);
            } else {
                context.startActivity(new Intent(context, VipCenterActivity.class));
            }
        }

    }

    /**
     * Loads a full-screen video with the feed code id at 500 by 500 and shows it at once.
     * AdCloseEvent is posted when ads are off, the loader is null, loading fails, or the video
     * closes.
     */
    public void showInterstitialAd() {
        // Ads run only when adEnabled is true and adDisabled is false; either flag alone is enough
        // to skip.
        if (adNative == null || !AdConfig.adEnabled || AdConfig.adDisabled) {
            postAdFinished();
            return;
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getFeedCodeId())
                .setExpressViewAcceptedSize(500, 500)
                .setSupportDeepLink(true)
                .setOrientation(1)
                .build();
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                Log.i("广告TAG", "插屏广告，" + i + " : " + s);
                postAdFinished();
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        Log.d("广告TAG", "Callback --> " + "插屏广告" + " show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.d("广告TAG", "Callback --> " + "插屏广告" + " bar click");
                    }

                    @Override
                    public void onAdClose() {
                        Log.d("广告TAG", "Callback --> " + "插屏广告" + " close");
                        postAdFinished();
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.d("广告TAG", "Callback --> " + "插屏广告" + " complete");
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.d("广告TAG", "Callback --> " + "插屏广告" + " skipped");
                    }
                });
                // Shown on the activity from setActivity, so that must be set before the load
                // completes.
                ttFullScreenVideoAd.showFullScreenVideoAd(activity);
            }

            @Override
            public void onFullScreenVideoCached() {

            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {

            }
        });
    }

    /**
     * Asks for three native express ads of adType at the given size. The listener gets 1 with
     * nulls when ads are off, the loader is missing, adType has no code id, loading fails or the
     * list is empty. On success it gets 2 with the raw ads and one FeedAdModel per ad, in the same
     * order.
     */
    public void loadFeedAd(int adType, float width, float height, AdListListener listener) {
        if (adNative == null) {
            // Retried here with the stored activity rather than the application context.
            adNative = AdSdkHelper.getAdManager().createAdNative(activity);
        }

        if (adNative == null || !AdConfig.adEnabled || AdConfig.adDisabled) {
            listener.onResult(1, null, null);
            return;
        }
        // Example: an adType with no configured code id is logged and rejected here, before any
        // request is made.
        if (TextUtils.isEmpty(AdConfig.getCodeIdByType(adType))) {
            Log.e("广告TAG", "请检查广告的code id是否正确配置！！ ---------adType:" + adType);
            listener.onResult(1, null, null);
            return;
        }

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getCodeIdByType(adType))
                .setSupportDeepLink(true)
                .setAdCount(3)
                .setExpressViewAcceptedSize(width, height)
                .build();
        adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("广告TAG", code + "loadFeedAd==" + message + " ---------adType:" + adType);
                listener.onResult(1, null, null);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ad) {
                Log.d("广告TAG", "onNativeExpressAdLoad==" + ad.size() + " ---------adType:" + adType);
                if (ad == null || ad.isEmpty()) {
                    Log.d("广告TAG", "on FeedAdLoaded: ad is null!" + " ---------adType:" + adType);
                    listener.onResult(1, null, null);
                } else {
                    List<FeedAdModel> models = new ArrayList<>();
                    for (TTNativeExpressAd ttNativeExpressAd : ad) {
                        models.add(new FeedAdModel(ttNativeExpressAd, adType));
                    }
                    listener.onResult(2, ad, models);
                }
            }
        });
    }

    /**
     * Returns this so calls chain, as in
     * getInstance().setActivity(activity).showRewardVideo(listener).
     */
    public AdController setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /**
     * Returns silently when ads are off or there is no ad native object; the container is left as
     * it was.
     */
    public void showBannerAd(final ViewGroup container, AdTypeEnum adTypeEnum) {
        if (adNative == null || !AdConfig.adEnabled || AdConfig.adDisabled) {
            return;
        }
        //创建广告请求参数AdSlot
        float[] bannerSize = AdConfig.getBannerSize(adTypeEnum);
        // The banner size array gives the width at index 0 and the height at index 1.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getBannerCodeId(adTypeEnum))
                .setSupportDeepLink(true)
                .setAdCount(3)
                .setExpressViewAcceptedSize(bannerSize[0], bannerSize[1])
                .build();
        //加载banner广告
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("广告TAG", "showBannerBottom code==" + code + ", message = " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Only the first returned ad is used.
                if (ads.get(0) == null) {
                    return;
                }
                TTNativeExpressAd mTTAd = ads.get(0);
                // Rotates the banner every 15 * 1000 = 15000 ms.
                mTTAd.setSlideIntervalTime(15 * 1000);

                mTTAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdShow(View view, int type) {
                    }

                    @Override
                    public void onAdClicked(View view, int type) {
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        Log.d("广告TAG", "Callback --> " + "banner广告" + " onRenderFail  " + "message : " + msg + "  code: " + code);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {

                        // The rendered view replaces whatever the container held, so a new banner
                        // swaps in rather than stacking.
                        if (container != null) {
                            container.removeAllViews();
                            container.addView(view);
                            Log.d("广告TAG", "Callback --> " + "banner广告" + " onRenderSuccess  adTypeEnum: "+ adTypeEnum.adType);

                        }

                    }
                });

                //设置Dislike弹窗
                DislikeInfo dislikeInfo = mTTAd.getDislikeInfo();
                // The custom dislike dialog is attached only when the ad offers at least one
                // filter word; choosing a word empties the container, which removes the banner.
                if (dislikeInfo != null && dislikeInfo.getFilterWords() != null && !dislikeInfo.getFilterWords().isEmpty()) {
                    DislikeDialog dislikeDialog = new DislikeDialog(activity, dislikeInfo);
                    dislikeDialog.setListener(s -> container.removeAllViews());
                    mTTAd.setDislikeDialog(dislikeDialog);
                }
                //渲染
                mTTAd.render();

            }
        });
    }

    /**
     * With ads off, the VIP flow runs only when canOpenVip and adEnabled are both true, which
     * means adDisabled caused the skip; otherwise AdCloseEvent ends the flow. Example: adEnabled
     * true, adDisabled true and canOpenVip true leads to showVipOrLogin, while adEnabled false
     * always posts the event. With ads on, routing matches showVipOrLogin except that the last
     * branch opens VipToastDialog.
     */
    public void showGatedAd(boolean canOpenVip, boolean showAd) {
        if (!AdConfig.adEnabled || AdConfig.adDisabled) {
            if (canOpenVip && AdConfig.adEnabled)
                showVipOrLogin(activity);
            else
                postAdFinished();
            return;
        }
        if (!UserManager.getInstance().isLogin()) {
            LoginIndexActivity.start(activity, false);
        } else if (UserManager.getInstance().isVip()) {
            postAdFinished();
        } else {
            VipConfigModel vipConfig = VipConfigHolder.getVipConfig();
            if (vipConfig != null && !vipConfig.getObj().isEmpty() && vipConfig.getIsOpen() != 0) {
                VipPayActivity.launch(activity);
            } else {
                VipToastListener listener = new VipToastListener() {
                    @Override
                    public void onAdWatched() {
                        showInterstitialAd();
                    }

                    @Override
                    public void onVipActive() {
                        postAdFinished();
                    }
                };
                // The dialog receives the negation of showAd. Watching an ad starts the
                // interstitial, and a VIP activation ends the flow.
                VipToastDialog.showIfNeeded(activity, listener, !showAd);
            }
        }
    }


    /**
     * Loads and shows one full-screen video with the feed code id. It bypasses fullVideoAd and
     * does not check the ad flags. The listener gets 1 if the loader is missing or loading fails,
     * and 2 when the video closes.
     */
    public void showFullVideoOnce(AdReceiveListener listener) {
        if (adNative == null) {
            listener.onReceive(1);
            return;
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getFeedCodeId())
                .setExpressViewAcceptedSize(500, 500)
                .setSupportDeepLink(true)
                .setOrientation(1)
                .build();
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                Log.i("广告TAG", "插屏广告，" + i + " : " + s);
                listener.onReceive(1);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        Log.d("广告TAG", "Callback --> " + "插屏广告" + " show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.d("广告TAG", "Callback --> " + "插屏广告" + " bar click");
                    }

                    @Override
                    public void onAdClose() {
                        Log.d("广告TAG", "Callback --> " + "插屏广告" + " close");
                        listener.onReceive(2);
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.d("广告TAG", "Callback --> " + "插屏广告" + " complete");
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.d("广告TAG", "Callback --> " + "插屏广告" + " skipped");
                    }
                });
                ttFullScreenVideoAd.showFullScreenVideoAd(activity);
            }

            @Override
            public void onFullScreenVideoCached() {

            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {

            }
        });
    }

    /**
     * 激励视频：与 showCachedFullVideo 相同
     */
    public void showRewardVideo(AdReceiveListener listener) {
        showCachedFullVideo(listener);
    }

    /**
     * Shows the cached video if there is one. Otherwise it falls back to loadFullVideo(true, ...),
     * which loads and shows in one go and reports 1 or 2 the same way.
     */
    public void showCachedFullVideo(AdReceiveListener listener) {
        if (fullVideoAd == null) {
            loadFullVideo(true, listener);
            return;
        }
        // A new interaction listener is set on every show, so the close is reported to this call's
        // listener.
        fullVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                Log.d("广告TAG", "Callback --> " + "FullVideoAd" + " show");
            }

            @Override
            public void onAdVideoBarClick() {
                Log.d("广告TAG", "Callback --> " + "FullVideoAd" + " bar click");
            }

            @Override
            public void onAdClose() {
                Log.d("广告TAG", "Callback --> " + "FullVideoAd" + " close");
                // The cache is cleared before the preload starts so the next loaded ad can take
                // its place. The preload reports nothing, and the listener then gets 2 for this
                // close.
                fullVideoAd = null;
                loadFullVideo(false, listener);
                listener.onReceive(2);
            }

            @Override
            public void onVideoComplete() {
                Log.d("广告TAG", "Callback --> " + "FullVideoAd" + " complete");
            }

            @Override
            public void onSkippedVideo() {
                Log.d("广告TAG", "Callback --> " + "FullVideoAd" + " skipped");
            }
        });
        fullVideoAd.showFullScreenVideoAd(activity);
    }
}
