/*
 * Routes WebView navigation and errors for the game shell. shouldOverrideUrlLoading sends some
 * URLs to outside apps. onPageStarted records each started page in the JavaScriptApi shared with
 * the H5Game bridge, so its account getters can check the page. Network failures swap in the
 * bundled reset page.
 */
package cn.g2.h5;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import cn.g2.h5.utils.LogUtil;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class GameWebViewClient extends WebViewClient {
    private static final String TAG = "GameWebViewClient";

    private Context context;
    private JavaScriptApi javaScriptApi;
    private boolean isFirstLoad = true;
    private ProgressDialog loadingDialog;

    GameWebViewClient(Context context, JavaScriptApi javaScriptApi) {
        this.context = context;
        this.javaScriptApi = javaScriptApi;

        loadingDialog = new ProgressDialog(context);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setMessage("加载中，请稍等...");
        loadingDialog.setCancelable(false);
    }

    /**
     * Returning true stops the WebView from loading the URL itself. URLs under the index/ prefix
     * open in an outside app through ACTION_VIEW. The miniLogin/code/ prefix only flushes cookies
     * and returns false, so the WebView still loads it.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtil.e(TAG, "页面跳转：" + url);
        boolean isHandled = false;
        if (url.startsWith("https") || url.startsWith("http")) {
            if (url.startsWith("http://h5.game.example/index/")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
                isHandled = true;
            } else if (url.startsWith("http://h5.game.example/miniLogin/code/")) {
                CookieSyncManager.createInstance(context);
                CookieSyncManager.getInstance().sync();
                LogUtil.d(TAG, "进入登陆，重新同步cookie");
            }
        } else {
            // Any non-http scheme goes to the system. If no app accepts it, the exception is
            // logged and true is still returned, so the WebView never tries to render it.
            try {
                LogUtil.e(TAG, "schema load:" + url);
                view.getContext().startActivity(new Intent()
                        .setAction(Intent.ACTION_VIEW)
                        .setData(Uri.parse(url)));
            } catch (Exception e) {
                LogUtil.e(TAG, "schema error:" + e.getMessage());
            }
            isHandled = true;
        }
        return isHandled;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (!isFirstLoad) {
        }
        javaScriptApi.pageUrl = url;
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        // Only lookup, connect and timeout failures count as offline; other errors keep the
        // default error handling.
        if(errorCode == ERROR_HOST_LOOKUP || errorCode==ERROR_CONNECT || errorCode==ERROR_TIMEOUT){
            Toast.makeText(context,"网络不可用", Toast.LENGTH_LONG).show();
            webView.loadUrl("file:///android_asset/html/reset.html");
        }
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // Cancelling ends the load of any page whose certificate check fails, with no prompt to
        // the user.
        sslErrorHandler.cancel();
    }

}
