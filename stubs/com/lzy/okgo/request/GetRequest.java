// Stand-in for OkGo 2.x's GetRequest (com.lzy.okgo.request), written from this app's calls.
package com.lzy.okgo.request;

import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Request;

public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url);
    }

    /** Params go to the query string: values URL-encoded as UTF-8, keys as given. */
    @Override
    protected Request buildRequest() throws Exception {
        StringBuilder sb = new StringBuilder(url);
        char separator = url.contains("?") || url.contains("&") ? '&' : '?';
        for (Map.Entry<String, Object> param : params) {
            sb.append(separator).append(param.getKey()).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            separator = '&';
        }
        return newBuilder(sb.toString()).get().build();
    }
}
