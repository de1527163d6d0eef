// Stands for RxHttp's rxhttp.wrapper.parse.Parser (liujingxing/rxhttp 2.5.x): turns an OkHttp response into T.
package rxhttp.wrapper.parse;

import java.io.IOException;

import okhttp3.Response;

public interface Parser<T> {
    T onParse(Response response) throws IOException;
}
