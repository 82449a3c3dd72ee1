// Stand-in for okhttputils' StringCallback (com.lzy.okhttputils.callback), written from this app's calls.
package com.lzy.okhttputils.callback;

public abstract class StringCallback extends AbsCallback<String> {

    @Override
    public String convertBody(String body) {
        return body;
    }
}
