// Stand-in for okhttputils' GetRequest (com.lzy.okhttputils.request), written from this app's calls.
package com.lzy.okhttputils.request;

import okhttp3.Request;

public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected Request buildRequest() throws Exception {
        return newBuilder(urlWithQuery()).get().build();
    }
}
