/*
 * Stand-in for the reward-ad service, which this build does not include: it shows no ads. Only
 * logError does real work, writing the error to the Android log.
 */
package app.kiosk;

import android.app.Activity;
import android.util.Log;

public class RewardAdManager {

    public RewardAdManager(Activity activity) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void cancelRewardTimer() {
    }

    public static void logError(Exception e) {
        Log.e("RewardAdManager", String.valueOf(e), e);
    }
}
