package cn.g2.h5;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import cn.g2.h5.m.lhzs.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start, not a test: runs the app in Robolectric as Android would (the manifest's Application,
 * then MainActivity through create, start and resume), waits out the splash and prints what the
 * WebView shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    public static void main(String[] args) {
        // Exit code 0 only when the launch run passes, so a script can check the result.
        System.exit(new JUnitCore().run(AppLauncher.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Real time passes for the splash. Idle then runs whatever the main looper has queued,
        // including the step that reveals the WebView.
        Thread.sleep(3200);
        shadowOf(Looper.getMainLooper()).idle();
        com.tencent.smtt.sdk.WebView x5WebView = controller.get().findViewById(R.id.game_container);
        // Under Robolectric the X5 view wraps a system WebView, and that view's shadow records the
        // last loaded URL.
        WebView webView = (WebView) x5WebView.getView();
        System.out.println("loaded URL: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("user agent: " + webView.getSettings().getUserAgentString());
        System.out.println("WebView shows: " + (x5WebView.getVisibility() == View.VISIBLE));
        // Pause, stop and destroy run in the order Android uses to end an activity.
        controller.pause().stop().destroy();
        System.out.println("activity destroyed");
    }
}
