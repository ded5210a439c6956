/*
 * Keeps the activity's first content child as tall as the visible window area, so it shrinks while
 * the on-screen keyboard is open and grows back when it closes. attach must run before any layout
 * pass: it caches the child and its FrameLayout params and registers adjustLayout as a
 * global-layout listener. That listener acts only when the visible height has changed since its
 * last run.
 */
package ui.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

public class KeyboardResizer {

    public static KeyboardResizer instance;
    public View contentView;
    public Activity activity;
    public int lastVisibleHeight;
    public FrameLayout.LayoutParams contentParams;

    public KeyboardResizer(Activity activity) {
        this.activity = activity;
    }

    public static KeyboardResizer create(Activity activity) {
        instance = new KeyboardResizer(activity);
        return instance;
    }

    public void attach() {
        FrameLayout content = this.activity.findViewById(android.R.id.content);
        this.contentView = content.getChildAt(0);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this::adjustLayout);

        this.contentParams = (FrameLayout.LayoutParams)contentView.getLayoutParams();
    }

    public final void adjustLayout() {
        int visibleHeight = computeVisibleHeight();
        if (visibleHeight != lastVisibleHeight)
        {
            // Fit the content to the visible window area so the keyboard does not cover it
            int totalHeight = contentView.getRootView().getHeight();
            int heightDiff = totalHeight - visibleHeight;
            // With a root height of 2000 and a visible height of 1200, the difference is 800,
            // which exceeds 500, so the height becomes 1200. A visible height of 1900 gives a
            // difference of 100 and restores 2000.
            if(heightDiff > (totalHeight / 4)) {
                // Keyboard is probably visible
                contentParams.height = totalHeight - heightDiff;
            } else {
                // Keyboard is probably hidden
                contentParams.height = totalHeight;
            }

            contentView.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }

    public final int computeVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }
}
