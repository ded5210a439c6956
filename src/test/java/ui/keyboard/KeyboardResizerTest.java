/*
 * Checks that KeyboardResizer sets the content view's layout height to the visible height while
 * the root view keeps its full height.
 */
package ui.keyboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class KeyboardResizerTest {
    @Test
    public void contentFollowsVisibleHeight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View child = new FrameLayout(activity);
        activity.setContentView(child);
        KeyboardResizer.create(activity).attach();
        int root = child.getRootView().getHeight();
        // the visible window frame Robolectric reports is the display's size
        for (int[] c : new int[][]{{root / 2, root / 2}, {root - 50, root}}) {
            shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(c[0]);
            child.requestLayout();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(root, child.getRootView().getHeight());
            assertEquals(c[1], child.getLayoutParams().height);
        }
    }
}
