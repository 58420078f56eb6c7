/*
 * Sets up process-wide state when the app starts: a static context for code that has no Context of
 * its own, logging, the X5 web engine, and the channel config that GameWebViewHelper and
 * JavaScriptApi read.
 */
package cn.g2.h5;

import android.app.Application;
import android.content.Context;

import cn.g2.h5.utils.LogUtil;

import com.tencent.smtt.sdk.QbSdk;

public class H5GameApplication extends Application {

    private static final String TAG = "APP";
    private static Context context;

    public static Context getContext() {
        return H5GameApplication.context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so getContext is usable by everything below; before onCreate it returns
        // null.
        context = this;
        LogUtil.init();

        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isX5Loaded) {
                //x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                LogUtil.d("H5GameApplication"," onViewInitFinished is "+isX5Loaded);
            }

            @Override
            public void onCoreInitFinished() {
                LogUtil.d("H5GameApplication", "onCoreInitFinished: TBS WEB");
            }
        };

        try {
            // A failure here is only logged, so startup goes on.
            QbSdk.initX5Environment(getApplicationContext(), cb);
        } catch (Exception e) {
            LogUtil.e("[H5-GAME]", "初始化异常");
            e.printStackTrace();
        }

        ConfigLoader.initConfig(getApplicationContext());
    }
}
