/*
 * Base class for activities that show ads, whose static throttle and target fields are shared by
 * every subclass. loadInterstitial records the calling class in currentActivityName and shows
 * either a gated ad or the VIP/login prompt. When an AdCloseEvent arrives over EventBus, only the
 * activity whose class matches that name runs onAdClosed, which calls the two subclass hooks.
 * loadAd and showAd throttle interstitials and banners separately against adIntervalMillis, which
 * LauncherActivity sets from the server config.
 */
package com.melrivel.wallpager.ad;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.melrivel.wallpager.base.BaseActivity;
import com.melrivel.wallpager.loginAndVip.model.AdTypeEnum;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 广告相关的 activity 父类
 *
 */

public abstract class AdActivity extends BaseActivity {
	public static String currentActivityName;
	public static long adIntervalMillis = (long) 1000 * 60 * 2;
	public static long lastSplashTime;
	public static long lastAdTime;

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void adClose(AdCloseEvent event) {
		// Every registered activity and fragment receives the event. Matching the class name and
		// then clearing it makes only the requester react, and only once.
		if (getClass().getName().equals(currentActivityName)) {
			currentActivityName = null;
			onAdClosed();
		}
	}

	protected void loadInterstitial() {
		currentActivityName = getClass().getName();
		if (AdConfig.adEnabled && !AdConfig.adDisabled) {
			AdController adController = AdController.getInstance();
			adController.setActivity(mActivity);
			adController.showGatedAd(true, true);
		} else {
			AdController adController = AdController.getInstance();
			adController.showVipOrLogin(mActivity);
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here is what lets adClose receive AdCloseEvent.
		registerEventBus();
	}

	protected void onAdClosed() {
		// 在广告关闭后执行操作
		onFullScreenAdDismiss();
		adCloseCallBack();
	}

	/**
	 * 广告关闭后的回调，与 onAdClosed 同时调用
	 */
	protected void onFullScreenAdDismiss() {
	}

	protected void adCloseCallBack() {
	}

	/**
	 * 进入页面时的插屏广告，与 banner 一样按 adIntervalMillis 间隔展示
	 */
	protected void loadAd() {
		if (!AdConfig.adEnabled || AdConfig.adDisabled) {
			return;
		}
		long now = System.currentTimeMillis();
		// With a 60000 ms interval and lastSplashTime at t, a call at t+30000 is ignored. A call
		// at t+60000 shows the ad and restarts the wait.
		if (now - lastSplashTime >= adIntervalMillis) {
			lastSplashTime = now;
			AdController.getInstance().setActivity(this).showInterstitialAd();
		}
	}

	/**
	 * 预加载全屏视频，供 AdController.showCachedFullVideo 使用
	 */
	protected void loadAds() {
		AdController.getInstance().setActivity(this).loadFullVideo(false, result -> {
		});
	}

	/**
	 * 观看广告或开通会员
	 */
	protected void showVipPage() {
		loadInterstitial();
	}

	protected void showBannerAd(ViewGroup container) {
		showAd(container, AdTypeEnum.AD_TYPE_BANNER1);
	}

	protected void showAd(ViewGroup container, AdTypeEnum adType) {
		if (!AdConfig.adEnabled || AdConfig.adDisabled || (AdConfig.isHuawei() && AdConfig.vacationType == 5)) {
			return;
		}
		long now = System.currentTimeMillis();
		if (now - lastAdTime >= adIntervalMillis) {
			lastAdTime = now;
			AdController adController = AdController.getInstance();
			adController.setActivity(this);
			adController.showBannerAd(container, adType);
		}
	}

}
