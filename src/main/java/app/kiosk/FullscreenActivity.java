/*
 * Keeps a kiosk screen fullscreen and awake and wires its shared controls. onCreate loads
 * preferences and the layout, builds the reward ad manager, hides the system bars again whenever
 * they reappear, hooks up the slide exit, lock and vibration controls, and restores the vibration
 * choice from the "vibe" preference. Pause, resume and destroy are forwarded to the ad manager, so
 * it must exist before any of those callbacks run. The lock button enters lock task mode, or shows
 * an escape hint if a lock task is already active.
 */
package app.kiosk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jallania.widget.ImageButton;
import com.jallania.widget.SlideExitButton;

import app.resources2.LayoutIds;
import app.resources2.StringIds;
import app.resources2.ViewIds;

/**
 * Base activity: immersive fullscreen, vibration toggle, preferences and lock task handling.
 */
public abstract class FullscreenActivity extends Activity {
	
	private ToggleButton vibrationToggle;
	private SlideExitButton exitButton;
	private ImageButton lockButton;
	private Vibrator vibrator;
	
    private SharedPreferences prefs;
    private boolean vibrationEnabled = false;
	protected RewardAdManager rewardAdManager;
    protected ActivityManager activityManager;
	// Immersive sticky fullscreen with hidden navigation
	final int uiFlags = View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    
    /**
     * If vibrator setup in onCreate failed, vibrationEnabled is never set to true, so this does
     * nothing; any error from vibrate is swallowed.
     */
    public void onVibe()  {
		if (vibrationEnabled) {
			try {
				vibrator.vibrate(50);
			} catch (Exception ignored) {
			}
		}
    }   
    
    public void exit() {
    	finish();
    }

    /**
     * On a read failure, such as a value of another type stored under the same key, this shows the
     * message and returns 0, not defaultVal.
     */
    public long getLongPref(String name, long defaultVal) {
        try {
			return prefs.getLong(name, defaultVal);
		} catch (Exception e) {
			Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
		}
        return 0L;
    }

    /**
     * On a read failure this returns false rather than defaultVal, so a bad "vibe" entry reads as
     * off even though onCreate asks for a default of true.
     */
    public boolean getBoolPref(String name, boolean defaultVal) {
        try {
			return prefs.getBoolean(name, defaultVal);
		} catch (Exception e) {
			Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
		}
        return false;
    }
    
    /**
     * commit writes synchronously and blocks the calling thread until the value is stored; any
     * error is shown as a toast instead of being thrown.
     */
    public void putLongPref(String name, long value) {
        try {
	        SharedPreferences.Editor editor = prefs.edit();
	        editor.putLong(name, value);
	        editor.commit();
		} catch (Exception e) {
			Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
		}
    }

    public void putBoolPref(String name, boolean value) {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(name, value);
            editor.commit();
        } catch (Exception e) {
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

	@Override
    public void onBackPressed(){
    	// Back button is disabled
    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before anything in this activity loads asset bitmaps, because AssetBitmaps
        // reads its asset manager from this call.
        AssetBitmaps.init(this);
        // prefs has to be assigned before getBoolPref is called further down; the get and put
        // helpers dereference it.
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        
        setContentView(LayoutIds.mainLayout);

        // Created before any lifecycle callback that uses it; onPause, onResume and onDestroy all
        // dereference rewardAdManager.
        rewardAdManager = new RewardAdManager(this);
        activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);    //Volume keys control the music stream

        //try to hide system status bar
        try {
			
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				
				getWindow().getDecorView().setSystemUiVisibility(uiFlags);
				final View decorView = getWindow().getDecorView();
				decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
					@Override
					public void onSystemUiVisibilityChange(int visibility) {
						// When the user swipes the bars into view, the fullscreen bit is cleared;
						// setting the flags again hides the bars.
						if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
							decorView.setSystemUiVisibility(uiFlags);
						}
					}
				});
		} catch (Exception e) {
			RewardAdManager.logError(e);
		}
        
        vibrationToggle=findViewById(ViewIds.vibrationToggle);
        exitButton = findViewById(ViewIds.slideExitButton);
        lockButton = findViewById(ViewIds.lockButton);

        RelativeLayout layout = findViewById(ViewIds.rootLayout);
        ImageView iconView = findViewById(ViewIds.iconView);
        exitButton.attach(this, layout, iconView);

        lockButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startLockTask();
            }
        });
        
        try {
			vibrator = (Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);
			// The test buzz also probes the vibrator: if this or anything later in the block
			// throws, the catch hides the toggle and sets its width to 0.
			vibrator.vibrate(50);
			// Defaults to true, so vibration is on until the user turns it off.
			vibrationEnabled = getBoolPref("vibe", true);
			vibrationToggle.setChecked(vibrationEnabled);
			
        	vibrationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
        			putBoolPref("vibe", isChecked);
        			vibrationEnabled = isChecked;
                	// Runs after the flag is updated, so the user feels a buzz only when switching
                	// vibration on.
                	onVibe();
        		}
        	});					
		} catch (Exception e) {
			vibrationToggle.setVisibility(View.INVISIBLE);
			vibrationToggle.getLayoutParams().width=0;
		}
    }
	
    @Override
    protected void onDestroy() {
        rewardAdManager.cancelRewardTimer();
        super.onDestroy();
    }

	@Override
	protected void onPause() {
		rewardAdManager.onPause();
		super.onPause();
	}

	@Override
    protected void onResume() {
        super.onResume();
        rewardAdManager.onResume();
    }

    /**
     * Restores the immersive flags when the window regains focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            try {
				getWindow().getDecorView().setSystemUiVisibility(uiFlags);
			} catch (Exception e) {
				RewardAdManager.logError(e);
			}
        }
    }

	@Override
	public void startLockTask(){
        // super.startLockTask is called only when no lock task is active; when the app is already
        // pinned or locked, the user gets the escape hint instead.
        if (activityManager.getLockTaskModeState() == ActivityManager.LOCK_TASK_MODE_NONE) {
            try {
                super.startLockTask();
            } catch (Exception e) {
                RewardAdManager.logError(e);
            }
        } else {
            showLockTaskEscapeMessage();
        }
    }

    /**
     * Tells how to leave the pinned app.
     */
    public void showLockTaskEscapeMessage() {
        Toast.makeText(this, StringIds.lockEscapeMessage, Toast.LENGTH_LONG).show();
    }

    // Failures from the platform call are ignored
    @Override
    public void stopLockTask() {
        try {
            super.stopLockTask();
        } catch (Exception e) {
        }
    }

}
