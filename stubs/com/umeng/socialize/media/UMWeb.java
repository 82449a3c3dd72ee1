// Stand-in for UMeng share's UMWeb (com.umeng.socialize.media), written from this app's calls.
package com.umeng.socialize.media;

public class UMWeb {

    private final String url;
    private String title;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
