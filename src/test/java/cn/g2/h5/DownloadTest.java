/*
 * Runs image saving against a local HTTP server that serves fixed bytes at one path and 404
 * everywhere else. Saving from the page API or from the long-press menu must write exactly those
 * bytes to one file and toast its name. A missing image must toast a failure and write nothing,
 * and a page download must open its URL with ACTION_VIEW.
 */
package cn.g2.h5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView.HitTestResult;

import cn.g2.h5.m.lhzs.R;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class DownloadTest extends LaunchedApp {

    private static final byte[] IMAGE = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 7};

    private HttpServer server;
    private String imageUrl;

    @Before
    public void startServerAndLaunch() throws IOException {
        // The system picks the server's port, so imageUrl can only be built after the server is
        // up.
        server = serve(exchange -> {
            boolean isFound = exchange.getRequestURI().getPath().equals("/img/cat.png");
            answer(exchange, isFound ? 200 : 404, isFound ? IMAGE : "not found".getBytes(StandardCharsets.UTF_8));
        });
        imageUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/img/cat.png";
        launch();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private File[] savedFiles() {
        return activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
    }

    private void assertImageSavedAndToasted() throws Exception {
        // Saving finishes on a background thread and toasts through the main looper, so the test
        // polls until a toast exists before it looks at the folder.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        File[] files = savedFiles();
        assertEquals(1, files.length);
        assertArrayEquals(IMAGE, Files.readAllBytes(files[0].toPath()));
        // The toast must name the saved file, which ties the message to the file that was actually
        // written.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(files[0].getName()));
    }

    @Test
    public void saveImgFromPageSavesImage() throws Exception {
        api.saveImg(imageUrl);
        assertImageSavedAndToasted();
    }

    @Test
    public void longPressOnImageOffersSave() throws Exception {
        // Makes the WebView report an image under the finger, then fires the registered long-press
        // listener, which must return true to consume the event.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(HitTestResult.IMAGE_TYPE, imageUrl));
        assertTrue(shadowOf(webView).getOnLongClickListener().onLongClick(webView));
        // The listener opens a popup window, and clicking its save entry must lead to the same
        // saved file and toast.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_save_img).performClick();
        assertImageSavedAndToasted();
    }

    @Test
    public void missingImageIsToldAndSavesNothing() throws Exception {
        // Renaming the path to dog makes the server answer 404, which SimpleRequest turns into an
        // error.
        api.saveImg(imageUrl.replace("cat", "dog"));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("保存图片失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, savedFiles().length);
    }

    @Test
    public void downloadOpensUrlOutside() {
        String url = "http://h5.game.example/down/game.apk";
        // Calls the WebView's download listener directly with an APK URL; the activity must then
        // start a viewing intent for that URL.
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "agent", "", "application/vnd.android.package-archive", 1024);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(url), intent.getData());
    }
}
