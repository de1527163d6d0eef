/*
 * Configures RxHttp for the application. It builds an OkHttp client with a file-backed cookie
 * store and 10-second connect, read and write timeouts, and turns on debug logging. It also sets a
 * response cache in the external cache folder that serves stored responses when a network request
 * fails. Run it before issuing requests that rely on these settings.
 */
package com.melrivel.wallpager.util;

import android.app.Application;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.cahce.CacheMode;
import rxhttp.wrapper.cookie.CookieStore;
import rxhttp.wrapper.param.RxHttp;

public class RxHttpInitializer {

    static {
        // 创建一个默认 OkHttpClient（结果未使用）
        new OkHttpClient.Builder()
                        .build();
    }


    public static void init(Application application) {
        //网络通讯层初始化
        File cacheDirectory = new File(application.getExternalCacheDir(), "RxHttpCookie");//cookie缓存目录
        // (1).配置RxHttp
        RxHttp.init(new OkHttpClient.Builder()
                .cookieJar(new CookieStore(cacheDirectory))
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build()
        );
        RxHttp.setDebug(true, true);
        // (2).配置缓存
        RxHttpPlugins.setCache(new File(application.getExternalCacheDir(), "RxHttpCache"), 100000, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        // Leaves the time parameter out of cache keys, so requests that differ only in that value
        // share one cached response.
        RxHttpPlugins.setExcludeCacheKeys("time");
    }

}
