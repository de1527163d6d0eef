/*
 * Holds ad settings as static state that is read and written across the app. A static initializer
 * picks each ad id by App.getInstance().isDiyVersion(), and LauncherActivity may overwrite the app
 * key and several code ids from the server config. The boolean switches decide whether ad calls in
 * AdActivity and AdFragment run. Because the initializer calls App.getInstance(), the application
 * instance must exist before this class is first used.
 */
package com.melrivel.wallpager.ad;

import com.bz.ziti.diy.R;
import com.melrivel.wallpager.App;
import com.melrivel.wallpager.loginAndVip.model.AdTypeEnum;

/**
 * 广告配置类
 *
 */

public class AdConfig {
	/**
	 * LauncherActivity sets this from the server config: values 0 to 2 select the ad interval, 3
	 * affects the splash gate, and 5 together with isHuawei() stops banners in AdActivity.showAd.
	 */
	public static int vacationType = 1;
	private static String appKey;
	private static String splashCodeId;
	private static String nativeCodeId;
	private static String feedCodeId;
	private static String banner1CodeId;
	private static String banner2CodeId;
	private static String codeId101;
	private static String codeId102;
	private static String codeId107;

	static {
		appKey = App.getInstance().isDiyVersion() ? "YOUR_DIY_PANGLE_APP_ID" : "YOUR_PANGLE_APP_ID";

		splashCodeId = App.getInstance().isDiyVersion() ? "YOUR_DIY_SPLASH_CODE_ID" : "YOUR_SPLASH_CODE_ID";

		nativeCodeId = App.getInstance().isDiyVersion() ? "YOUR_DIY_NATIVE_CODE_ID" : "YOUR_NATIVE_CODE_ID";

		feedCodeId = App.getInstance().isDiyVersion() ? "YOUR_DIY_FEED_CODE_ID" : "YOUR_FEED_CODE_ID";

		banner1CodeId = App.getInstance().isDiyVersion() ? "YOUR_DIY_BANNER1_CODE_ID" : "YOUR_BANNER1_CODE_ID";

		banner2CodeId = App.getInstance().isDiyVersion() ? "YOUR_DIY_BANNER2_CODE_ID" : "YOUR_BANNER2_CODE_ID";

		App.getInstance().isDiyVersion();

		codeId101 = App.getInstance().isDiyVersion() ? "YOUR_DIY_CODE_ID_101" : "YOUR_CODE_ID_101";

		codeId102 = App.getInstance().isDiyVersion() ? "YOUR_DIY_CODE_ID_102" : "YOUR_CODE_ID_102";

		codeId107 = App.getInstance().isDiyVersion() ? "YOUR_DIY_CODE_ID_107" : "YOUR_CODE_ID_107";
	}

	public static String getAppKey() {
		return appKey;
	}

	public static String getSplashCodeId() {
		return splashCodeId;
	}

	public static String getNativeCodeId() {
		return nativeCodeId;
	}

	public static void setAppKey(String identifier) {
		appKey = identifier;
	}

	public static String getFeedCodeId() {
		return feedCodeId;
	}

	/**
	 * Only 101, 102 and 107 have ids. Any other type returns an empty string, not null.
	 */
	public static String getCodeIdByType(int adType) {
		if (adType == 101) {
			return codeId101;
		} else if (adType == 102) {
			return codeId102;
		} else if (adType != 107) {
			return "";
		}
		return codeId107;
	}

	public static void setSplashCodeId(String value) {
		splashCodeId = value;
	}

	public static void setNativeCodeId(String type) {
		nativeCodeId = type;
	}

	public static void setFeedCodeId(String s) {
		feedCodeId = s;
	}

	public static void setBanner1CodeId(String s) {
		banner1CodeId = s;
	}

	public static String getBannerCodeId(AdTypeEnum adTypeEnum) {
		if (adTypeEnum == AdTypeEnum.AD_TYPE_BANNER1) {
			return banner1CodeId;
		} else if (adTypeEnum == AdTypeEnum.AD_TYPE_BANNER2) {
			return banner2CodeId;
		} else {
			return "";
		}
	}

	public static float[] getBannerSize(AdTypeEnum adTypeEnum) {
		float[] floats;
		// Each pair is width then height, and any type other than BANNER2 gets the BANNER1 size.
		if (adTypeEnum == AdTypeEnum.AD_TYPE_BANNER1) {
			floats = new float[]{600, 90};
		} else if (adTypeEnum == AdTypeEnum.AD_TYPE_BANNER2) {
			floats = new float[]{345, 0};
		} else {
			floats = new float[]{600, 90};
		}
		return floats;
	}

	/**
	 * adEnabled is the overall switch. adDisabled is set at runtime by the server config, an SDK
	 * init failure or an empty splash id, and ad callers check both together.
	 */
	public static boolean adEnabled = true;

	public static boolean adDisabled = false;
	public static boolean zolAdEnabled = true;

	public static boolean isHuawei() {
		return "huawei".equals(App.getInstance().getString(R.string.channel));
	}
}
