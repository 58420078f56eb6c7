/*
 * Reads key=value pairs from the config.properties asset, as UTF-8, into one static map that the
 * whole app shares. initConfig replaces the map's contents and marks it loaded. getConfig(context)
 * loads only on its first call, while getConfig() returns the map as it stands, which stays empty
 * until some load has run.
 */
package cn.g2.h5;

import android.content.Context;

import cn.g2.h5.utils.LogUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Holds the channel config read from assets/config.properties (UTF-8, key=value).
 */
public class ConfigLoader {

    private static final String TAG = "ConfigLoader";
    private static final Map<String, String> config = new HashMap<>();
    private static boolean isLoaded = false;

    public static void initConfig(Context context) {
        Properties properties = new Properties();
        try (Reader reader = new InputStreamReader(context.getAssets().open("config.properties"), "UTF-8")) {
            properties.load(reader);
        } catch (IOException e) {
            LogUtil.e(TAG, "读取配置失败:" + e.getMessage());
        }
        // This runs even after a read error, so a missing or unreadable asset leaves the map empty
        // but still marked loaded, and getConfig(context) will not try again.
        config.clear();
        for (String key : properties.stringPropertyNames()) {
            config.put(key, properties.getProperty(key));
        }
        isLoaded = true;
    }

    public static Map<String, String> getConfig() {
        return config;
    }

    public static Map<String, String> getConfig(Context context) {
        if (!isLoaded) {
            initConfig(context);
        }
        return config;
    }
}
