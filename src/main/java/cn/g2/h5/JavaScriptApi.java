/*
 * Exposes the methods JavaScript calls through the H5Game bridge: device and channel details, a
 * reload request, toasts, stored visitor and user accounts, ad statistics and image saving.
 * Account data is kept in two SecuritySharedPreference files, "Visitors" and "UserInfo". The save
 * methods write whenever called, while the two getters return "{}" unless isGamePage accepts the
 * current page. Reload goes through the handler rather than touching the activity directly.
 */
package cn.g2.h5;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import cn.g2.h5.utils.DeviceInfoModel;
import cn.g2.h5.utils.LogUtil;
import cn.g2.h5.utils.TouTiaoStatUtils;
import cn.g2.h5.utils.request.HttpImageDownload;
import cn.g2.h5.utils.request.SimpleCallBack;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * js接口
 */

public class JavaScriptApi {

    private final static String TAG = "JS";

    private Activity activity;
    private Handler handler;

    /**
     * The main frame's page, set by GameWebViewClient on the UI thread; the accounts are given to
     * pages on the entry_url's scheme and host only.
     */
    volatile String pageUrl;

    /**
     * The activity supplies context for device lookups, preferences and toasts; the handler
     * receives reload requests.
     */
    JavaScriptApi(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    // 获取设备信息
    @JavascriptInterface
    public String getDeviceInfo() {
        // Returns a flat JSON object with nine keys, built by string concatenation; a null from
        // DeviceInfoModel appears as the quoted text "null".
        String os = DeviceInfoModel.getInstance().getOS();
        String resolution = DeviceInfoModel.getInstance().getResolution(activity);
        String deviceNo = DeviceInfoModel.getInstance().getDeviceNo(activity);
        String macAddress = DeviceInfoModel.getInstance().getMacAddress();
        String serialNumber = DeviceInfoModel.getInstance().getSerialNumber();
        String netOperator = DeviceInfoModel.getInstance().getNetOperator(activity);
        String netMode = DeviceInfoModel.getInstance().getNetMode(activity);
        String imeis = DeviceInfoModel.getInstance().getDoubleSimImei(activity);
        String imsis = DeviceInfoModel.getInstance().getIMSIS(activity);

        String jsonStr = "{";
        jsonStr += "\"os\":\"" + os + "\",";
        jsonStr += "\"deviceNo\":\"" + deviceNo + "\",";
        jsonStr += "\"resolution\":\"" + resolution + "\",";
        jsonStr += "\"macAddress\":\"" + macAddress + "\",";
        jsonStr += "\"serialNumber\":\"" + serialNumber + "\",";
        jsonStr += "\"netMode\":\"" + netMode + "\",";
        jsonStr += "\"imeis\":\"" + imeis + "\",";
        jsonStr += "\"imsis\":\"" + imsis + "\",";
        jsonStr += "\"netOperator\":\"" + netOperator + "\"";
        jsonStr += "}";

        return jsonStr;
    }

    // 获取渠道信息
    @JavascriptInterface
    public String getChannelConfig() {


        // Copies every config entry as a JSON string property. If any put throws, the fallback
        // returns just channel and extends, read from the config.
        Map<String, String> map = ConfigLoader.getConfig(activity);
        Iterator<Map.Entry<String, String>> entryIterator = map.entrySet().iterator();
        JSONObject jsonObject = new JSONObject();
        try {
            while (entryIterator.hasNext()) {
                Map.Entry<String, String> entry = entryIterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                jsonObject.put(key, value);
            }
        } catch (JSONException e) {
            String jsonStr = "{";
            jsonStr += "\"channel\":\"" + ConfigLoader.getConfig(activity).get("channel") + "\",";
            jsonStr += "\"extends\":\"" + ConfigLoader.getConfig(activity).get("extends") + "\"";
            jsonStr += "}";
            return jsonStr;
        }
        return jsonObject.toString();
    }


    // 重新加载页面

    @JavascriptInterface
    public String refreshGame() {
        // Posted as MainActivity.RELOAD_GAME on the handler given to the constructor, so the
        // reload runs on that handler's looper rather than on the bridge's calling thread. The
        // call returns an empty string at once.
        Message msg = new Message();
        msg.what = MainActivity.RELOAD_GAME;
        handler.sendMessage(msg);
        return "";
    }

    // 弹出提示

    @JavascriptInterface
    public void toast(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    // 获取存在app的游客信息

    @JavascriptInterface
    public String getVisitorsAccount() {
        if (!isGamePage()) {
            return "{}";
        }
        SecuritySharedPreference securitySharedPreference = new SecuritySharedPreference(activity, "Visitors", Context.MODE_PRIVATE);
        String username = securitySharedPreference.getString("visitor_username", "");
        String password = securitySharedPreference.getString("visitor_password", "");
        String sign = securitySharedPreference.getString("visitor_sign", "");
        String registerStatus = securitySharedPreference.getString("visitor_is_register", "");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", username);
            jsonObject.put("password", password);
            jsonObject.put("sign", sign);
            jsonObject.put("status", registerStatus);
            // The JSON is built first, but an empty username still yields "{}", so callers see
            // either all four fields or none.
            if (TextUtils.isEmpty(username)) {
                LogUtil.e(TAG, "浏览器取游客信息:empty");
                return "{}";
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "浏览器取游客信息失败:" + username);
            e.printStackTrace();
            return "{}";
        }
        LogUtil.d(TAG, "浏览器取游客信息:" + username);
        return jsonObject.toString();
    }

    // 保存游客登录时返回的用户信息到app

    @JavascriptInterface
    public void saveVisitorsAccount(String username, String password, String sign, String registerStatus) {
        // Each call replaces all four visitor fields in one commit.
        SecuritySharedPreference securitySharedPreference = new SecuritySharedPreference(activity, "Visitors", Context.MODE_PRIVATE);
        SecuritySharedPreference.SecurityEditor edit = securitySharedPreference.edit();
        edit.putString("visitor_username", username);
        edit.putString("visitor_password", password);
        edit.putString("visitor_is_register", registerStatus);
        edit.putString("visitor_sign", sign);
        // commit writes synchronously, and its boolean result is only logged; a false result is
        // not reported back to JavaScript.
        boolean res=edit.commit();
        LogUtil.d(TAG, "浏览器存游客信息 username:" + username + " status:" + registerStatus+"save res:"+res);

    }

    // 保存注册用户信息内容app共存

    @JavascriptInterface
    public void saveUserAccount(String username, String password) {
        // Stored separately from the visitor data, under "UserInfo", and read back by
        // getUserAccount.
        SecuritySharedPreference securitySharedPreference = new SecuritySharedPreference(activity, "UserInfo", Context.MODE_PRIVATE);
        SecuritySharedPreference.SecurityEditor edit = securitySharedPreference.edit();
        edit.putString("username", username);
        edit.putString("password", password);
        boolean res=edit.commit();
        LogUtil.d(TAG, "浏览器存用户 status:" + res);
    }

    // 获取保存的用户信息和 app共存

    @JavascriptInterface
    public String getUserAccount() {
        if (!isGamePage()) {
            return "{}";
        }
        SecuritySharedPreference securitySharedPreference = new SecuritySharedPreference(activity, "UserInfo", Context.MODE_PRIVATE);
        String username = securitySharedPreference.getString("username", "");
        String password = securitySharedPreference.getString("password", "");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", username);
            jsonObject.put("password", password);
            // As with visitors, an empty stored username gives "{}" rather than an object with
            // blank fields.
            if (TextUtils.isEmpty(username)) {
                LogUtil.e(TAG, "浏览器取用户信息:empty");
                return "{}";
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "浏览器取用户信息失败:" + username);
            e.printStackTrace();
            return "{}";
        }
        LogUtil.d(TAG, "浏览器取用户信息:" + username);
        return jsonObject.toString();
    }

