/*
 * Popup offered when an image in the game WebView is long-pressed. GameWebViewHelper sets the
 * image URL before each showing, and tapping the save item downloads that URL through
 * HttpImageDownload and reports the result with a toast.
 */
package cn.g2.h5;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.g2.h5.m.lhzs.R;
import cn.g2.h5.utils.LogUtil;
import cn.g2.h5.utils.request.HttpImageDownload;
import cn.g2.h5.utils.request.SimpleCallBack;

public class GameWebViewLongClickPopWindow extends PopupWindow {
    private static final String TAG = "GameWebViewLongClickPopWindow";

    private Context context;
    private View container;
    private String imgUrl;

    GameWebViewLongClickPopWindow(Context context) {
        super(context);
        this.context = context;
        container = LayoutInflater.from(context).inflate(R.layout.webview_longclick, null);

        setContentView(container);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take focus from the WebView while it is shown.
        setFocusable(true);

        this.initListener();
    }


    private void initListener() {
        container.findViewById(R.id.tv_save_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.e(TAG, "item click GameWebViewLongClickPopWindow");
                HttpImageDownload imageTool = new HttpImageDownload();
                // Reads imgUrl at tap time, so it saves whichever image the latest long press
                // recorded.
                imageTool.download(getImgUrl(), new SimpleCallBack() {
                    @Override
                    public void onResponse(String body) {
                        // The downloader's response text is shown to the user as it is.
                        Toast.makeText(context, body, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Exception e) {
                        LogUtil.e(TAG, "保存图片失败:" + e.getMessage());
                        Toast.makeText(context, "保存图片失败", Toast.LENGTH_SHORT).show();
                    }
                });

                // The popup closes right away; the download and its toast finish later through the
                // callback.
                dismiss();
            }
        });
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

}
