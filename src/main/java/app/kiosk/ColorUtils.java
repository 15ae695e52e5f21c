/*
 * Darkens and re-alphas packed ARGB colour ints. Both methods are pure static functions and share
 * no state.
 */
package app.kiosk;

import android.graphics.Color;

/**
 * Colour helpers for the key tiles.
 */
public abstract class ColorUtils {

    /**
     * The colour darkened by fraction: red, green and blue are scaled by 1 - fraction, alpha is kept.
     */
    public static int shade(int color, float fraction) {
        float keep = 1 - fraction;
        // The casts truncate toward zero, so shade(0xFF808080, 0.25f) keeps 0.75 and gives each
        // channel (int)(128 * 0.75) = 96, that is 0xFF606060.
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * keep),
                (int) (Color.green(color) * keep), (int) (Color.blue(color) * keep));
    }

    /**
     * The same colour with the given alpha, 0 to 255.
     */
    public static int withAlpha(int color, int alpha) {
        // The mask clears the old alpha byte before the new one is shifted in, so
        // withAlpha(0xFF112233, 0x80) gives 0x80112233.
        return (color & 0x00FFFFFF) | (alpha << 24);
    }
}
