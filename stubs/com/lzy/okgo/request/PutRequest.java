// Stand-in for OkGo 2.x's PutRequest (com.lzy.okgo.request), written from this app's calls.
package com.lzy.okgo.request;

public class PutRequest extends BaseBodyRequest<PutRequest> {

    public PutRequest(String url) {
        super(url, "PUT");
    }
}
