/*
 * Tests the kiosk behaviour of MainActivity after a full load: the vibration setting is persisted,
 * the lock button pins the task, the slide-to-exit handle works, and back is handled while pinned.
 * The lock task state is read through SystemUtil. Toasts are counted through Robolectric's shadow.
 */
package com.jallania.mybabypiano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.resources2.StringIds;
import app.resources2.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class KioskTest {
    private MainActivity activity;

    @Before
    public void load() throws Exception {
        // Loads fully, ignoring statuses, so every control is visible before a test starts.
        activity = Launch.loaded(status -> { }).get();
    }

    @Test
    public void vibrationOffIsKeptAcrossRestarts() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        activity.findViewById(ViewIds.vibrationToggle).performClick();
        // A touch-down at (30, 30) lands on a key. With vibration switched off it must not
        // vibrate.
        activity.findViewById(ViewIds.piano).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 30, 0));
        assertFalse(shadowOf(vibrator).isVibrating());

        // A second, fresh activity reading the toggle as unchecked shows the setting outlives the
        // instance.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(((ToggleButton) again.findViewById(ViewIds.vibrationToggle)).isChecked());
    }

    @Test
    public void lockPinsAndPressedAgainShowsTheEscapeMessage() {
        // The first press pins the task without a toast.
        activity.findViewById(ViewIds.lockButton).performClick();
        assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, SystemUtil.getLockTaskModeState());
        assertNull(ShadowToast.getLatestToast());

        // A second press while pinned shows the escape message instead.
        activity.findViewById(ViewIds.lockButton).performClick();
        assertEquals(activity.getString(StringIds.lockEscapeMessage), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void slidingOntoTheMarkUnpinsAndCloses() {
        activity.findViewById(ViewIds.lockButton).performClick();
        View exit = activity.findViewById(ViewIds.slideExitButton);

        // A 20-pixel drag stays short of the mark. The release must snap the handle back and leave
        // the task pinned.
        drag(exit, 20);
        assertFalse(activity.isFinishing());
        assertEquals(0f, exit.getTranslationX(), 0f);
        assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, SystemUtil.getLockTaskModeState());

        View mark = activity.findViewById(ViewIds.iconView);
        // Dragging by the gap between the two left edges moves the handle onto the mark, which
        // should unpin the task and finish the activity.
        drag(exit, mark.getLeft() - exit.getLeft());
        assertTrue(activity.isFinishing());
        assertEquals(ActivityManager.LOCK_TASK_MODE_NONE, SystemUtil.getLockTaskModeState());
    }

    @Test
    public void backShowsTheEscapeMessageOnlyWhilePinned() {
        // While the task is unpinned, neither the back key nor the back button shows a toast or
        // finishes the activity.
        pressBack();
        activity.findViewById(ViewIds.backButton).performClick();
        assertNull(ShadowToast.getLatestToast());
        assertFalse(activity.isFinishing());

        activity.findViewById(ViewIds.lockButton).performClick();
        pressBack();
        // Once pinned, each back action adds exactly one toast, and the activity stays open.
        assertEquals(1, ShadowToast.shownToastCount());
        activity.findViewById(ViewIds.backButton).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
    }

    private void pressBack() {
        // A press and a release together make one complete back press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** A finger drags the view dx pixels to the right and lets go. */
    private static void drag(View view, float dx) {
        long now = SystemClock.uptimeMillis();
        // SlideExitButton reads raw coordinates, so only the difference dx between the down and
        // move events matters.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10 + dx, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10 + dx, 10, 0));
    }
}
