/*
 * Starts the main activity under Robolectric with mounted storage, prints the month heading, then
 * prints one line per visible day row. Each line holds the day label on one line, a today marker
 * and the note text. It then draws the window into an ARGB bitmap and writes it as a PNG. Native
 * graphics mode is what makes the drawing produce real pixels.
 */
package com.ZaldeNix;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** Starts the app in its host: mvn -B test -Dtest=Start. Prints the month and writes target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ZaldeNix app = Robolectric.buildActivity(ZaldeNix.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        System.out.println(app.mDateDisplay.getText());
        // Rows for days past the month's length are hidden through their parent's visibility, so
        // only existing days print.
        for (int i = 1; i <= 31; i++)
            if (((View) app.TextViewDagArray[i].getParent()).getVisibility() == View.VISIBLE)
                System.out.println(app.TextViewDagArray[i].getText().toString().replace("\n", " ")
                        + (app.TextViewDagArray[i].doThedraw ? " (today)" : "") + " | " + app.TextViewDagTextArray[i].getText());
        View root = app.getWindow().getDecorView();
        // `setup` has already laid out the window, so the decor view has a real size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
