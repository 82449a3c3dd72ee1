// Stand-in for OkGo 2.x's AbsCallback (com.lzy.okgo.callback), written from this app's calls.
package com.lzy.okgo.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The library's onBefore and onAfter hooks are absent here.
 */
public abstract class AbsCallback<T> {

    /** Turns the response body into T; runs on the network thread. */
    public abstract T convertBody(String body) throws Exception;

    /** Main thread. response is never null. */
    public abstract void onSuccess(T t, Call call, Response response);

    /** Main thread. call, response and e may each be null. */
    public void onError(Call call, Response response, Exception e) {
    }
}
