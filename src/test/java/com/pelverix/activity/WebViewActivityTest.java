package com.pelverix.activity;

import android.view.View;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.pelverix.R;
import com.pelverix.ServerTest;
import com.pelverix.TestSupport;
import com.pelverix.fragment.AdvertFragment;
import com.pelverix.model.AdvertLocationItem;
import com.pelverix.util.ShareRefrenceUtil;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A web page of this machine's server in WebViewActivity (the WebView itself is the host's). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WebViewActivityTest extends ServerTest {

    private String url;

    @Before
    public void setUp() throws Exception {
        // The port comes from the server that ServerTest starts, so the URL is built anew for each
        // test.
        url = "http://127.0.0.1:" + server.getPort() + "/web/help.html";
    }

    @Test
    public void opensAPageServedOnThisMachine() throws Exception {
        WebViewActivity web = TestSupport.start(WebViewActivity.class, WebViewActivity.createIntent(TestSupport.start(MainActivity.class, null), "帮助中心", url, false));
        assertTrue(TestSupport.texts(web).contains("帮助中心"));
        assertEquals(url, Shadows.shadowOf(webView(web)).getLastLoadedUrl());
        // Fetches the page directly to show that the server really serves the help page.
        assertTrue(IOUtils.toString(new URL(url), "UTF-8").contains("<h3>帮助中心</h3>"));
    }

    @Test
    public void aPageNeedingLoginGetsTheUser() throws Exception {
        WebViewActivity web = TestSupport.start(WebViewActivity.class, WebViewActivity.createIntent(TestSupport.start(MainActivity.class, null), "赢取大礼包", url, true));
        String loaded = Shadows.shadowOf(webView(web)).getLastLoadedUrl();
        // With the login flag set, the loaded URL gains userFrom, the logged-in user's ID in lower
        // case and a channelId; only the prefix is checked because the channel value follows it.
        assertTrue(loaded, loaded.startsWith(url + "?userFrom=android_aireader&userId=" + ShareRefrenceUtil.getLoginUser().getUserID().toLowerCase() + "&channelId="));
    }

    @Test
    public void aFailedPageIsRetried() throws Exception {
        WebViewActivity web = TestSupport.start(WebViewActivity.class, WebViewActivity.createIntent(TestSupport.start(MainActivity.class, null), "帮助中心", url, false));
        String missing = url.replace("help", "gone");
        // Calls the client's error callback directly with a different URL; retrying then reloads
        // that failing URL, not the page first opened.
        Shadows.shadowOf(webView(web)).getWebViewClient().onReceivedError(webView(web), -2, "not found", missing);
        View retry = web.findViewById(R.id.fg_book_list_all_retry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(missing, Shadows.shadowOf(webView(web)).getLastLoadedUrl());
    }

    @Test
    public void anIrcBookLinkOpensTheBooksDetails() throws Exception {
        WebViewActivity web = TestSupport.start(WebViewActivity.class, WebViewActivity.createIntent(TestSupport.start(MainActivity.class, null), "帮助中心", url, false));
        Shadows.shadowOf(webView(web)).getWebViewClient().shouldOverrideUrlLoading(webView(web), "irc://reader/book_detail_act?bookId=4002");
        assertEquals(url, Shadows.shadowOf(webView(web)).getLastLoadedUrl());
        assertEquals(BookDetailsActivity.class.getName(), Shadows.shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAdvertsWebLinkOpensItsWholeAddress() throws Exception {
        MainActivity main = TestSupport.start(MainActivity.class, null);
        String link = url + "?bookId=AbC4002";
        // The advert is built from JSON that has only a title and a click URL.
        AdvertFragment.openAdvert(new Gson().fromJson("{\"title\":\"帮助\",\"clickUrl\":\"" + link + "\"}", AdvertLocationItem.class), main);
        WebViewActivity web = TestSupport.follow(main, WebViewActivity.class);
        // The whole link is loaded unchanged, including the query and the mixed-case book ID.
        assertEquals(link, Shadows.shadowOf(webView(web)).getLastLoadedUrl());
    }

    private static WebView webView(WebViewActivity web) {
        return (WebView) web.findViewById(R.id.act_webview_wv);
    }
}
