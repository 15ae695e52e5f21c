/*
 * Drives MainActivity through the same lifecycle steps as setup(). It watches the status text from
 * create onward and forwards each change. It then alternates short real sleeps with slices of
 * main-looper time until the control layout is visible. Background loading threads run in real
 * time, while posted UI work only runs when the paused looper is advanced.
 */
package com.jallania.mybabypiano;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.resources2.ViewIds;

/**
 * Starts MainActivity as the app starts and runs the main looper until loading has ended (the
 * controls show), handing on each status text as it shows.
 */
final class Launch {

    static ActivityController<MainActivity> loaded(final Consumer<String> statuses) throws InterruptedException {
        // The steps of setup(), with the status watched from the create on.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        TextView statusText = activity.findViewById(ViewIds.statusText);
        // The watcher is attached before start, so statuses set in later lifecycle steps or by the
        // loader are all seen.
        statusText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Every text change is forwarded, repeats included.
                statuses.accept(s.toString());
            }
        });
        // These are the remaining steps of setup(), in its order.
        controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        // This is a wall-clock limit of 60 s, apart from the looper's own clock.
        long deadline = System.currentTimeMillis() + 60000;
        while (activity.findViewById(ViewIds.controlLayout).getVisibility() != View.VISIBLE) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("loading did not end");
            Thread.sleep(5);
            // The real sleep lets the loader threads progress, and the looper step runs the UI
            // work they posted.
            run(10);
        }
        // A further 2 s of looper time lets work posted around the controls' appearance finish.
        run(2000);
        return controller;
    }

    /** Runs the main looper's work of the next ms milliseconds. */
    static void run(long ms) {
        // idleFor advances the paused main looper's clock and runs whatever falls due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
