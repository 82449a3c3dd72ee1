// Stand-in for UMeng share's SHARE_MEDIA (com.umeng.socialize.bean), written from this app's calls.
package com.umeng.socialize.bean;

/**
 * Three values only; UMeng's enum lists many more platforms.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    WEIXIN_FAVORITE
}
