// Stand-in for okhttputils' PostRequest (com.lzy.okhttputils.request), written from this app's calls.
package com.lzy.okhttputils.request;

import java.io.File;
import java.net.URLConnection;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest extends BaseRequest<PostRequest> {

    public PostRequest(String url) {
        super(url);
    }

    /** A null key or file is dropped. The file goes as a multipart part named by the key. */
    public PostRequest params(String key, File file) {
        addParam(key, file);
        return this;
    }

    /** Multipart if any File param, else a url-encoded form (possibly empty). */
    @Override
    protected Request buildRequest() throws Exception {
        boolean hasFile = false;
        for (Map.Entry<String, Object> param : params) {
            if (param.getValue() instanceof File) {
                hasFile = true;
                break;
            }
        }
        RequestBody body;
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
            body = multipart.build();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> param : params) {
                form.add(param.getKey(), (String) param.getValue());
            }
            body = form.build();
        }
        return newBuilder(url).post(body).build();
    }
}
