/*
 * Checks, under Robolectric, how the launched app's WebView reacts to connectivity broadcasts,
 * clicked links, load errors and SSL errors. Each test calls launch, in one case after turning the
 * network off. It then drives the app through a broadcast, the api object or the WebViewClient
 * taken from the WebView's shadow. It judges the result by the loaded URL, the next started
 * activity or the latest toast.
 */
package cn.g2.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NavigationTest extends LaunchedApp {

    /**
     * Takes the next started activity off Robolectric's queue, so each call uses up one intent,
     * and checks that it is a view intent for exactly this URL.
     */
    private void assertOpenedOutside(String url) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(url), intent.getData());
    }

    /**
     * Idling the main looper delivers the queued broadcast, so the receivers have run before the
     * caller asserts.
     */
    private void broadcastConnectivityChange() {
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lostNetworkShowsResetPage() {
        launch();
        webView.loadUrl("about:blank");
        // A change while the network is still up must leave the page as it is.
        broadcastConnectivityChange();
        assertEquals("about:blank", loadedUrl());

        setNetwork(false);
        broadcastConnectivityChange();
        assertEquals(RESET_URL, loadedUrl());
    }

    @Test
    public void refreshGameFromResetPageReloadsGame() {
        setNetwork(false);
        launch();
        setNetwork(true);
        api.refreshGame();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GAME_URL, loadedUrl());
    }

    @Test
    public void linksAreRoutedByTheirKind() {
        launch();
        WebViewClient client = shadowOf(webView).getWebViewClient();

        String indexUrl = "http://h5.game.example/index/pay/id/1";
        assertTrue(client.shouldOverrideUrlLoading(webView, indexUrl));
        assertOpenedOutside(indexUrl);
        // A custom scheme leaves the app as well. Asserting after each call matters because each
        // check takes one intent off the queue.
        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://wap/pay?id=1"));
        assertOpenedOutside("weixin://wap/pay?id=1");

        assertFalse(client.shouldOverrideUrlLoading(webView, "http://h5.game.example/miniLogin/code/abc"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://h5.game.example/game/level/2"));
        // Both earlier intents were used up above, so null here means the two in-app URLs started
        // nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void networkErrorsShowResetPageAndOthersDoNot() {
        launch();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Code -1 is WebViewClient.ERROR_UNKNOWN, which must neither change the page nor show a
        // toast; -2 below, ERROR_HOST_LOOKUP, must do both.
        client.onReceivedError(webView, -1, "failed", GAME_URL);
        assertEquals(GAME_URL, loadedUrl());
        assertNull(ShadowToast.getTextOfLatestToast());

        client.onReceivedError(webView, -2, "host lookup", GAME_URL);
        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
        assertEquals(RESET_URL, loadedUrl());
    }

    @Test
    public void sslErrorIsCancelled() {
        launch();
        // A one-element array lets the anonymous handler record the call, since it can only
        // capture effectively final locals.
        final boolean[] cancelled = {false};
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        };
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler,
                new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://h5.game.example/"));
        assertTrue(cancelled[0]);
    }
}
