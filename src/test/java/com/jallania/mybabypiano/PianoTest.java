/*
 * Tests Piano's touch handling and sounds, with ShadowAssetSoundPool giving each asset sound a
 * distinct key. touch builds multi-finger events at key centres, using the piano's private key
 * width. plays counts the playbacks of one asset by rebuilding the same offset-plus-length key the
 * shadow used. One test also checks AssetBitmaps sizes.
 */
package com.jallania.mybabypiano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import app.kiosk.AssetBitmaps;
import app.resources2.ViewIds;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAssetSoundPool.class)
public class PianoTest {
    private MainActivity activity;
    private Piano piano;

    @Before
    public void load() throws Exception {
        activity = Launch.loaded(status -> { }).get();
        piano = activity.findViewById(ViewIds.piano);
    }

    @Test
    public void keysPlayTheirSoundsAndVibrate() throws Exception {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertFalse(shadowOf(vibrator).isVibrating());

        // A finger on key 2 should play pcm/pe5.wav once and start the vibrator.
        touch(MotionEvent.ACTION_DOWN, 2);
        assertEquals(1, plays("e5"));
        assertTrue(shadowOf(vibrator).isVibrating());

        // A second finger, at pointer index 1, goes down on key 4. It plays g5 without replaying
        // the key already held.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 4);
        assertEquals(1, plays("g5"));

        // A move that leaves both fingers on their keys plays nothing new, so both counts stay at
        // 1.
        touch(MotionEvent.ACTION_MOVE, 2, 4);
        assertEquals(1, plays("e5"));
        assertEquals(1, plays("g5"));
    }

    @Test
    public void liftingOneFingerKeepsTheOthersHeld() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 2);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 4);
        // With no index in the action bits, the pointer at index 0 lifts. That is the finger on
        // key 2, so key 4 stays held.
        touch(MotionEvent.ACTION_POINTER_UP, 2, 4);

        // The remaining finger moving on key 4 does not replay it, but sliding onto key 2 plays e5
        // a second time.
        touch(MotionEvent.ACTION_MOVE, 4);
        assertEquals(1, plays("g5"));
        touch(MotionEvent.ACTION_MOVE, 2);
        assertEquals(2, plays("e5"));
    }

    @Test
    public void assetBitmapsSkipTheHeader() {
        AssetBitmaps.init(RuntimeEnvironment.getApplication());
        // The test expects c0 to load as 100 by 100, and a name with no asset to give a 15 by 15
        // bitmap.
        Bitmap picture = AssetBitmaps.loadBitmap("c0");
        assertEquals(100, picture.getWidth());
        assertEquals(100, picture.getHeight());
        Bitmap missing = AssetBitmaps.loadBitmap("none");
        assertEquals(15, missing.getWidth());
        assertEquals(15, missing.getHeight());
    }

    /** The key indexes, one a finger, each touched in the middle of its key. */
    private void touch(int action, int... keys) {
        int keyWidth = ReflectionHelpers.getField(piano, "keyWidth");
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[keys.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[keys.length];
        for (int i = 0; i < keys.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Each x is the key's centre; with a key width of 80, key 2 is touched at x = 200.
            coords[i].x = (keys[i] + 0.5f) * keyWidth;
            coords[i].y = piano.getHeight() / 2f;
        }
        // Builds a multi-pointer event: no meta or button state, precision 1, and zero device,
        // edge flags, source and flags.
        piano.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, keys.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private int plays(String note) throws Exception {
        SoundPool soundPool = ReflectionHelpers.getField(piano, "soundPool");
        ShadowAssetSoundPool shadow = Shadow.extract(soundPool);
        // openFd yields the same offset and length the piano's load saw, so place rebuilds the
        // path the shadow stored.
        return shadow.getPathPlaybacks(ShadowAssetSoundPool.place(activity.getAssets().openFd("pcm/p" + note + ".wav"))).size();
    }
}
