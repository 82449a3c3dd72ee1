/*
 * Reply data only. A banner passes its entry's targetType and shareUrl to WebViewActivity, which
 * shows 分享 only when shareUrl is non-empty.
 */
package com.syretec.huadou.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Home page activity slides.
 */
public class ActivityBean implements Serializable {

    public String flag;
    public ArrayList<Info> info;

    public static class Info implements Serializable {
        public String imageUrl;
        public String name;
        public String targetType;
        public String targetUrl;
        public String shareUrl;
    }
}
