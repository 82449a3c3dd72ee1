// Stand-in for the OkGo 2.x HTTP library (com.lzy.okgo), written from this app's calls.
package com.lzy.okgo;

import com.lzy.okgo.request.DeleteRequest;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.PutRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Unlike the 2.x library, which expects OkGo.init(Application) before any request, this stub works
 * without an init call.
 */
public class OkGo {

    private static final OkGo INSTANCE = new OkGo();

    private final OkHttpClient client = new OkHttpClient();
    // Calls not yet delivered; weak, so delivered calls drop out on their own.
    private final Set<Call> calls = Collections.newSetFromMap(new WeakHashMap<Call, Boolean>());

    private OkGo() {
    }

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static PutRequest put(String url) {
        return new PutRequest(url);
    }

    public static DeleteRequest delete(String url) {
        return new DeleteRequest(url);
    }

    /** Cancels every call tagged with an equal tag; a cancelled call delivers no callback. */
    public void cancelTag(Object tag) {
        if (tag == null) {
            return;
        }
        List<Call> snapshot;
        synchronized (calls) {
            snapshot = new ArrayList<>(calls);
        }
        for (Call call : snapshot) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /** Used by the request classes: creates a call on the shared client and remembers it for cancelTag. */
    public Call newCall(Request request) {
        Call call = client.newCall(request);
        synchronized (calls) {
            calls.add(call);
        }
        return call;
    }
}
