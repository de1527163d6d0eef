/*
 * Application subclass that publishes itself as a static singleton. In onCreate it installs a
 * global RxJava error handler, sets up LitePal, prepares the bundled database, configures RxHttp
 * and registers two lifecycle callbacks. The second callback keeps a list of activities that have
 * been created and not yet destroyed, which finishAllActivities closes in one go. getImagePath
 * gives the folder where wallpapers and saved images are stored.
 */
package com.melrivel.wallpager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melrivel.wallpager.call.CallActivityTracker;
import com.melrivel.wallpager.util.LocalDataManager;
import com.melrivel.wallpager.util.RxHttpInitializer;

import org.litepal.LitePal;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：保存全局实例，初始化数据库和网络，记录存活的页面
 */
public class App extends Application {

    /**
     * 分页查询每页的条数
     */
    public static final int defaultPageSize = 20;

    /**
     * Set in onCreate, so getInstance and getContext return null until the Application has been
     * created.
     */
    private static App instance;

    /**
     * 当前存活的页面，finishAllActivities 时全部关闭
     */
    private final List<Activity> activities = new ArrayList<>();

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so the initializers below and anything they start can already reach
        // App.getInstance().
        instance = this;
        // 没有 onError 的订阅出错时只记录日志，不让应用崩溃
        RxJavaPlugins.setErrorHandler(e -> Log.e("App", "RxJava error", e));
        LitePal.initialize(this);
        // 复制 assets 中的数据库；返回的连接只用来确认文件可用，随即关闭（LitePal 自己打开）
        SQLiteDatabase db = new LocalDataManager().prepareDatabase();
        if (db != null) {
            db.close();
        }
        RxHttpInitializer.init(this);
        // Registered before the list tracker, so CallActivityTracker receives each lifecycle event
        // first.
        registerActivityLifecycleCallbacks(new CallActivityTracker());
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                // Added in creation order; the list holds strong references until
                // onActivityDestroyed removes them.
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                activities.remove(activity);
            }
        });
    }

    /**
     * 包名为 com.bz.ziti.diy 的是 diy 版本
     */
    public boolean isDiyVersion() {
        return "com.bz.ziti.diy".equals(getPackageName());
    }

    /**
     * 壁纸保存目录（不存在时创建），末尾不带 "/"
     */
    public String getImagePath() {
        File root = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Falls back to filesDir/Pictures when external storage is unavailable; in the external
        // case the result ends in files/Pictures/wallpaper.
        File dir = new File(root != null ? root : new File(getFilesDir(), Environment.DIRECTORY_PICTURES), "wallpaper");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public void finishAllActivities() {
        // Iterates over a copy, so the loop is unaffected if finishing an activity changes the
        // list; clear then drops any activities that have not yet reported destruction.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
