// Stand-in for okhttputils' DeleteRequest (com.lzy.okhttputils.request), written from this app's calls.
package com.lzy.okhttputils.request;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class DeleteRequest extends BaseRequest<DeleteRequest> {

    private static final MediaType TEXT = MediaType.parse("text/plain;charset=utf-8");

    private String content;

    public DeleteRequest(String url) {
        super(url);
    }

    /** The body, sent as text/plain;charset=utf-8. */
    public DeleteRequest content(String content) {
        this.content = content;
        return this;
    }

    /** Params go to the query string; the body is the content, or empty. */
    @Override
    protected Request buildRequest() throws Exception {
        Request.Builder builder = newBuilder(urlWithQuery());
        return content != null ? builder.delete(RequestBody.create(TEXT, content)).build()
                : builder.delete().build();
    }
}
