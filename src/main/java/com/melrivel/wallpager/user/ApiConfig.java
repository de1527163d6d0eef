/*
 * Keeps process-wide, mutable settings as static fields that other code reads directly. At
 * runtime, supportQq is filled from the backend's config query.
 */
package com.melrivel.wallpager.user;

import com.melrivel.wallpager.loginAndVip.model.AdConfigModel;

import java.util.Map;

import rxhttp.wrapper.param.RxHttp;

/**
 * 接口地址和第三方平台的配置
 */
public class ApiConfig {

    /**
     * 后台地址，相对路径 "api/..." 都以它为前缀
     */
    public static String baseUrl = "http://127.0.0.1:18080/";

    /**
     * 为 true 时显示客服信息
     */
    public static boolean debug = false;

    /**
     * Stays empty until fetchSupportQq gets a successful reply, and keeps its last value when a
     * later fetch fails.
     */
    public static String supportQq = "";

    /**
     * 微信 AppID（与 "YOUR_APP_ID" 一样是占位值），为空时不显示微信登录
     */
    public static String wxAppId = "YOUR_WX_APP_ID";
    public static String apiSecret = "";

    /**
     * 易盾一键登录的业务 id
     */
    public static String mobileBusinessId = "";

    /**
     * 从后台读取客服 QQ（配置 key 为 supportQq，值在 obj 的 "qq" 中）
     */
    public static void fetchSupportQq() {
        // Runs asynchronously: the method returns at once, and supportQq changes later inside the
        // subscriber; any network or parse error is swallowed.
        RxHttp.postForm("api/queryConfigByKey")
                .add("key", "supportQq")
                .asClass(AdConfigModel.class)
                .subscribe(model -> {
                    Map<String, String> obj = model.getObj();
                    // All three checks must pass, so a non-200 code, a missing obj or a missing qq
                    // entry leaves supportQq unchanged.
                    if (model.getCode() == 200 && obj != null && obj.get("qq") != null) {
                        supportQq = obj.get("qq");
                    }
                }, throwable -> {
                });
    }

    /**
     * 华为账号登录失败的提示
     */
    public static String getErrorMessage(int code) {
        // For example, code 6 gives "错误码：6".
        return "错误码：" + code;
    }
}
