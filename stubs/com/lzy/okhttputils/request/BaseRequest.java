// Stand-in for okhttputils' BaseRequest (com.lzy.okhttputils.request), written from this app's calls.
package com.lzy.okhttputils.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.AbsCallback;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@SuppressWarnings("unchecked")
public abstract class BaseRequest<R extends BaseRequest> {

    protected final String url;
    protected final Map<String, String> headers = new LinkedHashMap<>();
    /** Values are String, or File on POST. */
    protected final List<Map.Entry<String, Object>> params = new ArrayList<>();
    protected Object tag;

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

    /** A null key or value is dropped; a repeated key replaces the earlier value. */
    public R params(String key, String value) {
        addParam(key, value);
        return (R) this;
    }

    protected void addParam(String key, Object value) {
        if (key == null || value == null) {
            return;
        }
        for (Iterator<Map.Entry<String, Object>> it = params.iterator(); it.hasNext(); ) {
            if (it.next().getKey().equals(key)) {
                it.remove();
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

    /** The URL with the String params appended as a query string (values UTF-8 encoded). */
    protected String urlWithQuery() throws Exception {
        StringBuilder sb = new StringBuilder(url);
        char separator = url.contains("?") || url.contains("&") ? '&' : '?';
        for (Map.Entry<String, Object> param : params) {
            sb.append(separator).append(param.getKey()).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            separator = '&';
        }
        return sb.toString();
    }

    /**
     * Sends the request. Callbacks run on the main thread: HTTP 400-599 and transport errors go
     * to onError, everything else to onResponse.
     */
    public <T> void execute(final AbsCallback<T> callback) {
        final Request request;
        try {
            request = buildRequest();
        } catch (Exception e) {
            postError(null, null, e, callback);
            return;
        }
        OkHttpUtils.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(call, null, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                if (code >= 400 && code <= 599) {
                    response.close();
                    postError(call, response, null, callback);
                    return;
                }
                final T data;
                try {
                    ResponseBody body = response.body();
                    data = callback.convertBody(body == null ? "" : body.string());
                } catch (Exception e) {
                    response.close();
                    postError(call, response, e, callback);
                    return;
                }
                final Request sent = call.request();
                new Handler(Looper.getMainLooper()).post(
                        () -> callback.onResponse(false, data, sent, response));
            }
        });
    }

    private static void postError(final Call call, final Response response, final Exception e,
                                  final AbsCallback<?> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onError(false, call, response, e));
    }
}
