package com.jallania.mybabypiano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.resources2.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void loadingEndsWithTheControlsShown() throws Exception {
        List<String> statuses = new ArrayList<>();
        MainActivity activity = Launch.loaded(statuses::add).get();

        assertEquals("create background...", statuses.get(0));
        assertTrue(statuses.contains("create keyboard 1/13"));
        assertTrue(statuses.contains("create keyboard 13/13"));
        assertEquals("init wait...", statuses.get(statuses.size() - 1));
        assertEquals(View.GONE, activity.findViewById(ViewIds.loadingLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.controlLayout).getVisibility());
    }
}
