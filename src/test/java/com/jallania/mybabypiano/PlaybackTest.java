/*
 * Tests PlaybackControllerImpl through the activity's toggles, with the main looper advanced in
 * large time slices. The played keys are recovered from the shadow SoundPool's playback list by
 * matching sound ids back to key indexes. They are compared with the controller's private SONG and
 * DANCE arrays, read by reflection.
 */
package com.jallania.mybabypiano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.SoundPool;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import app.resources2.ViewIds;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAssetSoundPool.class)
public class PlaybackTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void load() throws Exception {
        controller = Launch.loaded(status -> { });
        activity = controller.get();
    }

    @Test
    public void songPlaysItsNotesInOrderThenBackToFree() {
        click(ViewIds.songToggle);
        // 20 s of looper time is far more than the song's 4800 ms, so it must have ended.
        Launch.run(20000);

        // The keys must match SONG exactly, with none repeated or skipped.
        assertEquals(keysOf("SONG"), playedKeys());
        // The song ending by itself should reset the toggles into free mode.
        assertFalse(toggle(ViewIds.songToggle).isChecked());
        assertTrue(toggle(ViewIds.freeToggle).isChecked());
    }

    @Test
    public void danceRepeatsItsPattern() {
        click(ViewIds.danceToggle);
        // DANCE lasts 8 beats, 2400 ms, so 20 s plays it about 8 times.
        Launch.run(20000);

        List<Integer> pattern = keysOf("DANCE");
        List<Integer> played = playedKeys();
        assertTrue(played.size() > 2 * pattern.size());
        for (int i = 0; i < played.size(); i++) {
            // The note at position i must be pattern note i modulo the pattern length.
            assertEquals(pattern.get(i % pattern.size()), played.get(i));
        }
    }

    @Test
    public void freeStopsTheTune() {
        click(ViewIds.songToggle);
        // 700 ms covers the notes posted at 0, 300 and 600 ms.
        Launch.run(700);
        click(ViewIds.freeToggle);
        // The count is taken right after switching to free mode; no later note may add to it.
        int played = playedKeys().size();
        Launch.run(20000);

        assertEquals(played, playedKeys().size());
    }

    @Test
    public void pauseHoldsTheTuneResumeGoesOnAndCloseReleases() {
        click(ViewIds.songToggle);
        Launch.run(700);
        controller.pause();
        // While paused, 20 s of looper time must play nothing.
        int played = playedKeys().size();
        Launch.run(20000);
        assertEquals(played, playedKeys().size());

        controller.resume();
        Launch.run(20000);
        // After resuming, the full list must equal SONG, so pausing neither lost nor repeated a
        // note.
        assertEquals(keysOf("SONG"), playedKeys());

        Piano piano = activity.findViewById(ViewIds.piano);
        // The array reference is kept so its bitmaps can be checked after the activity closes.
        Bitmap[] keyBackgrounds = ReflectionHelpers.getField(piano, "keyBackgrounds");
        // A full close must clear the sound pool field and recycle the key bitmaps.
        controller.pause().stop().destroy();
        assertNull(ReflectionHelpers.getField(piano, "soundPool"));
        assertTrue(keyBackgrounds[0].isRecycled());
    }

    private ToggleButton toggle(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        toggle(id).performClick();
    }

    private static List<Integer> keysOf(String tune) {
        List<Integer> keys = new ArrayList<>();
        // The arrays are read by name, so the test follows any change to the tunes.
        for (int[] note : ReflectionHelpers.<int[][]>getStaticField(PlaybackControllerImpl.class, tune)) {
            keys.add(note[0]);
        }
        return keys;
    }

    /** The keys whose sounds played, in order. */
    private List<Integer> playedKeys() {
        Piano piano = activity.findViewById(ViewIds.piano);
        SoundPool soundPool = ReflectionHelpers.getField(piano, "soundPool");
        int[] soundIds = ReflectionHelpers.getField(piano, "soundIds");
        // playedSounds is ShadowSoundPool's private record of play calls, in order.
        List<ShadowSoundPool.Playback> playbacks = ReflectionHelpers.getField(Shadow.extract(soundPool), "playedSounds");
        List<Integer> keys = new ArrayList<>();
        for (ShadowSoundPool.Playback playback : playbacks) {
            for (int key = 0; key < soundIds.length; key++) {
                // Each playback is mapped to the key whose sound id it used.
                if (soundIds[key] == playback.soundId) keys.add(key);
            }
        }
        return keys;
    }
}
