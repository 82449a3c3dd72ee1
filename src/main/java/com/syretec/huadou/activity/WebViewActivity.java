package com.syretec.huadou.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.LogUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * Shows the page at the "url" extra under the "title" extra. The home page opens it from a banner
 * (with the banner's "targetType" and, when it has one, its "shareUrl") and from 金融服务
 * (targetType "httpData"). A share link adds 分享, which shares that link under the title.
 */
public class WebViewActivity extends BaseActivity {

    private WebView webView;
    private String url;
    private String title;
    private String targetType;
    private String shareUrl;

    @Override
    protected void initView() {
        // BaseActivity calls initView before initData, so these extras are read before initData
        // uses them. An extra that is not in the Intent stays null.
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        targetType = getIntent().getStringExtra("targetType");
        shareUrl = getIntent().getStringExtra("shareUrl");
    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_web_view);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(this, Color.parseColor("#5C90FF"));
        findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        View shareView = findViewById(R.id.iv_share);
        // The share button is made visible and given a listener only when shareUrl is non-empty.
        // Otherwise it keeps whatever state the layout gives it.
        if (!TextUtils.isEmpty(shareUrl)) {
            shareView.setVisibility(View.VISIBLE);
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UMWeb web = new UMWeb(shareUrl);
                    web.setTitle(title);
                    new ShareAction(WebViewActivity.this).setDisplayList(SHARE_MEDIA.WEIXIN,
                            SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE)
                            .withMedia(web).open();
                }
            });
        }
        // webView is assigned here, during onCreate. This is why onBackPressed and onDestroy can
        // use it without a null check.
        webView = findViewById(R.id.wv_page);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links inside the page open here, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        LogUtils.d("web---" + targetType + "---" + url);
        webView.loadUrl(url);
    }

    /** Goes back inside the page first; leaves the screen from its first page. */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy, while the activity is still alive. This also removes
        // the screen from the activity list.
        webView.destroy();
        super.onDestroy();
    }
}
