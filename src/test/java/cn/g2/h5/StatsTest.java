/*
 * Checks that the app's stats calls reach the TeaAgent stub, reading them back from the lines that
 * stub logs under the tag "TeaAgent". Tests either launch with the shipped config, possibly edited
 * through ConfigLoader first, or use serveStatConfig. That helper answers the stat config request
 * from a local HTTP server, which requests reach through proxy properties.
 */
package cn.g2.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.g2.h5.utils.TouTiaoStatUtils;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class StatsTest extends LaunchedApp {

    private final List<String> statPaths = new ArrayList<>();
    private HttpServer statServer;

    @Before
    public void resetStats() {
        // Static state outlives a test in Robolectric's sandbox; each app process starts with it off.
        ReflectionHelpers.setStaticField(TouTiaoStatUtils.class, "isInit", false);
    }

    /**
     * Clearing the proxy properties keeps later tests in this JVM from sending HTTP to a stopped
     * server; statServer is set only by serveStatConfig.
     */
    @After
    public void stopStatServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (statServer != null) {
            statServer.stop(0);
        }
    }

    /**
     * Joins every message logged under the stub's tag, one per line; an empty result means the
     * stub was never called.
     */
    private static String sdkLog() {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TeaAgent")) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }

    /** Points the stat server's host at a server on this machine that gives this answer. */
    private void serveStatConfig(final String answer) throws IOException, InterruptedException {
        statServer = serve(exchange -> {
            statPaths.add(exchange.getRequestURI().getPath());
            answer(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
        });
        // With these properties, plain-http requests go to the local server. getPath drops the
        // host that a proxied request carries in its URI, so the check below sees only the path.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(statServer.getAddress().getPort()));
        ConfigLoader.getConfig().remove("tt_aid");
        launch();
        // After the first request, the sleep gives the app time to read the answer, and idling
        // runs whatever it posted to the main thread.
        waitFor(() -> !statPaths.isEmpty());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("/websiteAjax/op/getToutiaoConfig/gid/1001/", statPaths.get(0));
    }

    @Test
    public void shippedConfigSendsEventsToSdk() {
        launch();
        api.toutiaoRegister("phone", true);
        // The price "6" must show up as amount=6, and the expected log also holds num=1 and
        // currency=null, which this call does not pass.
        api.toutiaoPay("gems", "g60", "wxpay", true, "6");
        controller.pause();
        String log = sdkLog();
        assertTrue(log, log.contains("init appName=lhzs channel=2001 aid=123456"));
        assertTrue(log, log.contains("onResume"));
        assertTrue(log, log.contains("register method=phone success=true"));
        assertTrue(log, log.contains("name=gems id=g60 num=1 channel=wxpay currency=null success=true amount=6"));
        assertTrue(log, log.contains("onPause"));
    }

    @Test
    public void disabledStatsReachNothing() {
        // Set before launch; an empty log means not even init or the lifecycle calls reached the
        // stub.
        ConfigLoader.getConfig().put("toutiao_stat_enable", "0");
        launch();
        api.toutiaoRegister("phone", true);
        controller.pause();
        assertEquals("", sdkLog());
    }

    @Test
    public void missingAidIsFetchedFromStatServer() throws Exception {
        // The aid arrives as the JSON string "778899" and must come out as aid=778899, while
        // channel 2001 still comes from the shipped config.
        serveStatConfig("{\"status\":1,\"data\":{\"app_name\":\"lhzs_srv\",\"aid\":\"778899\"}}");
        waitFor(() -> !sdkLog().isEmpty());
        assertTrue(sdkLog().contains("init appName=lhzs_srv channel=2001 aid=778899"));
    }

    @Test
    public void statServerRefusalLeavesSdkOff() throws Exception {
        // With status 0, the register call afterwards must log nothing, not even an init line.
        serveStatConfig("{\"status\":0,\"msg\":\"no config\"}");
        api.toutiaoRegister("phone", true);
        assertEquals("", sdkLog());
    }
}
