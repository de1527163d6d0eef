/*
 * Lazy singleton, created under the class lock, that opens FeedbackActivity from the application
 * context and reports an unread reply count through a Kotlin callback.
 */
package com.melrivel.wallpager.helper;

import android.content.Intent;

import com.bz.ziti.diy.activity.FeedbackActivity;
import com.melrivel.wallpager.App;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 意见反馈入口：打开反馈页面，查询客服未读回复数
 */
public class FeedbackHelper {
    private static FeedbackHelper instance;

    public static synchronized FeedbackHelper getInstance() {
        if (instance == null) {
            instance = new FeedbackHelper();
        }
        return instance;
    }

    /**
     * 打开意见反馈页面
     */
    public void show() {
        Intent intent = new Intent(App.getInstance(), FeedbackActivity.class);
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getInstance().startActivity(intent);
    }

    /**
     * 未读回复数：没有接入客服服务，始终为 0
     */
    public void requestCount(Function1<? super Integer, Unit> callback) {
        // The callback runs synchronously, before requestCount returns.
        callback.invoke(0);
    }
}
