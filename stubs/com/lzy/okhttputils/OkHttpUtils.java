// Stand-in for the older okhttputils HTTP library (com.lzy.okhttputils), written from this app's calls.
package com.lzy.okhttputils;

import com.lzy.okhttputils.request.DeleteRequest;
import com.lzy.okhttputils.request.GetRequest;
import com.lzy.okhttputils.request.PostRequest;

import okhttp3.OkHttpClient;

/**
 * No init(Application) is needed here, unlike the library, which expects it before requests.
 */
public class OkHttpUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private OkHttpUtils() {
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static DeleteRequest delete(String url) {
        return new DeleteRequest(url);
    }

    /** Used by the request classes: the shared client. */
    public static OkHttpClient getOkHttpClient() {
        return CLIENT;
    }
}
