/*
 * Acts as a launcher disguised as a test. It loads MainActivity with every status printed to
 * standard output, then draws the decor view into a bitmap and saves it as a PNG under target,
 * printing the file's absolute path.
 */
package com.jallania.mybabypiano;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on its host, Robolectric: launches MainActivity, prints each status as it
 * shows, and saves the screen once loading has ended. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity activity = Launch.loaded(status -> System.out.println("status: " + status)).get();
        View screen = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's size after the layout pass that loading has run.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is resolved against the working directory the test runs in.
        File file = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
