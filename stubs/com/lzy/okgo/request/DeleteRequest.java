// Stand-in for OkGo 2.x's DeleteRequest (com.lzy.okgo.request), written from this app's calls.
package com.lzy.okgo.request;

public class DeleteRequest extends BaseBodyRequest<DeleteRequest> {

    public DeleteRequest(String url) {
        super(url, "DELETE");
    }
}
