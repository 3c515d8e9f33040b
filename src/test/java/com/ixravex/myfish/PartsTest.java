/*
 * Checks three helpers under Robolectric. NoReachDialogView passes on its reload button's clicks,
 * and LogUtil substitutes for an empty tag, an empty message or an object tag. ViewUtil finds
 * views from an activity or a view.
 */
package com.ixravex.myfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.lb.utils.LogUtil;
import com.lb.utils.ViewUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void noReachDialogViewInflatesPanelAndHandsOnClicks() {
        NoReachDialogView view = new NoReachDialogView(context);
        view.initView(context);
        final View[] clicked = new View[1];
        view.setOnClickRefreshButtonListener(v -> clicked[0] = v);
        View button = view.findViewById(R.id.singleButton);
        button.performClick();
        // assertSame proves the listener receives the clicked button view itself.
        assertSame(button, clicked[0]);
    }

    @Test
    public void logUtilFallsBackForEmptyTagEmptyMessageAndObjectTag() {
        // Expected: an empty tag logs under LogUtil, and an empty message logs a fixed warning
        // under the given tag. A non-String tag logs under its class's simple name, here
        // StringBuilder.
        LogUtil.e("", "m");
        LogUtil.e("t", "");
        LogUtil.e(new StringBuilder(), "o");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LogUtil");
        assertEquals("m", logs.get(logs.size() - 1).msg);
        assertEquals("Your print msg is null or \"\",please check your msg first !",
                ShadowLog.getLogsForTag("t").get(0).msg);
        assertEquals("o", ShadowLog.getLogsForTag("StringBuilder").get(0).msg);
    }

    @Test
    public void viewUtilFindsInActivityAndViewAndRefusesNullView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View child = new View(activity);
        // The child borrows an app id only so that both lookups have a known id to search for.
        child.setId(R.id.singleButton);
        root.addView(child);
        activity.setContentView(root);
        assertSame(child, ViewUtil.findViewById(activity, R.id.singleButton));
        assertSame(child, ViewUtil.findViewById(root, R.id.singleButton));
        // The cast to View picks the View overload, which has to reject null with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> ViewUtil.findViewById((View) null, R.id.singleButton));
    }
}
