/*
 * Runs the app's start screen. It skips startup when brought to the front, starts analytics and
 * user state, and, with ads switched on, fetches ad settings from the server into the AdConfig and
 * AdActivity statics. Both config loaders share retryCount and end in proceedAfterConfig, which,
 * like the ads-off path, calls scheduleSplash to start the ad SDK 500 ms later. SDK success leads
 * either to a splash ad, whose close or failure calls goToMain, or directly to goToMain. goToMain
 * opens MainActivity and finishes this activity.
 */
package com.melrivel.wallpager.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bz.ziti.diy.R;
import com.melrivel.wallpager.ad.AdActivity;
import com.melrivel.wallpager.ad.AdConfig;
import com.melrivel.wallpager.ad.AdSdkHelper;
import com.melrivel.wallpager.ad.ScreenUtil;
import com.melrivel.wallpager.base.BaseActivity;
import com.melrivel.wallpager.loginAndVip.model.AdConfigModel;
import com.melrivel.wallpager.user.ApiConfig;
import com.melrivel.wallpager.user.UserManager;
import com.rxjava.rxlife.RxLife;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.Map;

import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * Launcher 启动页面 ,主要处理下 根据渠道是否需要广告
 *
 */

public class LauncherActivity extends BaseActivity {

	@SuppressLint("NonConstantResourceId")
	@BindView(R.id.splash_container)
	FrameLayout mSplashContainer;
	private int retryCount = 1;

	@Override
	public void finish() {
		super.finish();
		// Passing 0, 0 drops the exit transition, so the start screen disappears without an
		// animation.
		overridePendingTransition(0, 0);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_launcher;
	}

