/*
 * Gives each test subclass a launched MainActivity and handles to its X5 view, the wrapped system
 * WebView and the H5Game object. It also provides helpers to set connectivity, to pump the main
 * looper while background work finishes, and to run a local HTTP server. launch must be called
 * before any instance field is used, after any service state has been set.
 */
package cn.g2.h5;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;

import cn.g2.h5.m.lhzs.R;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Test helper: launches MainActivity as the manifest starts it and reaches the system WebView that
 * the X5 WebView wraps under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LaunchedApp {

    static final String GAME_URL = "http://h5.game.example/game/play/?channel=lhzs";
    /**
     * The page that is loaded instead of the game when there is no network.
     */
    static final String RESET_URL = "file:///android_asset/html/reset.html";

    ActivityController<MainActivity> controller;
    MainActivity activity;
    com.tencent.smtt.sdk.WebView x5WebView;
    WebView webView;
    JavaScriptApi api;

    void launch() {
        // setup drives create, start and resume, so on return the WebView has loaded its first URL
        // and the JavaScript object is registered.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        x5WebView = activity.findViewById(R.id.game_container);
        webView = (WebView) x5WebView.getView();
        // Null if the activity registered no interface under that name.
        api = (JavaScriptApi) shadowOf(webView).getJavascriptInterface("H5Game");
    }

    String loadedUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    static void setNetwork(boolean isUp) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Up gives a connected Wi-Fi network, which getNetMode reports as WIFI; down leaves no
        // active network at all.
        shadowOf(manager).setActiveNetworkInfo(isUp ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Runs the main looper, for up to five seconds, until work posted from other threads is done. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Returns quietly after 100 rounds if the condition never holds, leaving the failure to
        // the caller's assertions. Idling after each sleep runs whatever the other thread posted
        // in the meantime.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts an HTTP server on this machine; stop it after the test. */
    static HttpServer serve(HttpHandler handler) throws IOException {
        // Port 0 lets the system choose a free port, which callers read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        server.start();
        return server;
    }

    static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        // The exact body length is declared before writing, and close ends the exchange so that
        // the client receives the whole response.
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
