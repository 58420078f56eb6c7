/*
 * Checks MainActivity end to end under Robolectric: the first URL chosen from connectivity, the
 * splash delay before the WebView shows, the user agent and the JavaScript object, the double back
 * press that exits, lifecycle forwarding to the WebView with receiver cleanup, and keyboard
 * resizing.
 */
package cn.g2.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends LaunchedApp {

    @Test
    public void launchLoadsGameBehindSplashWithApiAndUserAgent() throws InterruptedException {
        launch();
        assertEquals(GAME_URL, loadedUrl());
        assertEquals(View.INVISIBLE, x5WebView.getVisibility());
        assertTrue(webView.getSettings().getUserAgentString().contains("|1001&2001&lhzs&"));
        assertTrue(api != null);

        // Waits past the splash delay on the real clock, then pumps the looper until the delayed
        // reveal runs.
        Thread.sleep(3000);
        waitFor(() -> x5WebView.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, x5WebView.getVisibility());
    }

    @Test
    public void launchOfflineLoadsResetPage() {
        setNetwork(false);
        launch();
        assertEquals(RESET_URL, loadedUrl());
    }

    @Test
    public void secondBackPressWithinTwoSecondsFinishes() {
        launch();
        // The first press only warns with a toast; a second press right after it must finish the
        // activity.
        activity.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lifecycleReachesWebViewAndReceiverIsUnregistered() {
        launch();
        assertTrue(shadowOf(webView).wasOnResumeCalled());
        // Exactly one receiver is registered while the activity runs, and destroy must remove it.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
        controller.pause();
        assertTrue(shadowOf(webView).wasOnPauseCalled());
        controller.stop().destroy();
        assertTrue(shadowOf(webView).wasDestroyCalled());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void keyboardShrinksContentToVisibleFrameAndBack() {
        launch();
        int fullHeight = x5WebView.getRootView().getHeight();
        // Robolectric takes the window's visible frame from the display: a smaller display stands
        // for a soft keyboard that covers the rest.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(fullHeight / 2);
        x5WebView.getViewTreeObserver().dispatchOnGlobalLayout();
        // Half the height is missing, which is more than a quarter, so the content shrinks to the
        // visible half: fullHeight - fullHeight/2 > fullHeight/4.
        assertEquals(fullHeight / 2, x5WebView.getLayoutParams().height);

        // A frame less than a quarter short is no keyboard: the content gets the full height back.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(fullHeight * 9 / 10);
        x5WebView.getViewTreeObserver().dispatchOnGlobalLayout();
        // With a full height of 1000, a visible 900 leaves 100 missing, which is under the
        // threshold of 250.
        assertEquals(fullHeight, x5WebView.getLayoutParams().height);
    }
}
