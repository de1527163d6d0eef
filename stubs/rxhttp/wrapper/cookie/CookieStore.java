// Stands for RxHttp's rxhttp.wrapper.cookie.CookieStore (liujingxing/rxhttp 2.5.x): an OkHttp CookieJar that keeps
// cookies in memory and in one file per host under the given folder, so they outlive the process.
package rxhttp.wrapper.cookie;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class CookieStore implements CookieJar {

    private final File directory;
    private final Map<String, List<Cookie>> cookies = new HashMap<>();

    public CookieStore(File directory) {
        this.directory = directory;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> received) {
        List<Cookie> stored = load(url.host());
        long now = System.currentTimeMillis();
        for (Cookie cookie : received) {
            Iterator<Cookie> it = stored.iterator();
            while (it.hasNext()) {
                Cookie old = it.next();
                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain()) && old.path().equals(cookie.path())) {
                    it.remove();
                }
            }
            // A cookie that has already expired only deletes the stored one.
            if (cookie.expiresAt() > now) {
                stored.add(cookie);
            }
        }
        // RxHttp's own store keeps each host's cookies in an OkHttp DiskLruCache entry, keyed by a
        // hash of the host and capped by a size limit; here each host gets a plain file named by
        // the host, with no limit.
        File file = new File(directory, url.host());
        if (!directory.isDirectory() && !directory.mkdirs()) {
            return;
        }
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            for (Cookie cookie : stored) {
                out.write(cookie.toString());
                out.write('\n');
            }
        } catch (IOException ignored) {
            // the cookies stay in memory
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Cookie cookie : load(url.host())) {
            if (cookie.expiresAt() > now && cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }

    private List<Cookie> load(String host) {
        List<Cookie> stored = cookies.get(host);
        if (stored != null) {
            return stored;
        }
        stored = new ArrayList<>();
        File file = new File(directory, host);
        if (file.isFile()) {
            HttpUrl url = new HttpUrl.Builder().scheme("http").host(host).build();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    Cookie cookie = Cookie.parse(url, line);
                    if (cookie != null) {
                        stored.add(cookie);
                    }
                }
            } catch (IOException ignored) {
                // start with what was read
            }
        }
        cookies.put(host, stored);
        return stored;
    }
}
