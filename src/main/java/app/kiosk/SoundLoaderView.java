/*
 * Reads every asset under pcm to its end on a background thread and reports the outcome back on
 * the main thread. After each file the loader thread records the share done in a shared progress
 * field and asks for a redraw. onDraw then paints a dim backdrop and a bar as wide as that share.
 * load can be called from any thread, since its handler is always bound to the main looper.
 */
package app.kiosk;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.InputStream;

/**
 * Panel shown while the playback sounds, the assets under pcm/, load off the UI thread. It draws a
 * bar that fills with the share loaded.
 */
public class SoundLoaderView extends View {

    public interface LoadCallback {
        void onResult(boolean result);
    }

    private final Paint barPaint = new Paint();
    /**
     * Volatile because the loader thread writes it and onDraw reads it on the UI thread.
     */
    private volatile float progress = 0;

    public SoundLoaderView(Context context) {
        super(context);
        barPaint.setColor(0xFF4CAF50);
    }

    /**
     * The callback runs on the UI thread: true once every sound has loaded, false when one failed.
     */
    public void load(final LoadCallback callback) {
        // Binding to the main looper rather than the calling thread's looper is what puts the
        // callback on the UI thread.
        final Handler uiHandler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                boolean result = true;
                try {
                    AssetManager assets = getContext().getAssets();
                    String[] names = assets.list("pcm");
                    byte[] buffer = new byte[8192];
                    for (int i = 0; i < names.length; i++) {
                        InputStream in = assets.open("pcm/" + names[i]);
                        // The bytes are thrown away; reading each stream to its end is the whole
                        // work of this step.
                        while (in.read(buffer) > 0) {
                        }
                        in.close();
                        // With 4 assets, progress reads 0.25, 0.5, 0.75 and then 1. If pcm is
                        // empty the loop never runs, progress stays 0 and the result stays true.
                        progress = (i + 1f) / names.length;
                        postInvalidate();
                    }
                } catch (Exception e) {
                    // The first exception ends the loop, so the assets after it are not read and
                    // the callback gets false.
                    RewardAdManager.logError(e);
                    result = false;
                }
                // The anonymous Runnable can only capture an effectively final copy of the result.
                final boolean loaded = result;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(loaded);
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0x88000000);
        // The bar grows from the left edge. At progress 0.5 on a 400-pixel-wide view it is 200
        // pixels wide.
        canvas.drawRect(0, 0, getWidth() * progress, getHeight(), barPaint);
    }
}
