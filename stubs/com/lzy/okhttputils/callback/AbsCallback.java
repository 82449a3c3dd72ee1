// Stand-in for okhttputils' AbsCallback (com.lzy.okhttputils.callback), written from this app's calls.
package com.lzy.okhttputils.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class AbsCallback<T> {

    /** Turns the response body into T; runs on the network thread. */
    public abstract T convertBody(String body) throws Exception;

    /** Main thread. isFromCache is always false here (no cache). */
    public abstract void onResponse(boolean isFromCache, T t, Request request, Response response);

    /** Main thread. call, response and e may each be null; e is null for HTTP 400-599. */
    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
    }
}
