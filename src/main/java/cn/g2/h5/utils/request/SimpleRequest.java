/*
 * doGet runs get on the caller's thread, decodes the bytes as UTF-8, and reports exactly one of
 * onResponse or onError. HttpImageDownload calls get directly to obtain the raw bytes.
 */
package cn.g2.h5.utils.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A plain HTTP GET on the caller's thread.
 */
public class SimpleRequest {

    public static void doGet(String url, SimpleCallBack callBack) {
        String body;
        try {
            body = new String(get(url), StandardCharsets.UTF_8);
        } catch (IOException e) {
            callBack.onError(e);
            return;
        }
        // onResponse is called outside the try, so an exception thrown by the callback itself is
        // not turned into an onError call.
        callBack.onResponse(body);
    }

    /**
     * Returns the body of a 2xx answer; any other status throws.
     */
    static byte[] get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Both limits are 10 seconds, and a timeout surfaces as an IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            // Any status outside 200–299, such as a 404, becomes an IOException that names the
            // code and the URL, and callers report it through onError.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } finally {
            // Disconnect runs on every path, including status and read failures.
            connection.disconnect();
        }
    }
}
