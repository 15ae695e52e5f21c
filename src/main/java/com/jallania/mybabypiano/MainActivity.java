/*
 * Hosts the piano screen and runs its start-up through callbacks. onCreate finds the views and
 * calls piano.attach, which starts the piano's background load. The piano reports progress through
 * onStatus and finishes with onComplete, which hides the loading layout and shows a
 * SoundLoaderView panel. When the panel answers through onResult, a PlaybackControllerImpl is
 * wired to the piano, and setupButtons swaps the panel for the song, dance and free toggles.
 * Callbacks that arrive from the piano's load thread post their view changes through
 * runOnUiThread.
 */
package com.jallania.mybabypiano;

import android.app.ActivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jallania.widget.ImageButton;
import com.jallania.widget.ImageToggleButten;

import app.kiosk.FullscreenActivity;
import app.kiosk.RewardAdManager;
import app.kiosk.SoundLoaderView;
import app.resources2.ColorIds;
import app.resources2.ViewIds;

/**
 * playbackController stays null until onResult, which is why the lifecycle methods check it before
 * use.
 */
public class MainActivity extends FullscreenActivity implements PlaybackController.PlaybackListener, Piano.VibeListener, Piano.LoadingListener, Piano.CompleteListener, SoundLoaderView.LoadCallback {
    protected LinearLayout loadingLayout;
    private RelativeLayout rootLayout;
    private Piano piano = null;

    private ToggleButton songToggle;

    private ToggleButton danceToggle;

    private ImageToggleButten freeToggle;

    private LinearLayout controlLayout;

    private PlaybackController playbackController = null;
    private SoundLoaderView actionPanel;

    private Animation songAnimation, danceAnimation, freeAnimation;
    private ImageButton backButton;
    private TextView statusText;

    /**
     * Starts the key intro, then adds the action panel, sized five button widths by one button
     * height.
     */
    private void addActionPanel() {
        piano.startIntro();

        // The panel is created and loaded only while none exists; setupButtons sets it back to
        // null after removing it.
        if (actionPanel == null) {
            actionPanel = new SoundLoaderView(this);
            actionPanel.load(this);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams buttonLay = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(ColorIds.buttonSize) * 5, getResources().getDimensionPixelSize(ColorIds.buttonSize));
                // addView throws if the panel already has a parent; such failures are logged
                // instead of crashing the activity.
                try {
                    rootLayout.addView(actionPanel, buttonLay);
                } catch (Exception e) {
                    RewardAdManager.logError(e);
                }

            }
        });
    }


    /**
     * result is not examined, so the controller is built and the buttons enabled either way.
     */
    @Override
    public void onResult(boolean result) {
        playbackController = new PlaybackControllerImpl(this);
        playbackController.setListener(this);
        playbackController.attachPiano(piano);

        setupButtons();
    }

    /**
     * Piano calls this at the end of its load thread, so the visibility change is posted to the UI
     * thread.
     */
    @Override
    public void onComplete() {
        Tracker.logEvent("state", "life", "onPianoComplete");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
            }
        });

        addActionPanel();
    }

    /**
     * Receives loading text from the piano's load thread and applies it on the UI thread.
     */
    @Override
    public void onStatus(final String status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusText.setText(status);
            }
        });
    }

    /**
     * Returns the toggles to free play, the same state onCreate sets.
     */
    @Override
    public void resetToggles() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                songToggle.setChecked(false);
                danceToggle.setChecked(false);
                freeToggle.setChecked(true);
            }
        });
    }

    /**
     * Normal back handling runs first; then, when SystemUtil reports a lock task mode other than
     * none, a message about leaving that mode is shown.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (SystemUtil.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE) {
            showLockTaskEscapeMessage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtil.init(this);

        backButton = findViewById(ViewIds.backButton);
        Tracker.initButton(backButton);
        controlLayout = findViewById(ViewIds.controlLayout);
        // Hidden until setupButtons shows it after the sound panel reports.
        controlLayout.setVisibility(View.INVISIBLE);

        rootLayout = findViewById(ViewIds.rootLayout);
        piano = findViewById(ViewIds.piano);
        piano.attach(this);

        songToggle = findViewById(ViewIds.songToggle);
        danceToggle = findViewById(ViewIds.danceToggle);
        freeToggle = findViewById(ViewIds.freeToggle);

        songToggle.setChecked(false);
        danceToggle.setChecked(false);
        freeToggle.setChecked(true);

        // Pivot at half the button size in pixels, so each ScaleAnimation grows a toggle from 80%
        // to full size around the centre of a buttonSize square; with a 96 px button the pivot is
        // (48, 48).
        float cxy = getResources().getDimensionPixelSize(ColorIds.buttonSize) / 2f;

        songAnimation = new ScaleAnimation(0.8f, 1, 0.8f, 1, cxy, cxy);
        songAnimation.setDuration(500);
        songAnimation.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.anticipate_overshoot_interpolator));

        danceAnimation = new ScaleAnimation(0.8f, 1, 0.8f, 1, cxy, cxy);
        danceAnimation.setDuration(500);
        danceAnimation.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.anticipate_overshoot_interpolator));

        freeAnimation = new ScaleAnimation(0.8f, 1, 0.8f, 1, cxy, cxy);
        freeAnimation.setDuration(500);
        freeAnimation.setInterpolator(AnimationUtils.loadInterpolator(getApplicationContext(), android.R.anim.anticipate_overshoot_interpolator));

        loadingLayout = findViewById(ViewIds.loadingLayout);
        statusText = findViewById(ViewIds.statusText);
        Tracker.logEvent("state", "life", "onCreate");
    }

    @Override
    protected void onDestroy() {
        piano.release();
        Tracker.logEvent("state", "life", "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The controller exists only after onResult, so pause and resume may come before it does.
        if (playbackController != null) {
            playbackController.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (playbackController != null) {
            playbackController.onResume();
        }
    }

    /**
     * Installs the click listeners on the UI thread. The log event is sent on the calling thread.
     */
    public void setupButtons() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    rootLayout.removeView(actionPanel);
                } catch (Exception e) {
                    RewardAdManager.logError(e);
                }

                actionPanel = null;
                controlLayout.setVisibility(View.VISIBLE);

                songToggle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click has already flipped the toggle, so it is forced back on and free
                        // is cleared; playSong runs only when playback is already running,
                        // otherwise just the toggle state changes.
                        songToggle.setChecked(true);
                        freeToggle.setChecked(false);

                        songToggle.startAnimation(songAnimation);
                        if (playbackController.isPlaying()) {
                            playbackController.playSong();
                        }
                        onVibe();
                    }
                });

                danceToggle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        danceToggle.setChecked(true);
                        freeToggle.setChecked(false);

                        danceToggle.startAnimation(danceAnimation);
                        if (playbackController.isPlaying()) {
                            playbackController.playDance();
                        }
                        onVibe();
                    }
                });

                freeToggle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Free mode clears both other toggles, leaving it the only one checked.
                        songToggle.setChecked(false);
                        danceToggle.setChecked(false);
                        freeToggle.setChecked(true);


                        freeToggle.startAnimation(freeAnimation);
                        if (playbackController.isPlaying()) {
                            playbackController.playFree();
                        }
                        onVibe();
                    }
                });
            }
        });

        Tracker.logEvent("state", "life", "audioTrackLoadComplete");
    }
}
