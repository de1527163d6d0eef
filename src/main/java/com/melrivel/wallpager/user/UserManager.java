/*
 * Keeps the signed-in user in memory and, as Gson JSON, in a private SharedPreferences file,
 * loading it once when the singleton is first created. saveUser updates memory and disk together
 * and posts a UserEvent; logout clears both without posting. init uses relogin to refresh the
 * stored user from the server. The login and VIP getters read only the in-memory copy.
 */
package com.melrivel.wallpager.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.melrivel.wallpager.App;
import com.melrivel.wallpager.loginAndVip.model.ApiModel;
import com.melrivel.wallpager.loginAndVip.model.User;
import com.melrivel.wallpager.loginAndVip.model.UserEvent;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.rxjava3.core.Observable;

import rxhttp.wrapper.param.RxHttp;

/**
 * 当前登录用户：保存在 SharedPreferences（Gson JSON）中，重启后仍是登录状态
 */
public class UserManager {
    private static final String PREFS_NAME = "user";
    private static final String KEY_USER = "user";

    private static UserManager instance;
    /**
     * Marked volatile so that network callbacks writing it and UI code reading it see the latest
     * reference; null means logged out.
     */
    private volatile User currentUser;

    private UserManager() {
        String json = getPrefs().getString(KEY_USER, null);
        // A missing or empty entry leaves currentUser null, which means logged out.
        if (!TextUtils.isEmpty(json)) {
            currentUser = new Gson().fromJson(json, User.class);
        }
    }

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    private SharedPreferences getPrefs() {
        return App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 启动时用保存的账号重新登录，刷新会员状态；失败时保留本地的用户
     */
    public void init() {
        if (currentUser == null) {
            return;
        }
        // Both the result and any error are ignored here; the refresh itself happens in relogin's
        // doOnNext.
        relogin().subscribe(model -> {
        }, throwable -> {
        });
    }

    /**
     * 用保存的账号重新登录；成功时保存最新的用户（会员状态），saveUser 发出 UserEvent
     */
    public Observable<ApiModel> relogin() {
        // Reads currentUser once, so callers must check isLogin first; a null user fails on the
        // next line.
        User user = currentUser;
        String password = user.getPassword();
        return RxHttp.postForm("api/dologin")
                .add("appid", "YOUR_APP_ID")
                .add("username", user.getUsername())
                .add("pwd", password)
                .add("packageName", App.getInstance().getPackageName())
                .asClass(ApiModel.class)
                .doOnNext(model -> {
                    // The currentUser check skips saving when logout ran while the request was in
                    // flight, so a late reply cannot sign the user back in.
                    if (model.getCode() == 200 && model.getObj() != null && currentUser != null) {
                        User fresh = model.getObj();
                        // The stored password is put back on the fresh user, so the saved copy can
                        // log in again on the next start.
                        fresh.setPassword(password);
                        saveUser(fresh);
                    }
                });
    }

    public boolean isLogin() {
        return currentUser != null;
    }

    public boolean isVip() {
        // Only an isVip value of exactly 1 counts as VIP.
        return currentUser != null && currentUser.getIsVip() == 1;
    }

    public User getCurrentUser() {
        return currentUser;
    }

    public String getUserId() {
        return currentUser == null ? "" : currentUser.getId();
    }

    /**
     * 会员到期提示，在 vipDay 不为空时显示
     */
    public String getVipExpireText() {
        if (currentUser == null) {
            return "";
        }
        // A non-empty deadline takes priority; otherwise the day count is shown, e.g. 30 gives
        // "会员剩余30天".
        if (!TextUtils.isEmpty(currentUser.getVipDeadline())) {
            return "会员到期时间：" + currentUser.getVipDeadline();
        }
        return "会员剩余" + currentUser.getVipDay() + "天";
    }

    /**
     * 保存登录后的用户，并通知各页面刷新
     */
    public void saveUser(User user) {
        currentUser = user;
        // apply writes to disk in the background, so the in-memory user is up to date before the
        // file is.
        getPrefs().edit().putString(KEY_USER, new Gson().toJson(user)).apply();
        EventBus.getDefault().post(new UserEvent());
    }

    public void logout() {
        currentUser = null;
        // No UserEvent is posted here, unlike in saveUser.
        getPrefs().edit().remove(KEY_USER).apply();
    }
}
