// Stand-in for OkGo 2.x's CacheMode (com.lzy.okgo.cache), written from this app's calls.
package com.lzy.okgo.cache;

/**
 * Only two modes exist here; the library also defines DEFAULT, NO_CACHE and IF_NONE_CACHE_REQUEST.
 */
public enum CacheMode {
    /** Request first; if it fails and a body is cached for the key, deliver that to onSuccess. */
    REQUEST_FAILED_READ_CACHE,
    /** Here: the body is cached, but only the network result is delivered. */
    FIRST_CACHE_THEN_REQUEST
}
