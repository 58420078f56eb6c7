/*
 * Gathers device, SIM and network facts as strings through one shared singleton. Each lookup that
 * can fail is wrapped in a Fact and run through read, which turns a null result or any exception
 * into an empty string. The encode overloads then URL-encode the result for callers that ask for
 * it.
 */
package cn.g2.h5.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.net.URLEncoder;

/**
 * Device and network facts for the page and the user agent. A value the phone withholds is "".
 */
public class DeviceInfoModel {

    private static final DeviceInfoModel instance = new DeviceInfoModel();

    public static DeviceInfoModel getInstance() {
        return instance;
    }

    private interface Fact {
        String get() throws Exception;
    }

    /**
     * Catches every Exception, so a SecurityException from a withheld phone-state permission and a
     * NullPointerException from an absent service or interface both come back as "".
     */
    private static String read(Fact fact) {
        try {
            String value = fact.get();
            return value == null ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }

    private static String encode(String value, boolean isEncode) {
        try {
            // UTF-8 URL encoding turns spaces into + and non-ASCII characters into %XX bytes, so
            // "China Mobile" becomes China+Mobile.
            return isEncode ? URLEncoder.encode(value, "UTF-8") : value;
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getOS() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public String getPhoneModel() {
        return Build.MODEL;
    }

    public String getSerialNumber() {
        return Build.SERIAL;
    }

    public String getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public String getMacAddress() {
        return read(new Fact() {
            @Override
            public String get() throws Exception {
                // If there is no wlan0 interface, getByName returns null and the
                // NullPointerException that follows is caught by read; a null hardware address
                // fails the same way.
                byte[] mac = NetworkInterface.getByName("wlan0").getHardwareAddress();
                StringBuilder builder = new StringBuilder();
                for (byte b : mac) {
                    // Each byte prints as two lowercase hex digits, with colons only between
                    // bytes, so the bytes 0x0a and 0xff give 0a:ff.
                    builder.append(builder.length() > 0 ? ":" : "").append(String.format("%02x", b));
                }
                return builder.toString();
            }
        });
    }

    public String getDeviceNo(final Context context) {
        String imei = read(new Fact() {
            @Override
            public String get() throws Exception {
                return telephony(context).getDeviceId();
            }
        });
        // Falls back to ANDROID_ID only when the IMEI lookup comes back empty, which includes a
        // permission failure that read swallowed.
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        return read(new Fact() {
            @Override
            public String get() throws Exception {
                return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        });
    }

    public String getTelNum(final Context context) {
        return read(new Fact() {
            @Override
            public String get() throws Exception {
                return telephony(context).getLine1Number();
            }
        });
    }

    public String getDoubleSimImei(final Context context) {
        return read(new Fact() {
            @Override
            public String get() throws Exception {
                // Asks slots 0 and 1, and a slot with a null or empty ID is left out, so a single
                // answering slot gives one value with no comma. An exception from either call
                // blanks the whole result.
                return joinNonEmpty(telephony(context).getDeviceId(0), telephony(context).getDeviceId(1));
            }
        });
    }

    public String getIMSIS(final Context context) {
        return read(new Fact() {
            @Override
            public String get() throws Exception {
                SubscriptionManager manager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                String[] imsis = new String[2];
                // The loop is fixed at two slots; a slot with no active subscription leaves its
                // entry null, and joinNonEmpty skips it.
                for (int slot = 0; slot < 2; slot++) {
                    SubscriptionInfo info = manager.getActiveSubscriptionInfoForSimSlotIndex(slot);
                    if (info != null) {
                        // Uses a TelephonyManager bound to that slot's subscription, so each
                        // slot's subscriber ID comes from its own SIM.
                        imsis[slot] = telephony(context).createForSubscriptionId(info.getSubscriptionId()).getSubscriberId();
                    }
                }
                return joinNonEmpty(imsis);
            }
        });
    }

    private static String joinNonEmpty(String... values) {
        StringBuilder builder = new StringBuilder();
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                // The separator goes only before the second and later kept values, so ("a", null,
                // "b") gives a,b.
                builder.append(builder.length() > 0 ? "," : "").append(value);
            }
        }
        return builder.toString();
    }

    public String getNetMode(final Context context) {
        return read(new Fact() {
            @Override
            public String get() throws Exception {
                NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                // No active network, or one that is not yet connected, reads as empty instead of a
                // type name.
                if (info == null || !info.isConnected()) {
                    return "";
                }
                // Wi-Fi gives the fixed string WIFI; any other type gives the subtype name the
                // platform reports, such as the radio technology for mobile data.
                return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : info.getSubtypeName();
            }
        });
    }

    public String getNetMode(Context context, boolean isEncode) {
        return encode(getNetMode(context), isEncode);
    }

    public String getNetOperator(final Context context) {
        return read(new Fact() {
            @Override
            public String get() throws Exception {
                return telephony(context).getSimOperatorName();
            }
        });
    }

    public String getNetOperator(Context context, boolean isEncode) {
        return encode(getNetOperator(context), isEncode);
    }
}