	@Override
	protected void init() {
		// When the system brings an existing task to the front through this entry activity, finish
		// at once so startup and ad loading do not run a second time.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return;
		}
		initUmeng();
		// Resetting both throttle timestamps lets the first interstitial and the first banner of
		// this session pass AdActivity's interval check.
		AdActivity.lastSplashTime = 0;
		AdActivity.lastAdTime = 0;
		if (ApiConfig.debug) {
			ApiConfig.fetchSupportQq();
		}
		UserManager.getInstance().init();
		if (AdConfig.adEnabled) {
			// When the app key is "1" or the splash code id is empty, the ids are fetched by
			// package name. Otherwise only the settings for the current app key are fetched.
			if ("1".equals(AdConfig.getAppKey()) || TextUtils.isEmpty(AdConfig.getSplashCodeId())) {
				loadAdConfigByPackage();
			} else {
				loadAdConfig();
			}
		} else {
			// With ads switched off the SDK still starts, but false keeps decideSplashOrMain from
			// showing a splash.
			scheduleSplash(false);
		}
	}

	private void initUmeng() {
		String channel = getString(R.string.channel);
		UMConfigure.init(this, "YOUR_UMENG_APP_KEY", channel, UMConfigure.DEVICE_TYPE_PHONE, "");
		MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
	}

	private void initAdSdk(boolean splashAllowed) {
		Log.i("广告TAG", "开始初始化");
		AdSdkHelper.init(new TTAdSdk.Callback() {
			@Override
			public void fail(int code, String msg) {
				Log.i("广告TAG", "初始化失败");
				// Setting adDisabled here also stops later banner, interstitial and feed calls in
				// AdActivity and AdFragment, which all check it.
				AdConfig.adDisabled = true;
				runOnUiThread(() -> goToMain());
			}

			@Override
			public void success() {
				Log.i("广告TAG", "初始化成功");
				runOnUiThread(() -> decideSplashOrMain(splashAllowed));
			}

			private void decideSplashOrMain(boolean canShowSplash) {
				// A splash needs all three: zolAdEnabled left on by the server config, the
				// caller's permission, and adDisabled still false (an empty splash code id in
				// scheduleSplash sets it).
				if (AdConfig.zolAdEnabled && canShowSplash && !AdConfig.adDisabled) {
					showSplashAd();
				} else {
					goToMain();
				}
			}
		});
	}

	private void showSplashAd() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
		int width = ScreenUtil.getScreenWidth(this);
		int height = ScreenUtil.getScreenHeight(this);
		float expressWidth = ScreenUtil.getScreenWidthDp(this);
		float expressHeight = ScreenUtil.pxToDp(this, height);
		// The express size is given in dp and the image size in pixels, and both cover the full
		// screen.
		AdSlot slotSplash = new AdSlot.Builder().setCodeId(AdConfig.getSplashCodeId())
				.setExpressViewAcceptedSize(expressWidth, expressHeight)
				.setImageAcceptedSize(width, height).build();
		TTAdNative adNative = AdSdkHelper.getAdManager().createAdNative(this);
		// The trailing 3000 is the load timeout. A load or render failure goes straight to main so
		// the user does not stay on this screen.
		adNative.loadSplashAd(slotSplash, new TTAdNative.CSJSplashAdListener() {
			@Override
			public void onSplashLoadSuccess(CSJSplashAd ad) {
			}

			@Override
			public void onSplashLoadFail(CSJAdError error) {
				goToMain();
			}

			@Override
			public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
				goToMain();
			}

			@Override
			public void onSplashRenderSuccess(CSJSplashAd ad) {
				if (ad == null) return;
				mSplashContainer.setVisibility(View.VISIBLE);
				ad.showSplashView(mSplashContainer);
				ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
					@Override
					public void onSplashAdShow(CSJSplashAd ad) {
						Log.d("广告TAG", "onAdShow");
					}

					@Override
					public void onSplashAdClick(CSJSplashAd ad) {
						Log.d("广告TAG", "onAdClicked");
					}

					@Override
					public void onSplashAdClose(CSJSplashAd ad, int closeType) {
						// The user moves on to main whenever the shown splash closes, whatever the
						// closeType.
						goToMain();
					}
				});
			}
		}, 3000);
	}

	private void loadAdConfig() {
		RxHttpFormParam request = rxhttp.wrapper.param.RxHttp.postForm("api/queryConfigByKey");
		request.add("key", AdConfig.getAppKey());
		((com.rxjava.rxlife.ObservableLife<AdConfigModel>) request.asClass(AdConfigModel.class)
				.to(RxLife.toMain(this)))
				.subscribe(new DisposableObserver<AdConfigModel>() {

					@Override
					public void onComplete() {
					}

					@Override
					public void onError(Throwable e) {
						// Starting at 1, the first failure raises retryCount to 2 and retries, and
						// the second raises it to 3 and retries. The third failure (3 > 2)
						// proceeds with whatever AdConfig already holds, so at most three requests
						// are made.
						if (retryCount > 2) {
							proceedAfterConfig();
						} else {
							retryCount++;
							loadAdConfig();
						}
					}

					@Override
					public void onNext(AdConfigModel adConfigModel) {
						// Only a 200 response with a map updates the interval and the splash gate.
						// Otherwise only the closeAd flag is applied.
						if (adConfigModel.getCode() == 200) {
							Map<String, String> obj = adConfigModel.getObj();
							if (obj != null) {
								String status = obj.get("status");
								if ("0".equals(status) & "3.9".equalsIgnoreCase(obj.get(getString(R.string.channel)))) {
									AdConfig.adDisabled = true;
								}
								if (adConfigModel.getCloseAd() == 1) {
									AdConfig.adDisabled = true;
								}
								// The vacation value picks the ad interval: 0 gives 120000 ms, 1
								// gives 60000 ms, 2 gives 30000 ms, and any other value keeps the
								// current interval. A status of "0" overrides this with 120000 ms
								// and vacationType 0.
								AdConfig.vacationType = adConfigModel.getVacation();
								if ("0".equals(status)) {
									AdActivity.adIntervalMillis = (long) 1000 * 60 * 2;
									AdConfig.vacationType = 0;
								} else {
									if (AdConfig.vacationType == 0)
										AdActivity.adIntervalMillis = (long) 1000 * 60 * 2;
									else if (AdConfig.vacationType == 1)
										AdActivity.adIntervalMillis = (long) 1000 * 60;
									else if (AdConfig.vacationType == 2)
										AdActivity.adIntervalMillis = (long) 1000 * 60 / 2;
								}
								// The splash gate is on when the "zol" entry is empty or absent
								// and vacationType is not 3. Otherwise it is off exactly when
								// isHuawei() returns true.
								if (TextUtils.isEmpty(obj.get("zol")) && AdConfig.vacationType != 3) {
									AdConfig.zolAdEnabled = true;
								} else {
									AdConfig.zolAdEnabled = !AdConfig.isHuawei();
								}
							} else {
								AdConfig.adDisabled = adConfigModel.getCloseAd() == 1;
							}
						} else {
							AdConfig.adDisabled = adConfigModel.getCloseAd() == 1;
						}
						proceedAfterConfig();
					}
				});
	}

	private void loadAdConfigByPackage() {
		RxHttpFormParam request = rxhttp.wrapper.param.RxHttp.postForm("api/queryConfigByKey");
		// The package name is the key here, and the response replaces the app key and the splash,
		// native, feed and banner1 code ids that AdConfig's static initializer set.
		request.add("key", "com.bz.ziti.diy");
		((com.rxjava.rxlife.ObservableLife<AdConfigModel>) request.asClass(AdConfigModel.class)
				.to(RxLife.toMain(this)))
				.subscribe(new DisposableObserver<AdConfigModel>() {

					@Override
					public void onComplete() {
					}

					@Override
					public void onError(Throwable e) {
						// This follows the same retry rule as loadAdConfig, using the same
						// retryCount field.
						if (retryCount > 2) {
							proceedAfterConfig();
						} else {
							retryCount++;
							loadAdConfigByPackage();
						}
					}

					@Override
					public void onNext(AdConfigModel model) {
						if (model.getCode() == 200) {
							Map<String, String> obj = model.getObj();
							if (obj != null) {
								AdConfig.setAppKey(obj.get("appName"));
								AdConfig.setSplashCodeId(obj.get("huawei"));
								AdConfig.setNativeCodeId(obj.get("vivo"));
								AdConfig.setFeedCodeId(obj.get("xiaomi"));
								AdConfig.setBanner1CodeId(obj.get("oppo"));
								if (model.getCloseAd() == 1) {
									AdConfig.adDisabled = true;
								}
								// From here the interval and the splash gate are derived as in
								// loadAdConfig, without its channel-entry check.
								AdConfig.vacationType = model.getVacation();
								String zol = obj.get("zol");
								if ("0".equals(obj.get("status"))) {
									AdActivity.adIntervalMillis = (long) 1000 * 60 * 2;
									AdConfig.vacationType = 0;
								} else {
									if (AdConfig.vacationType == 0)
										AdActivity.adIntervalMillis = (long) 1000 * 60 * 2;
									else if (AdConfig.vacationType == 1)
										AdActivity.adIntervalMillis = (long) 1000 * 60;
									else if (AdConfig.vacationType == 2)
										AdActivity.adIntervalMillis = (long) 1000 * 60 / 2;
								}
								if (TextUtils.isEmpty(zol) && AdConfig.vacationType != 3) {
									AdConfig.zolAdEnabled = true;
								} else {
									AdConfig.zolAdEnabled = !AdConfig.isHuawei();
								}
							} else {
								AdConfig.adDisabled = model.getCloseAd() == 1;
							}
						} else {
							AdConfig.adDisabled = model.getCloseAd() == 1;
						}
						proceedAfterConfig();
					}
				});
	}

	private void proceedAfterConfig() {
		// After a config fetch, whether it succeeded or not, the splash is allowed. The remaining
		// conditions are checked in decideSplashOrMain.
		boolean splashAllowed = true;
		scheduleSplash(splashAllowed);
	}

	private void scheduleSplash(boolean splashAllowed) {
		// An empty splash code id, which the package loader can store, turns ads off so that no
		// splash is attempted.
		if (TextUtils.isEmpty(AdConfig.getSplashCodeId())) {
			AdConfig.adDisabled = true;
		}
		// The SDK starts 500 ms later on the main looper, and the lambda captures splashAllowed.
		new Handler(getMainLooper()).postDelayed(() -> initAdSdk(splashAllowed), 500);
	}

	private void goToMain() {
		startActivity(new Intent(mContext, MainActivity.class));
		// Finishing right after starting MainActivity keeps the start screen out of the back
		// stack.
		finish();

	}

	@Override
	protected void onDestroy() {
		// This detaches the splash ad view from the container before the activity goes away.
		if (mSplashContainer != null) {
			mSplashContainer.removeAllViews();
		}
		super.onDestroy();
	}

}
