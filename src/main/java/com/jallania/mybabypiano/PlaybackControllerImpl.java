/*
 * Plays a tune by posting one shared Runnable to a main-looper handler. Each run plays one note,
 * then schedules itself again after that note's beats. Starting, freeing and pausing all cancel
 * that pending Runnable, which is how playback stops. The tune and position fields are the only
 * playback state, so pausing keeps the place in the tune. attachPiano and setListener must be
 * called before a tune reaches its first note or the end of the song.
 */
package com.jallania.mybabypiano;

import android.content.Context;
import android.os.Handler;

/**
 * Plays on the UI thread, note after note: each note is the key's sound and its light and bounce.
 */
public class PlaybackControllerImpl implements PlaybackController {
    /**
     * Key index and length in beats of each note, on the 8 lowest keys only, which every layout has.
     */
    private static final int[][] SONG = {{0, 1}, {0, 1}, {4, 1}, {4, 1}, {5, 1}, {5, 1}, {4, 2},
            {3, 1}, {3, 1}, {2, 1}, {2, 1}, {1, 1}, {1, 1}, {0, 2}};
    private static final int[][] DANCE = {{0, 1}, {4, 1}, {7, 1}, {4, 1}, {2, 1}, {4, 1}, {7, 2}};
    /**
     * One beat is 300 ms, so a 2-beat note waits 600 ms before the next. SONG lasts 16 beats, 4800
     * ms.
     */
    private static final long BEAT_MS = 300;

    private final Handler handler;
    /**
     * One Runnable instance is used throughout, so removeCallbacks always cancels exactly the
     * pending step.
     */
    private final Runnable nextNote = new Runnable() {
        @Override
        public void run() {
            playNext();
        }
    };
    private PlaybackListener listener;
    private Piano piano;
    private boolean playing = false;
    // The tune that plays, or null in free mode, and the index of its next note.
    private int[][] tune = null;
    private int position = 0;

    public PlaybackControllerImpl(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    @Override
    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    @Override
    public void attachPiano(Piano piano) {
        this.piano = piano;
        // Attaching marks the controller as playing even though no tune has started yet.
        playing = true;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void playSong() {
        start(SONG);
    }

    @Override
    public void playDance() {
        start(DANCE);
    }

    @Override
    public void playFree() {
        // Free mode cancels the pending note and drops the tune. resetToggles is not called here;
        // it is called only when the song ends by itself.
        handler.removeCallbacks(nextNote);
        tune = null;
    }

    @Override
    public void onPause() {
        playing = false;
        // The tune and position are kept, so onResume carries on from the next note.
        handler.removeCallbacks(nextNote);
    }

    @Override
    public void onResume() {
        playing = true;
        if (tune != null) {
            // The next note is posted at once, so the rest of the wait that pause cut short is
            // skipped.
            handler.post(nextNote);
        }
    }

    private void start(int[][] notes) {
        // Cancelling first means a switch between tunes never leaves two chains of steps running
        // at once.
        handler.removeCallbacks(nextNote);
        tune = notes;
        position = 0;
        handler.post(nextNote);
    }

    private void playNext() {
        // SONG has 14 notes. When position reaches 14, the branch below decides between looping
        // and ending.
        if (position == tune.length) {
            // The dance repeats; the song ends in free mode.
            if (tune == DANCE) {
                position = 0;
            } else {
                // Clearing the tune sends the song into free mode. The listener must be set by
                // this point, since it is called without a null check.
                tune = null;
                listener.resetToggles();
                return;
            }
        }
        int[] note = tune[position++];
        piano.playSound(note[0]);
        piano.onNoteStart(note[0]);
        // The delay is taken from the note just played, so a long note holds back the following
        // one.
        handler.postDelayed(nextNote, note[1] * BEAT_MS);
    }
}
