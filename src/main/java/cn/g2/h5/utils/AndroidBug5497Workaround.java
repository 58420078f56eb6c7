package cn.g2.h5.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * adjustResize is ignored for a window whose content extends under translucent system bars, so the
 * soft keyboard would cover the page: this shrinks the content's first child to the visible frame
 * while the keyboard shows, and gives it the full height back when it hides.
 */
public class AndroidBug5497Workaround {

    private View childOfContent;
    private int usableHeightPrevious;

    /**
     * Call this after setContentView, since the content's first child must already exist. The
     * layout listener keeps the instance alive.
     */
    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        childOfContent = content.getChildAt(0);
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect frame = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(frame);
        int usableHeightNow = frame.height();
        // Global layout fires often. Acting only on a changed visible height keeps requestLayout
        // from looping.
        if (usableHeightNow != usableHeightPrevious) {
            int fullHeight = childOfContent.getRootView().getHeight();
            ViewGroup.LayoutParams params = childOfContent.getLayoutParams();
            // More than a quarter of the root hidden counts as a keyboard. With root 2000: visible
            // 1000 sets the height to 1000. Visible 1800 is 200 short, under 500, so the height
            // returns to 2000.
            params.height = fullHeight - usableHeightNow > fullHeight / 4 ? usableHeightNow : fullHeight;
            childOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
