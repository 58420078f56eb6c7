/*
 * Checks the JavaScript object that MainActivity registers as H5Game. It covers the channel config
 * as JSON, device facts read from shadowed telephony, connectivity and settings services, account
 * storage that answers only while a game page is open, and the toast and version calls. Service
 * state is set up before launch in each test.
 */
package cn.g2.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

public class JavaScriptApiTest extends LaunchedApp {

    /**
     * Starts with the game host's text but names a different host; account calls must treat it as
     * a non-game page.
     */
    private static final String OTHER_URL = "http://h5.game.example.other.example/";

    /** Tells GameWebViewClient, through the client that X5 gave the system WebView, that a page started. */
    private void openPage(String url) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, url, null);
    }

    @Test
    public void channelConfigGivesEveryEntry() throws JSONException {
        launch();
        JSONObject config = new JSONObject(api.getChannelConfig());
        // Every config entry must appear in the JSON, so the counts must match; entry_url and
        // game_id are spot-checked against the asset's values.
        assertEquals(ConfigLoader.getConfig().size(), config.length());
        assertEquals("http://h5.game.example/game/play/", config.getString("entry_url"));
        assertEquals("1001", config.getString("game_id"));
    }

    @Test
    public void deviceInfoGivesWhatThePhoneTells() throws JSONException {
        Context context = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        ShadowTelephonyManager shadowTelephony = shadowOf(telephony);
        // setDeviceId without a slot feeds deviceNo, while the IDs for slots 0 and 1 feed the
        // joined imeis field.
        shadowTelephony.setDeviceId("860000000000001");
        shadowTelephony.setDeviceId(0, "860000000000001");
        shadowTelephony.setDeviceId(1, "860000000000002");
        shadowTelephony.setSimOperatorName("China Mobile");
        shadowTelephony.setSubscriberId("460001234567890");
        // Subscription 1 maps to the same shadow and sits in SIM slot 0, so getIMSIS finds one
        // active slot and reads its subscriber ID. Slot 1 has none, so imsis is a single value
        // with no comma.
        shadowTelephony.setTelephonyManagerForSubscriptionId(1, telephony);
        shadowOf(context.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo());
        setNetwork(true);
        launch();

        JSONObject info = new JSONObject(api.getDeviceInfo());
        assertEquals("Android " + Build.VERSION.RELEASE, info.getString("os"));
        assertEquals("860000000000001", info.getString("deviceNo"));
        assertTrue(info.getString("resolution").matches("\\d+x\\d+"));
        assertEquals(Build.SERIAL, info.getString("serialNumber"));
        assertEquals("WIFI", info.getString("netMode"));
        // The two slot IDs are joined with a comma, in slot order.
        assertEquals("860000000000001,860000000000002", info.getString("imeis"));
        assertEquals("460001234567890", info.getString("imsis"));
        assertEquals("China Mobile", info.getString("netOperator"));
        // Only the MAC's presence is checked, because its value depends on the network interfaces
        // of the machine that runs the test.
        assertTrue(info.has("macAddress"));
    }

    @Test
    public void withheldPhoneStateGivesEmptyFieldsAndAndroidId() throws JSONException {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // Without phone-state permission the shadow throws on IMEI lookups, and read turns that
        // into empty strings. deviceNo then falls back to the ANDROID_ID set just above.
        shadowOf(context.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        setNetwork(false);
        launch();

        JSONObject info = new JSONObject(api.getDeviceInfo());
        assertEquals("a1b2c3d4", info.getString("deviceNo"));
        assertEquals("", info.getString("imeis"));
        // With no active network, netMode is empty instead of a type name.
        assertEquals("", info.getString("netMode"));
    }

    @Test
    public void visitorAccountIsKeptEncryptedForGamePagesOnly() throws JSONException {
        launch();
        openPage(GAME_URL);
        // With nothing saved yet, the call reads as an empty JSON object.
        assertEquals("{}", api.getVisitorsAccount());
        api.saveVisitorsAccount("guest42", "pw", "sig", "1");

        JSONObject account = new JSONObject(api.getVisitorsAccount());
        assertEquals("guest42", account.getString("username"));
        assertEquals("pw", account.getString("password"));
        assertEquals("sig", account.getString("sign"));
        assertEquals("1", account.getString("status"));
        // Reads the raw preferences file: neither the username nor the stored key name may appear
        // in plain text, which shows that keys and values are both encrypted.
        String file = activity.getSharedPreferences("Visitors", Context.MODE_PRIVATE).getAll().toString();
        assertFalse(file.contains("guest42"));
        assertFalse(file.contains("visitor_username"));
        openPage(OTHER_URL);
        // Once a non-game page starts, the same stored account is no longer given out.
        assertEquals("{}", api.getVisitorsAccount());
    }

    @Test
    public void userAccountIsKeptForGamePagesOnly() throws JSONException {
        launch();
        openPage(GAME_URL);
        assertEquals("{}", api.getUserAccount());
        api.saveUserAccount("player", "secret");

        JSONObject account = new JSONObject(api.getUserAccount());
        assertEquals("player", account.getString("username"));
        assertEquals("secret", account.getString("password"));
        openPage(OTHER_URL);
        assertEquals("{}", api.getUserAccount());
        // The reset asset page is not a game page either.
        openPage(RESET_URL);
        assertEquals("{}", api.getUserAccount());
    }

    @Test
    public void toastShowsTextAndVersionIsGiven() {
        launch();
        api.toast("你好");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        assertEquals("1.0.0", api.getVersion());
    }
}
