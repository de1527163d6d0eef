// Stands for RxHttp's generated rxhttp.wrapper.param.RxHttpNoBodyParam (liujingxing/rxhttp 2.5.x): a GET of the url.
package rxhttp.wrapper.param;

import okhttp3.Headers;
import okhttp3.Request;

/**
 * Unlike RxHttp's class, this stub has no way to add query parameters.
 */
public class RxHttpNoBodyParam extends RxHttp<RxHttpNoBodyParam> {

    RxHttpNoBodyParam(String url, Object... formatArgs) {
        super(url, formatArgs);
    }

    @Override
    Request buildRequest(String fullUrl, Headers headers) {
        return new Request.Builder().url(fullUrl).headers(headers).get().build();
    }

    @Override
    String cacheKey(String fullUrl) {
        return "GET " + fullUrl;
    }
}
