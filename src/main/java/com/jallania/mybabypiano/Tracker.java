/*
 * Logs usage events at info level under the tag Tracker. It also wires buttons that log a click
 * and then behave like the back key.
 */
package com.jallania.mybabypiano;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.jallania.widget.ImageButton;

/**
 * Writes usage events to the Android log; no analytics service is contacted.
 */
public abstract class Tracker {

    public static void logEvent(String category, String action, String label) {
        // The fields are joined by single spaces, so logEvent("ui", "click", "back") logs "ui
        // click back". A null field shows up as the text null.
        Log.i("Tracker", category + " " + action + " " + label);
    }

    /**
     * The button logs its click and then acts as the back key.
     */
    public static void initButton(ImageButton button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast on the next line requires the button's context to be an Activity; any
                // other context throws ClassCastException.
                logEvent("ui", "click", "back");
                ((Activity) v.getContext()).onBackPressed();
            }
        });
    }
}
