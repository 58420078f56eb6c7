/*
 * Wires up the X5 WebView for the game. The constructor works out the start URL from the channel
 * config, then applies settings, installs the bridge and client and starts the first load, and
 * finally adds touch, long-press and download listeners. initLoadUrl must run before
 * initWebViewSetting, because that method ends by loading loadUrl. The last touch point is kept in
 * fields so the long-press handler can place the image popup.
 */
package cn.g2.h5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import cn.g2.h5.utils.DeviceInfoModel;
import cn.g2.h5.utils.Helper;
import cn.g2.h5.utils.LogUtil;

import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * 初始一些webview相关的配置
 *
 */

class GameWebViewHelper {
    private final String TAG = "GameWebViewHelper";
    private GameWebViewLongClickPopWindow popWindow;
    private WebView x5WebView;
    private Activity activity;
    private Handler handler;
    private String loadUrl;

    private int touchX = 0;
    private int touchY = 0;

    GameWebViewHelper(WebView x5WebView, Activity activity, Handler handler) {
        this.x5WebView = x5WebView;
        this.activity = activity;
        this.handler = handler;
        if (Helper.isApkInDebug(activity)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        initLoadUrl();
        initWebViewSetting();
        initWebViewEventListener();
    }

    private void initLoadUrl() {
        if (!TextUtils.isEmpty(ConfigLoader.getConfig(H5GameApplication.getContext()).get("entry_url"))) {
            loadUrl = ConfigLoader.getConfig(H5GameApplication.getContext()).get("entry_url");
            if (!TextUtils.isEmpty(ConfigLoader.getConfig(H5GameApplication.getContext()).get("extend"))) {
                if (loadUrl.contains("?")) {
                    loadUrl += "&" + ConfigLoader.getConfig(H5GameApplication.getContext()).get("extend");
                } else {
                    loadUrl += "?" + ConfigLoader.getConfig(H5GameApplication.getContext()).get("extend");
                }
            }
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebViewSetting() {
        // The client writes pageUrl into this same instance, which is what lets the bridge tell
        // which page is calling.
        JavaScriptApi javaScriptApi = new JavaScriptApi(activity, handler);
        x5WebView.setWebViewClient(new GameWebViewClient(activity, javaScriptApi));

        x5WebView.addJavascriptInterface(javaScriptApi, "H5Game");

        WebSettings webSetting = x5WebView.getSettings();

        webSetting.setAllowFileAccess(true);
        // The config and device fields travel as a suffix on the existing user agent, so every
        // request the WebView sends carries them.
        webSetting.setUserAgent(webSetting.getUserAgentString() + getUaStr());
        LogUtil.e(TAG, webSetting.getUserAgentString());

        webSetting.setSupportZoom(true); //支持缩放
        webSetting.setBuiltInZoomControls(true); //设置内置的缩放控件。
        webSetting.setUseWideViewPort(true); //将图片调整到适合webview的大小。
        webSetting.setLoadWithOverviewMode(true); //缩放至屏幕的大小。
        webSetting.setSupportMultipleWindows(false); //多窗口
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  //设置用于显示webview内容的布局排列方式

        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setAppCachePath(activity.getDir("appcache", Context.MODE_PRIVATE).getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setMediaPlaybackRequiresUserGesture(false);

        // Loading starts only after all settings above are in place, so the first page already
        // sees the extended user agent and the bridge.
        webviewLoadUrl();

        CookieSyncManager.createInstance(activity);
        CookieSyncManager.getInstance().sync();
    }

    private void initWebViewEventListener() {
        popWindow = new GameWebViewLongClickPopWindow(activity);
        x5WebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Records the latest touch point and returns false, so the WebView still handles
                // the touch normally.
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                return false;
            }
        });
        x5WebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult hitTestResult = x5WebView.getHitTestResult();
                // Only presses on images show the save popup, drawn 150 pixels above the finger.
                // Returning true consumes the long press; other hits return false and keep the
                // default behaviour.
                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                    popWindow.showAtLocation(v, Gravity.TOP | Gravity.START, touchX, touchY - 150);
                    String imgUrl = hitTestResult.getExtra();
                    popWindow.setImgUrl(imgUrl);
                    LogUtil.d(TAG, "图片长按");
                    return true;
                }
                return false;
            }
        });
        x5WebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Every download is handed to the system as a VIEW intent instead of being fetched
                // inside the app.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            }
        });

    }

    // 设置携带参数，通过ua携带参数传递
    private String getUaStr() {
        // Twelve fields follow a leading "|", joined by "&" with no names, so their order is their
        // meaning. A null config value shows up as the text "null".
        return "|" + ConfigLoader.getConfig(H5GameApplication.getContext()).get("game_id") + "&"
                + ConfigLoader.getConfig(H5GameApplication.getContext()).get("ad_id") + "&"
                + ConfigLoader.getConfig(H5GameApplication.getContext()).get("usite") + "&"
                + DeviceInfoModel.getInstance().getDeviceNo(activity) + "&"
                + DeviceInfoModel.getInstance().getMacAddress() + "&"
                + DeviceInfoModel.getInstance().getSerialNumber() + "&"
                + DeviceInfoModel.getInstance().getResolution(activity) + "&"
                + DeviceInfoModel.getInstance().getOS() + "&"
                + DeviceInfoModel.getInstance().getNetMode(activity, true) + "&"
                + DeviceInfoModel.getInstance().getNetOperator(activity, true) + "&"
                + DeviceInfoModel.getInstance().getPhoneModel() + "&"
                + DeviceInfoModel.getInstance().getTelNum(activity);

    }

    void webviewLoadUrl() {
        // When offline at load time, the bundled reset page is shown instead; GameWebViewClient
        // loads the same page when a load fails on network errors.
        if(!Helper.isNetworkAvailable(activity)){
            x5WebView.loadUrl("file:///android_asset/html/reset.html");
        }else{
            x5WebView.loadUrl(loadUrl);
        }
    }

    void onWebviewResume() {
        x5WebView.onResume();
    }

    void onWebviewPause() {
        x5WebView.onPause();
    }

    void onWebviewDestroy() {
        // After destroy the WebView must not be used again.
        x5WebView.destroy();
    }

}
