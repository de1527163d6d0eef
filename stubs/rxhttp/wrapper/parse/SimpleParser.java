// Stands for RxHttp's rxhttp.wrapper.parse.SimpleParser (liujingxing/rxhttp 2.5.x): parses a successful response's
// JSON body with Gson into T, taken from the subclass's type argument or given to the constructor.
package rxhttp.wrapper.parse;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class SimpleParser<T> implements Parser<T> {

    private static final Gson GSON = new Gson();

    private final Type type;

    protected SimpleParser() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public SimpleParser(Type type) {
        this.type = type;
    }

    @Override
    public T onParse(Response response) throws IOException {
        ResponseBody body = response.body();
        // A failed status gives a plain IOException in this stub, where RxHttp throws its
        // HttpStatusCodeException.
        if (!response.isSuccessful() || body == null) {
            throw new IOException("HTTP " + response.code() + " " + response.message() + " for " + response.request().url());
        }
        // This stub always parses with one fixed Gson, whereas RxHttp uses the converter set for
        // the request or set globally.
        T result = GSON.fromJson(body.string(), type);
        if (result == null) {
            throw new IOException("empty response from " + response.request().url());
        }
        return result;
    }
}
