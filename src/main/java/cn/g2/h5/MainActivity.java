/*
 * Hosts the game page in a full-screen X5 WebView, keeps it hidden behind a three-second splash,
 * and reloads the page when told to by a message. onCreate sets things up in order: the helper
 * loads the URL, the splash thread starts, the keyboard-resize workaround and network receiver are
 * attached, and then stats start. The shared handler brings work from other threads back to the
 * UI. The splash thread posts to it, and the helper and network receiver are given it too.
 * Lifecycle callbacks forward to the helper and to TouTiaoStatUtils.
 */
package cn.g2.h5;

import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import cn.g2.h5.m.lhzs.R;
import cn.g2.h5.utils.AndroidBug5497Workaround;
import cn.g2.h5.utils.LogUtil;
import cn.g2.h5.utils.TouTiaoStatUtils;

import com.tencent.smtt.sdk.WebView;

public class MainActivity extends AppCompatActivity {

    private final static String TAG = "MainActivity";
    /**
     * Message codes 1, 2 and 4 are distinct, so each message matches at most one branch of
     * handleMessage.
     */
    public static int SPLASH_SCREEN_COMPLETE = 1;
    public static int NETWORK_BREAK = 2;  // 网络连接中断
    public static int RELOAD_GAME = 4;

    /**
     * Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
     * toast.
     */
    private long lastBackPressTime;
    private WebView x5WebView;
    private boolean isSplashShow = false;

    /**
     * Built during field initialisation on the main thread, so the handler uses that thread's
     * looper. stopSplash and the reloads therefore run on the UI thread even when posted from the
     * splash thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == SPLASH_SCREEN_COMPLETE) {
                stopSplash();
                LogUtil.d(TAG, "闪屏结束");
            }

            if (msg.what == NETWORK_BREAK) {
                // A network change is handled exactly like RELOAD_GAME: the page is reloaded from
                // scratch.
                gameWebViewHelper.webviewLoadUrl();
                LogUtil.d(TAG, "网络断开");
            }

            if (msg.what == RELOAD_GAME) {
                gameWebViewHelper.webviewLoadUrl();
                LogUtil.d(TAG, "请求重新刷新页面");
            }

            // Returning false lets Handler fall through to its own handleMessage, which does
            // nothing for a plain Handler.
            return false;
        }
    });

    private NetworkConnectChangedReceiver mReceiver;
    private GameWebViewHelper gameWebViewHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ADJUST_RESIZE makes the window shrink for the keyboard, which AndroidBug5497Workaround
        // in onCreate relies on.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        setContentView(R.layout.activity_main);

        // Must run before startSplash, which hides x5WebView and would fail on a null field.
        initWebView();
        startSplash();
        AndroidBug5497Workaround.assistActivity(this);
        initNetworkListener();
        TouTiaoStatUtils.init(this);
    }

    private void initWebView() {
        x5WebView = findViewById(R.id.game_container);
        // The helper receives the handler, so it can post RELOAD_GAME back to this activity.
        gameWebViewHelper = new GameWebViewHelper(x5WebView, this, handler);
        gameWebViewHelper.webviewLoadUrl();
    }

    private void initNetworkListener() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver holds the same handler, which is how NETWORK_BREAK can reach handleMessage.
        mReceiver = new NetworkConnectChangedReceiver(handler);
        registerReceiver(mReceiver, filter);
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. A press at 10000 shows the toast, and a second at 11500
        // (gap 1500) finishes. A second at 12500 (gap 2500) shows the toast again and restarts the
        // window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void startSplash() {
        // The flag stops a second call from starting another timer thread while the page keeps
        // loading invisibly underneath.
        if (!isSplashShow) {
            isSplashShow = true;
            x5WebView.setVisibility(View.INVISIBLE);
            splashRun();
        }
    }

    private void splashRun() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits on a background thread so the UI thread is never blocked during the
                    // splash.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    LogUtil.d(TAG, "闪屏显示异常");
                } finally {
                    Message msg = new Message();
                    msg.what = SPLASH_SCREEN_COMPLETE;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    private void stopSplash() {
        if (isSplashShow) {
            isSplashShow = false;
            x5WebView.setVisibility(View.VISIBLE);
            // Replaces the window background that shows through while the WebView is invisible.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initNetworkListener and runs on each destroy.
        unregisterReceiver(mReceiver);
        gameWebViewHelper.onWebviewDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        gameWebViewHelper.onWebviewResume();
        TouTiaoStatUtils.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        gameWebViewHelper.onWebviewPause();
        TouTiaoStatUtils.onPause(this);
    }
}
