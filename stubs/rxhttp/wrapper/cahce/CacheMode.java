// Stands for RxHttp's rxhttp.wrapper.cahce.CacheMode (liujingxing/rxhttp 2.5.x; the package name's spelling is the
// library's): how a request uses the cache set by RxHttpPlugins.setCache.
package rxhttp.wrapper.cahce;

/**
 * RxHttp's enum also has ONLY_CACHE, NETWORK_SUCCESS_WRITE_CACHE and
 * READ_CACHE_FAILED_REQUEST_NETWORK.
 */
public enum CacheMode {
    /** Network only, no cache (the mode until setCache names another). */
    ONLY_NETWORK,
    /** Network first; a successful response is written to the cache, and a failed request reads it. */
    REQUEST_NETWORK_FAILED_READ_CACHE
}
