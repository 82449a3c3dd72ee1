// Stand-in for OkGo 2.x's StringCallback (com.lzy.okgo.callback), written from this app's calls.
package com.lzy.okgo.callback;

public abstract class StringCallback extends AbsCallback<String> {

    @Override
    public String convertBody(String body) {
        return body;
    }
}
