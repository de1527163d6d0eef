// Stands for RxHttp's rxhttp.RxHttpPlugins (liujingxing/rxhttp 2.5.x): the global cache settings (setCache,
// setExcludeCacheKeys) and the disk cache they describe: one file per request key, oldest files dropped past maxSize.
package rxhttp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import okio.ByteString;
import rxhttp.wrapper.cahce.CacheMode;

public class RxHttpPlugins {

    private static File cacheDir;
    private static long cacheMaxSize;
    private static CacheMode cacheMode = CacheMode.ONLY_NETWORK;
    private static Set<String> excludeCacheKeys = Collections.emptySet();

    private RxHttpPlugins() {
    }

    public static void setCache(File directory, long maxSize, CacheMode mode) {
        cacheDir = directory;
        cacheMaxSize = maxSize;
        cacheMode = mode;
    }

    /** Parameters left out of the cache key (a time stamp, say), so requests differing only in them share it. */
    public static void setExcludeCacheKeys(String... keys) {
        excludeCacheKeys = new HashSet<>(Arrays.asList(keys));
    }

    public static CacheMode getCacheMode() {
        return cacheDir == null ? CacheMode.ONLY_NETWORK : cacheMode;
    }

    public static Set<String> getExcludeCacheKeys() {
        return excludeCacheKeys;
    }

    private static File cacheFile(String key) {
        return new File(cacheDir, ByteString.encodeUtf8(key).md5().hex());
    }

    public static synchronized byte[] readCache(String key) {
        File file = cacheFile(key);
        if (!file.isFile()) {
            return null;
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] bytes = new byte[(int) in.length()];
            in.readFully(bytes);
            return bytes;
        } catch (IOException e) {
            return null;
        }
    }

    public static synchronized void writeCache(String key, byte[] bytes) {
        if (bytes.length > cacheMaxSize || (!cacheDir.isDirectory() && !cacheDir.mkdirs())) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(cacheFile(key))) {
            out.write(bytes);
        } catch (IOException e) {
            return;
        }
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        // Eviction goes by write time, as readCache leaves lastModified alone; RxHttp's cache is a
        // DiskLruCache that drops the least recently used entries, and its setCache can take a
        // valid time, which this stub lacks.
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        long size = 0;
        for (File file : files) {
            size += file.length();
            if (size > cacheMaxSize && !file.delete()) {
                return;
            }
        }
    }
}
