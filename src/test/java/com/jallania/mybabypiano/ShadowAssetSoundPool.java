/*
 * Plugged in through @Config in the piano tests. It routes asset loads through the path-based
 * load, so each sound gets its own key, and playback records can be traced back to the asset that
 * was loaded.
 */
package com.jallania.mybabypiano;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Robolectric 4.18.1 leaves SoundPool.load(AssetFileDescriptor, int) unshadowed, which gives 0 for
 * every sound: this hands it on to load(String) under the asset's place in the apk, so that a test
 * can tell which sound played.
 */
@Implements(SoundPool.class)
public class ShadowAssetSoundPool extends ShadowSoundPool {

    @Implementation
    protected int load(AssetFileDescriptor afd, int priority) {
        // Loading under the placement string lets the shadow record playbacks per path, which
        // tests query with the same string.
        return load(place(afd), priority);
    }

    static String place(AssetFileDescriptor afd) {
        // Offset and length together tell assets apart within one package file. For example,
        // offset 4096 and length 2000 give "4096+2000".
        return afd.getStartOffset() + "+" + afd.getLength();
    }
}
