// Stands for RxHttp's generated rxhttp.wrapper.param.RxHttp (liujingxing/rxhttp 2.5.x, RxJava3; the real class is
// written by rxhttp-compiler): init/setDebug, the request starters postForm/get, addHeader, and asClass/asParser/asDownload
// giving an Observable that runs the OkHttp call on Schedulers.io(). A relative url is joined to the default domain,
// com.melrivel.wallpager.user.ApiConfig.baseUrl, read when the request runs; an absolute url is used as it is.
package rxhttp.wrapper.param;

import android.util.Log;

import com.melrivel.wallpager.user.ApiConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.cahce.CacheMode;
import rxhttp.wrapper.parse.Parser;
import rxhttp.wrapper.parse.SimpleParser;

public abstract class RxHttp<R extends RxHttp<R>> {

    private static final String TAG = "RxHttp";

    private static OkHttpClient client = new OkHttpClient();
    private static boolean debug;
    private static boolean segmentPrint;

    private final String url;
    private final Headers.Builder headers = new Headers.Builder();

    RxHttp(String url, Object... formatArgs) {
        this.url = formatArgs.length > 0 ? String.format(url, formatArgs) : url;
    }

    public static void init(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    /** Logs each request and its response under the tag RxHttp; segmentPrint splits long bodies into pieces. */
    public static void setDebug(boolean debug, boolean segmentPrint) {
        RxHttp.debug = debug;
        RxHttp.segmentPrint = segmentPrint;
    }

    public static RxHttpFormParam postForm(String url, Object... formatArgs) {
        return new RxHttpFormParam(url, formatArgs);
    }

    public static RxHttpNoBodyParam get(String url, Object... formatArgs) {
        return new RxHttpNoBodyParam(url, formatArgs);
    }

    @SuppressWarnings("unchecked")
    public R addHeader(String key, String value) {
        headers.add(key, value);
        return (R) this;
    }

    public <T> Observable<T> asClass(Class<T> type) {
        return asParser(new SimpleParser<T>(type));
    }

    public <T> Observable<T> asParser(Parser<T> parser) {
        return Observable.fromCallable(() -> {
            try (Response response = execute()) {
                return parser.onParse(response);
            }
        }).subscribeOn(Schedulers.io());
    }

    /** Writes the response body to destPath, making its folders, and emits destPath. */
    public Observable<String> asDownload(String destPath) {
        return asParser(response -> {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " for " + response.request().url());
            }
            File file = new File(destPath);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            try (OutputStream out = new FileOutputStream(file)) {
                // This stub reads the whole body into memory and writes it in one go, with no
                // progress reports, whereas RxHttp streams the body to the file.
                out.write(body.bytes());
            }
            return destPath;
        });
    }

    /** The request as it goes out, for the joined url. */
    abstract Request buildRequest(String fullUrl, Headers headers);

    /** The key of this request in the cache: method, url and parameters except the excluded ones. */
    abstract String cacheKey(String fullUrl);

    private Response execute() throws IOException {
        String fullUrl = url;
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            String domain = ApiConfig.baseUrl;
            boolean domainSlash = domain.endsWith("/");
            boolean urlSlash = url.startsWith("/");
            fullUrl = domainSlash && urlSlash ? domain + url.substring(1)
                    : domainSlash || urlSlash ? domain + url : domain + "/" + url;
        }
        Request request = buildRequest(fullUrl, headers.build());
        // Only the global cache mode is checked here; RxHttp also lets each request choose its own
        // mode with setCacheMode.
        boolean cached = RxHttpPlugins.getCacheMode() == CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE;
        String key = cached ? cacheKey(fullUrl) : null;
        if (debug) {
            Log.d(TAG, "--> " + request.method() + " " + request.url() + "\n" + request.headers());
        }
        Response response;
        byte[] bytes;
        try {
            response = client.newCall(request).execute();
            ResponseBody body = response.body();
            bytes = body != null ? body.bytes() : new byte[0];
            response = response.newBuilder().body(ResponseBody.create(bytes, body != null ? body.contentType() : null)).build();
            if (cached && response.isSuccessful()) {
                RxHttpPlugins.writeCache(key, bytes);
            }
        } catch (IOException e) {
            bytes = cached ? RxHttpPlugins.readCache(key) : null;
            if (bytes == null) {
                if (debug) {
                    Log.d(TAG, "<-- " + request.url() + " failed: " + e);
                }
                throw e;
            }
            response = new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200)
                    .message("OK (cache)").body(ResponseBody.create(bytes, null)).build();
        }
        if (debug) {
            String text = "<-- " + response.code() + " " + request.url() + "\n" + new String(bytes, "UTF-8");
            int step = segmentPrint ? 3000 : text.length() + 1;
            for (int i = 0; i < text.length(); i += step) {
                Log.d(TAG, text.substring(i, Math.min(text.length(), i + step)));
            }
        }
        return response;
    }
}
