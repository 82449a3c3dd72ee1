// Stand-in for OkGo 2.x's BaseRequest (com.lzy.okgo.request), written from this app's calls.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@SuppressWarnings("unchecked")
public abstract class BaseRequest<R extends BaseRequest> {

    /** Last good body per cache key, in memory only, for the life of the process. */
    private static final Map<String, String> CACHE = new ConcurrentHashMap<>();

    protected final String url;
    protected final Map<String, String> headers = new LinkedHashMap<>();
    /** Values are String, or File on body requests. */
    protected final List<Map.Entry<String, Object>> params = new ArrayList<>();
    protected Object tag;
    protected CacheMode cacheMode;
    protected String cacheKey;

    protected BaseRequest(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** A null name or value is dropped. */
    public R headers(String key, String value) {
        if (key != null && value != null) {
            headers.put(key, value);
        }
        return (R) this;
    }

    public R params(String key, String value, boolean... isReplace) {
        addParam(key, value, isReplace);
        return (R) this;
    }

    public R params(String key, int value, boolean... isReplace) {
        addParam(key, String.valueOf(value), isReplace);
        return (R) this;
    }

    public R params(String key, long value, boolean... isReplace) {
        addParam(key, String.valueOf(value), isReplace);
        return (R) this;
    }

    public R params(String key, float value, boolean... isReplace) {
        addParam(key, String.valueOf(value), isReplace);
        return (R) this;
    }

    public R params(String key, double value, boolean... isReplace) {
        addParam(key, String.valueOf(value), isReplace);
        return (R) this;
    }

    public R params(String key, boolean value, boolean... isReplace) {
        addParam(key, String.valueOf(value), isReplace);
        return (R) this;
    }

    public R params(String key, char value, boolean... isReplace) {
        addParam(key, String.valueOf(value), isReplace);
        return (R) this;
    }

    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    public R cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return (R) this;
    }

    /**
     * A null key or value is dropped. isReplace absent or true replaces earlier values of the
     * key; false appends.
     */
    protected void addParam(String key, Object value, boolean[] isReplace) {
        if (key == null || value == null) {
            return;
        }
        boolean replace = isReplace == null || isReplace.length == 0 || isReplace[0];
        if (replace) {
            for (Iterator<Map.Entry<String, Object>> it = params.iterator(); it.hasNext(); ) {
                if (it.next().getKey().equals(key)) {
                    it.remove();
                }
            }
        }
        params.add(new AbstractMap.SimpleEntry<>(key, value));
    }

    /** Builds the okhttp request; may throw (bad URL, bad header), which is reported to onError. */
    protected abstract Request buildRequest() throws Exception;

    protected Request.Builder newBuilder(String finalUrl) {
        Request.Builder builder = new Request.Builder().url(finalUrl).tag(tag);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return builder;
    }

    /**
     * Sends the request. Callbacks run on the main thread: 404, >= 500 and transport errors go to
     * onError, every other status to onSuccess with the real response.
     */
    public <T> void execute(final AbsCallback<T> callback) {
        // Unlike OkGo 2.x, whose callbacks also get onBefore before the request and onAfter after
        // delivery, this stub only ever calls onSuccess or onError.
        final Request request;
        try {
            request = buildRequest();
        } catch (Exception e) {
            postError(null, null, e, callback);
            return;
        }
        final CacheMode mode = cacheMode;
        final String key = cacheKey != null ? cacheKey : request.url().toString();
        Call call = OkGo.getInstance().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                if (!c.isCanceled()) {
                    fail(c, null, e);
                }
            }

            @Override
            public void onResponse(Call c, Response response) {
                int code = response.code();
                if (code == 404 || code >= 500) {
                    response.close();
                    fail(c, response, new IOException("HTTP " + code + " " + response.message()));
                    return;
                }
                String body;
                T data;
                try {
                    ResponseBody responseBody = response.body();
                    body = responseBody == null ? "" : responseBody.string();
                    data = callback.convertBody(body);
                } catch (Exception e) {
                    response.close();
                    if (!c.isCanceled()) {
                        fail(c, response, e);
                    }
                    return;
                }
                if (mode != null && response.isSuccessful()) {
                    // The cached body never expires and is not stored on disk, whereas OkGo 2.x
                    // keeps its cache in an SQLite database and honours a cache time.
                    CACHE.put(key, body);
                }
                postSuccess(c, data, response, callback);
            }

            private void fail(Call c, Response response, Exception e) {
                // Only REQUEST_FAILED_READ_CACHE ever reads the cache here; in OkGo 2.x,
                // FIRST_CACHE_THEN_REQUEST first hands the cached body to onCacheSuccess and then
                // requests, a step this stub never takes.
                String cached = mode == CacheMode.REQUEST_FAILED_READ_CACHE ? CACHE.get(key) : null;
                if (cached != null) {
                    try {
                        T data = callback.convertBody(cached);
                        postSuccess(c, data, cachedResponse(request, cached), callback);
                        return;
                    } catch (Exception ignored) {
                        // fall through to onError
                    }
                }
                postError(c, response, e, callback);
            }
        });
    }

    /** A stand-in 200 response carrying a cached body, so onSuccess never sees a null response. */
    private static Response cachedResponse(Request request, String body) {
        return new Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .code(200)
                .message("OK (cached)")
                .body(ResponseBody.create(MediaType.parse("text/plain;charset=utf-8"), body))
                .build();
    }

    private static <T> void postSuccess(final Call call, final T data, final Response response,
                                        final AbsCallback<T> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!call.isCanceled()) {
                callback.onSuccess(data, call, response);
            }
        });
    }

    private static void postError(final Call call, final Response response, final Exception e,
                                  final AbsCallback<?> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (call == null || !call.isCanceled()) {
                callback.onError(call, response, e);
            }
        });
    }
}
