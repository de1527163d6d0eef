// Stands for RxHttp's generated rxhttp.wrapper.param.RxHttpFormParam (liujingxing/rxhttp 2.5.x): a POST whose
// parameters go out as an application/x-www-form-urlencoded body.
package rxhttp.wrapper.param;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Request;
import rxhttp.RxHttpPlugins;

public class RxHttpFormParam extends RxHttp<RxHttpFormParam> {

    private final Map<String, Object> params = new LinkedHashMap<>();

    RxHttpFormParam(String url, Object... formatArgs) {
        super(url, formatArgs);
    }

    /** A null value is sent as an empty string. */
    public RxHttpFormParam add(String key, Object value) {
        // A second add with the same key replaces the first value here, while RxHttp's FormParam
        // keeps a list of pairs and sends both.
        params.put(key, value == null ? "" : value);
        return this;
    }

    public RxHttpFormParam addAll(Map<String, ?> map) {
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            add(entry.getKey(), entry.getValue());
        }
        return this;
    }

    @Override
    Request buildRequest(String fullUrl, Headers headers) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            body.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return new Request.Builder().url(fullUrl).headers(headers).post(body.build()).build();
    }

    @Override
    String cacheKey(String fullUrl) {
        Map<String, Object> kept = new TreeMap<>(params);
        kept.keySet().removeAll(RxHttpPlugins.getExcludeCacheKeys());
        return "POST " + fullUrl + " " + kept;
    }
}