    private boolean isGamePage() {
        Uri game = Uri.parse(String.valueOf(ConfigLoader.getConfig(activity).get("entry_url")));
        return pageUrl != null && pageUrl.startsWith(game.getScheme() + "://" + game.getAuthority() + "/");
    }

    // 头条注册统计

    @JavascriptInterface
    public void toutiaoRegister(String method, boolean isSuccess) {
        TouTiaoStatUtils.register(method, isSuccess);
    }

    // 头条充值统计

    @JavascriptInterface
    public void toutiaoPay(String productName, String productId, String payWay, boolean isSuccess, String amount) {
        // amount must be a plain integer string such as "30"; "30.00" or null makes
        // Integer.parseInt throw NumberFormatException.
        TouTiaoStatUtils.pay(productName, productId, payWay, isSuccess, Integer.parseInt(amount));
    }

    // 图片保存功能

    @JavascriptInterface
    public void saveImg(String path) {
        HttpImageDownload imageTool = new HttpImageDownload();
        // The download finishes asynchronously; this call returns before either callback toasts
        // the outcome.
        imageTool.download(path, new SimpleCallBack() {
            @Override
            public void onResponse(String body) {
                Toast.makeText(activity, body, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(activity, "保存图片失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 获取接口版本号

    @JavascriptInterface
    public String getVersion() {
        // Returned as a constant, independent of the app's build version.
        return "1.0.0";
    }

}
