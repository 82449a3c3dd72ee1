/*
 * Opens WebViewActivity with the extras the home page sends: targetType, url, title and an
 * optional shareUrl. It checks the title bar, the URL loaded into the WebView, the share button
 * (visible only when a share link is given) and leaving by the back button.
 */
package com.syretec.huadou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.TestSupport;
import com.syretec.huadou.base.ApiConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The web page the home page opens from 金融服务 and from a banner. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    private static WebViewActivity open(String targetType, String url, String title, String shareUrl) {
        Intent intent = new Intent().putExtra("targetType", targetType).putExtra("url", url).putExtra("title", title);
        // shareUrl is put in only when given, so the first test opens with no share link at all.
        if (shareUrl != null) intent.putExtra("shareUrl", shareUrl);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void financeButtonShowsTheServedPageUnderItsTitle() throws Exception {
        String url = ApiConfig.COIN_BASE_URL + "/h5Interface/helpOtherRepayment";
        WebViewActivity activity = open("httpData", url, "金融服务", null);
        assertEquals("金融服务", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        WebView web = activity.findViewById(R.id.wv_page);
        // Robolectric's WebView records the URL without fetching it, so the page itself is
        // requested separately below.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_share).getVisibility());
        // A direct HTTP request confirms that the server returns an HTML page carrying the
        // matching title.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertTrue(c.getContentType().startsWith("text/html"));
        try (InputStream in = c.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>金融服务</title>"));
        }
    }

    @Test
    public void bannerWithAShareLinkOffersToShareAndBackLeaves() {
        WebViewActivity activity = open("httpData", ApiConfig.COIN_BASE_URL + "/h5Interface/helpOtherRepayment",
                "春季活动", "https://share.example/spring");
        View share = activity.findViewById(R.id.iv_share);
        assertEquals(View.VISIBLE, share.getVisibility());
        // Share is clicked before back, and the screen must still finish once back is pressed.
        share.performClick();
        activity.findViewById(R.id.iv_return).performClick();
        assertTrue(activity.isFinishing());
    }
}
