// Stand-in for OkGo 2.x's PostRequest (com.lzy.okgo.request), written from this app's calls.
package com.lzy.okgo.request;

public class PostRequest extends BaseBodyRequest<PostRequest> {

    public PostRequest(String url) {
        super(url, "POST");
    }
}
