/*
 * The contract between the activity's mode toggles and the tune player. The activity gives it a
 * listener and a piano, then switches between song, dance and free modes. onPause and onResume
 * follow the activity's lifecycle. resetToggles tells the listener that a tune has ended by
 * itself.
 */
package com.jallania.mybabypiano;

/**
 * Plays tunes on the piano's keys: a song once, a dance rhythm over and over, or nothing in free
 * mode, where the keys only play by touch.
 */
public interface PlaybackController {

    interface PlaybackListener {
        void resetToggles();
    }

    interface NoteListener {
        void onNoteStart(int index);
    }

    void setListener(PlaybackListener listener);

    void attachPiano(Piano piano);

    boolean isPlaying();

    void playSong();

    void playDance();

    void playFree();

    void onPause();

    void onResume();
}
