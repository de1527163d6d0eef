/*
 * Wraps the quick-login SDK in a lazily created singleton that initialises it once with
 * ApiConfig.mobileBusinessId. prefetchMobileNumber hands both SDK callbacks to publish, which
 * replaces loginResult and posts the same model to the LiveData. Observers and direct readers
 * therefore see the latest prefetch outcome. The one-pass login, activity close and cache clear
 * calls forward straight to the SDK.
 */
package com.melrivel.wallpager.user;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.melrivel.wallpager.App;
import com.melrivel.wallpager.loginAndVip.model.MobileLoginModel;
import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

/**
 * 易盾本机号码一键登录：预取号码并发布结果，发起一键登录
 */
public class QuickLoginHelper {
    private static QuickLoginHelper instance;

    private final QuickLogin quickLogin;
    private final MutableLiveData<MobileLoginModel> loginResultLiveData = new MutableLiveData<>();
    /**
     * Starts as an empty model before any prefetch, so callers can read it without a null check.
     */
    private MobileLoginModel loginResult = new MobileLoginModel();

    private QuickLoginHelper() {
        quickLogin = QuickLogin.getInstance();
        // The business id is read only here, on the first getInstance call, so it must be set
        // before then; later changes to it have no effect.
        quickLogin.init(App.getInstance(), ApiConfig.mobileBusinessId);
    }

    public static synchronized QuickLoginHelper getInstance() {
        if (instance == null) {
            instance = new QuickLoginHelper();
        }
        return instance;
    }

    public LiveData<MobileLoginModel> getLoginResultLiveData() {
        return loginResultLiveData;
    }

    public MobileLoginModel getLoginResult() {
        return loginResult;
    }

    /**
     * 预取本机号码，结果通过 getLoginResultLiveData 发布
     */
    public void prefetchMobileNumber() {
        quickLogin.prefetchMobileNumber(new QuickLoginPreMobileListener() {
            @Override
            public void onGetMobileNumberSuccess(String token, String mobileNumber) {
                // Both outcomes go through publish, so success and failure produce models of the
                // same shape, differing in the prefetch flag.
                publish(true, "", token, mobileNumber);
            }

            @Override
            public void onGetMobileNumberError(String token, String msg) {
                publish(false, msg, token, "");
            }
        });
    }

    private void publish(boolean success, String msg, String token, String mobile) {
        MobileLoginModel model = new MobileLoginModel();
        model.setPrefetchResult(success);
        // Nulls from the SDK become empty strings, so readers of the model never see null text.
        model.setMsg(msg == null ? "" : msg);
        model.setToken(token == null ? "" : token);
        model.setMobile(mobile == null ? "" : mobile);
        loginResult = model;
        // postValue works from any thread; several posts before the main thread runs deliver only
        // the latest to observers, while loginResult always holds it.
        loginResultLiveData.postValue(model);
    }

    public void startOnePassLogin(QuickLoginTokenListener listener) {
        quickLogin.onePass(listener);
    }

    public void quitLoginActivity() {
        quickLogin.quitActivity();
    }

    public void clearCache() {
        quickLogin.clearScripCache(App.getInstance());
    }
}
