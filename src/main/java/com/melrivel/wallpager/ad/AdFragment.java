/*
 * Gives fragments the same ad-close hook as AdActivity and loads feed ad lists through
 * AdController. Because it shares AdActivity.currentActivityName, a fragment whose class was
 * recorded there receives onAdClosed.
 */
package com.melrivel.wallpager.ad;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.melrivel.wallpager.base.BaseFragment;
import com.melrivel.wallpager.loginAndVip.model.AdListListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 广告相关的 fragment 基类
 *
 */

public abstract class AdFragment extends BaseFragment {

	/**
	 * 信息流广告所在列表的列数，AdConfigHelper.getAdWidth 按它计算广告宽度
	 */
	protected int adKey = 1;

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void adClose(AdCloseEvent event) {
		if (getClass().getName().equals(AdActivity.currentActivityName)) {
			AdActivity.currentActivityName = null;
			onAdClosed();
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerEventBus();
	}

	protected void onAdClosed() {
		// 在广告关闭后执行操作
	}

	protected void loadAdList(int size, float width, float height, AdListListener adListListener) {
		if (!AdConfig.adEnabled || AdConfig.adDisabled) {
			// With ads off, the listener is called at once with 1 and two nulls, so callers do not
			// wait for a load.
			adListListener.onResult(1, null, null);
		} else {
			AdController adController = AdController.getInstance();
			adController.setActivity(getActivity());
			adController.loadFeedAd(size, width, height, adListListener);
		}
	}

}
