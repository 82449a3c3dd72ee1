// Stand-in for OkGo 2.x's BaseBodyRequest (com.lzy.okgo.request), written from this app's calls.
package com.lzy.okgo.request;

import java.io.File;
import java.net.URLConnection;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

@SuppressWarnings("unchecked")
public abstract class BaseBodyRequest<R extends BaseBodyRequest> extends BaseRequest<R> {

    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");

    private final String method;
    private String json;

    protected BaseBodyRequest(String url, String method) {
        super(url);
        this.method = method;
    }

    /** A null key or file is dropped. The file goes as a multipart part named by the key. */
    public R params(String key, File file) {
        addParam(key, file, null);
        return (R) this;
    }

    /** The body becomes this JSON; params are then not sent. */
    public R upJson(String json) {
        this.json = json;
        return (R) this;
    }

    @Override
    protected Request buildRequest() throws Exception {
        return newBuilder(url).method(method, buildBody()).build();
    }

    /** upJson first, then multipart if any File param, else a url-encoded form (possibly empty). */
    private RequestBody buildBody() {
        if (json != null) {
            return RequestBody.create(JSON, json);
        }
        boolean hasFile = false;
        for (Map.Entry<String, Object> param : params) {
            if (param.getValue() instanceof File) {
                hasFile = true;
                break;
            }
        }
        if (hasFile) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, Object> param : params) {
                Object value = param.getValue();
                if (value instanceof File) {
                    File file = (File) value;
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
                    multipart.addFormDataPart(param.getKey(), file.getName(), RequestBody.create(mediaType, file));
                } else {
                    multipart.addFormDataPart(param.getKey(), (String) value);
                }
            }
            return multipart.build();
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> param : params) {
            form.add(param.getKey(), (String) param.getValue());
        }
        return form.build();
    }
}
