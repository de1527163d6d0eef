/*
 * Starts WeChat authorisation from a static login call and routes the answer back through the
 * singleton's onResp to its single LoginListener. Because login is static and the listener lives
 * on the singleton, setListener must be called on getInstance before login for the result to reach
 * anyone.
 */
package com.melrivel.wallpager.user;

import android.app.Activity;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信授权登录：发送 SendAuth 请求，WXEntryActivity 收到结果后交给 onResp
 */
public class WechatAuthHelper {
    private static WechatAuthHelper instance;
    /**
     * Only one listener is kept; setting another replaces it, and it stays until replaced.
     */
    private LoginListener listener;

    public interface LoginListener {
        void onError();

        void onCancel();

        void onSuccess(String code);
    }

    public static synchronized WechatAuthHelper getInstance() {
        if (instance == null) {
            instance = new WechatAuthHelper();
        }
        return instance;
    }

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    public static void login(Activity activity, String appId) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId, true);
        // Without the WeChat app a toast is shown and no request is sent, so the listener gets no
        // callback at all.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(activity, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        api.registerApp(appId);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_login";
        api.sendReq(req);
    }

    /**
     * WXEntryActivity 收到的授权结果
     */
    public void onResp(BaseResp resp) {
        if (listener == null) {
            return;
        }
        // ERR_OK with a response other than SendAuth.Resp goes to onError, as does every code
        // besides success and user cancel.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
            listener.onSuccess(((SendAuth.Resp) resp).code);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            listener.onCancel();
        } else {
            listener.onError();
        }
    }
}
