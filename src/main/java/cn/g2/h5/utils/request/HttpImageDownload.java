/*
 * Each download call starts its own thread, which fetches the bytes with SimpleRequest.get and
 * writes them to a new file. Success or any exception is then handed to post, which runs the
 * callback on the main looper so that UI code can use it directly.
 */
package cn.g2.h5.utils.request;

import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import cn.g2.h5.H5GameApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Fetches an image off the main thread into the app's Pictures folder and calls back on the main
 * thread.
 */
public class HttpImageDownload {

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public void download(final String url, final SimpleCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] image = SimpleRequest.get(url);
                    File dir = H5GameApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    String name = Uri.parse(url).getLastPathSegment();
                    // The millisecond prefix keeps repeated saves of one URL from overwriting each
                    // other, so …/img/cat.png is saved as <millis>_cat.png. A URL with no path
                    // segment is saved under the name image.
                    File file = new File(dir, System.currentTimeMillis() + "_" + (name == null ? "image" : name));
                    try (OutputStream out = new FileOutputStream(file)) {
                        out.write(image);
                    }
                    post(callBack, "图片已保存到 " + file.getPath(), null);
                } catch (Exception e) {
                    post(callBack, null, e);
                }
            }
        }).start();
    }

    private void post(final SimpleCallBack callBack, final String body, final Exception error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The error decides the branch: on success, body carries the saved-path message
                // and onError is not called.
                if (error == null) {
                    callBack.onResponse(body);
                } else {
                    callBack.onError(error);
                }
            }
        });
    }
}
