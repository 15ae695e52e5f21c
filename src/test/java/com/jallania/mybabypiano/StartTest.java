/*
 * Tests startup. A full load must report statuses in the expected order and end with the controls
 * shown. Closing the activity while the loader thread is held at its sound step must leave no
 * sound pool behind. Two latches coordinate the test thread with the loader thread.
 */
package com.jallania.mybabypiano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import app.resources2.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void loadingEndsWithTheControlsShown() throws Exception {
        List<String> statuses = new ArrayList<>();
        MainActivity activity = Launch.loaded(statuses::add).get();

        // The first status must be the background step, and the last must be the wait step.
        assertEquals("create background...", statuses.get(0));
        // Both the first and last of the 13 keyboard steps must appear.
        assertTrue(statuses.contains("create keyboard 1/13"));
        assertTrue(statuses.contains("create keyboard 13/13"));
        assertEquals("init wait...", statuses.get(statuses.size() - 1));
        assertEquals(View.GONE, activity.findViewById(ViewIds.loadingLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.controlLayout).getVisibility());
    }

    @Test
    public void closingWhileTheSoundsLoadReleasesThem() throws Exception {
        // Only create runs, which is enough to start loading; the test never resumes the activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        Piano piano = controller.get().findViewById(ViewIds.piano);
        CountDownLatch atSounds = new CountDownLatch(1), closed = new CountDownLatch(1);
        Thread[] loader = new Thread[1];
        // Holds the loading thread at its sound step until the activity has closed.
        piano.setLoadingCallback(status -> {
            // Every other status passes through at once.
            if (!status.equals("create keyboard sound...")) return;
            loader[0] = Thread.currentThread();
            atSounds.countDown();
            try {
                closed.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        // Waits up to 60 s for the loader to reach the sound step.
        assertTrue(atSounds.await(60, TimeUnit.SECONDS));
        // The activity is destroyed while the loader is still blocked.
        controller.destroy();
        closed.countDown();
        // Releasing the latch lets the loader carry on, and join waits up to 60 s for it to end.
        loader[0].join(60000);

        // A null sound pool shows that sounds loaded after the close were released, not kept.
        assertNull(ReflectionHelpers.getField(piano, "soundPool"));
    }
}
