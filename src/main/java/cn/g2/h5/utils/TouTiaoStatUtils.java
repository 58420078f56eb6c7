/*
 * Starts the TeaAgent analytics SDK when local config sets toutiao_stat_enable to "1", then
 * forwards registration, purchase and resume/pause events to it. init uses local tt_appName, ad_id
 * and tt_aid when all three are present. Otherwise initFromServer fetches the app name and aid on
 * a worker thread and finishes setup on the UI thread. The event methods share the static isInit
 * flag and do nothing until some initialisation has succeeded.
 */
package cn.g2.h5.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.g2.h5.ConfigLoader;
import cn.g2.h5.utils.request.SimpleCallBack;
import cn.g2.h5.utils.request.SimpleRequest;

import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.EventUtils;

import org.json.JSONObject;

public class TouTiaoStatUtils {

    private final static String TAG = "TouTiao";

    /**
     * Set only after TeaAgent.init returns without throwing. If setup goes to the server, resume
     * and pause calls made before the response arrives are skipped.
     */
    private static boolean isInit = false;

    /**
     * The Activity is needed so the response can be handed back with runOnUiThread.
     */
    private static void initFromServer(final Activity context) {
        // 根据配置判断是否开启
        if (ConfigLoader.getConfig().get("toutiao_stat_enable") != null) {
            // This check repeats init's test: a missing key or any value other than "1" stops
            // here.
            if (!ConfigLoader.getConfig().get("toutiao_stat_enable").equals("1")) {
                return;
            }
        } else {
            return;
        }
        // The network call runs on its own thread so the UI thread does not wait on it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SimpleRequest.doGet("http://h5.stat.example/websiteAjax/op/getToutiaoConfig/gid/" + ConfigLoader.getConfig().get("game_id") + "/", new SimpleCallBack() {
                            @Override
                            public void onResponse(final String body) {
                                // The SDK setup and the isInit update happen on the UI thread, not
                                // on the request thread.
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            LogUtil.d(TAG, "请求服务端配置:" + body);
                                            JSONObject jsonObject = new JSONObject(body);
                                            // Only status "1" leads to setup; any other status is
                                            // silently ignored.
                                            if (jsonObject.get("status").toString().equals("1")) {
                                                JSONObject data = jsonObject.getJSONObject("data");
                                                String appName = data.get("app_name").toString();
                                                // A missing key or a non-numeric aid throws here and
                                                // ends in the catch, so isInit stays false.
                                                int aid = Integer.parseInt(data.get("aid").toString());
                                                // The channel comes only from local config, "master"
                                                // when it has none.
                                                String adId = TextUtils.isEmpty(ConfigLoader.getConfig().get("ad_id")) ? "master" : ConfigLoader.getConfig().get("ad_id");
                                                initToutiao(context, appName, adId, aid);
                                            }
                                        } catch (Exception e) {
                                            LogUtil.e(TAG, "头条统计初始化失败:" + e.getMessage());
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onError(Exception e) {
                                // On a failed request only a log is written, and tracking stays
                                // off for the process.
                                LogUtil.e(TAG, "头条统计初始化异常：" + e.getMessage());
                            }
                        }
                );
            }
        }).start();
    }

    /**
     * Runs from MainActivity.onCreate. A missing flag or a flag other than "1" leaves everything
     * off.
     */
    public static void init(Activity context) {
        // 根据配置判断是否开启
        if ("1".equals(ConfigLoader.getConfig().get("toutiao_stat_enable"))) {
            // If any one of the three keys is empty, all values come from the server instead of
            // mixing local and remote ones.
            if (TextUtils.isEmpty(ConfigLoader.getConfig().get("tt_appName")) || TextUtils.isEmpty(ConfigLoader.getConfig().get("ad_id")) || TextUtils.isEmpty(ConfigLoader.getConfig().get("tt_aid"))) {
                LogUtil.e(TAG, "已开启今日头条统计，未找到配置，请求服务端初始化");
                initFromServer(context);
            } else {
                String appName = ConfigLoader.getConfig().get("tt_appName");
                String adId = TextUtils.isEmpty(ConfigLoader.getConfig().get("ad_id")) ? "master" : ConfigLoader.getConfig().get("ad_id");
                // tt_aid must parse as an int; parseInt is outside any try here.
                int aid = Integer.parseInt(ConfigLoader.getConfig().get("tt_aid"));
                initToutiao(context, appName, adId, aid);
            }
        }
    }

    private static void initToutiao(Activity context, String appName, String channel, int aid) {
        try {
            // The app name, channel and aid all go into the one config built here.
            TeaAgent.init(TeaConfigBuilder.create(context).setAppName(appName).setChannel(channel).setAid(aid).createTeaConfig());

            // 开启toutiao debug模式
            TeaAgent.setDebug(true);
            isInit = true;
            LogUtil.e(TAG, "头条初始化成功");
        } catch (Exception e) {
            LogUtil.e(TAG, "头条初始化失败");
        }
    }

    /**
     * Guards every public event method and logs each call that is skipped.
     */
    private static boolean initCheck() {
        if (!isInit) {
            LogUtil.d(TAG, "toutiao init false");
        }
        return isInit;
    }

    //玩家注册
    public static void register(String method, boolean isSuccess) {
        if (initCheck()) {
            LogUtil.d(TAG, "game register：" + method + " res:" + isSuccess);
            EventUtils.setRegister(method, isSuccess);
        }
    }

    /**
     * 玩家支付
     *
     * @param productName 商品名称
     * @param productId   商品ID
     * @param payWay      支付方式
     * @param isSuccess   支付结果
     * @param amount      支付金额
     */
    public static void pay(String productName, String productId, String payWay, boolean isSuccess, int amount) {
        if (initCheck()) {
            LogUtil.d(TAG, "game pay：" + productName + " res:" + isSuccess);
            // The purchase count is fixed at 1, and the two unused slots are passed as null.
            EventUtils.setPurchase(null, productName, productId, 1, payWay, null, isSuccess, amount);
        }
    }

    /**
     * 游戏恢复，在activity的onResume()中调用
     */
    public static void onResume(Context context) {
        // Called from MainActivity.onResume, and it pairs with onPause below.
        if (initCheck()) {
            LogUtil.d(TAG, "game resume");
            TeaAgent.onResume(context);
        }
    }

    /**
     * 游戏暂停，在activity的onPause()中调用
     */
    public static void onPause(Context context) {
        if (initCheck()) {
            LogUtil.d(TAG, "game pause");
            TeaAgent.onPause(context);
        }
    }
}
