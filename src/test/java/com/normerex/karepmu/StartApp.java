/*
 * Renders MainActivity's category tab once and saves the window as a PNG; the server probe has to
 * come first, since the tab fills from it.
 */
package com.normerex.karepmu;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.normerex.karepmu.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;

/**
 * The app's start under Robolectric (the Android host here), not a test: starts the wallpaper
 * server stand-in unless it runs, launches the launcher, waits for the first tab, prints what it
 * lists and writes target/screen.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        try {
            // Opening a stream throws IOException when nothing answers, and only then is the
            // server restarted, so a server already running is reused.
            new URL(AppConfig.URL_CATEGORY).openStream().close();
        } catch (java.io.IOException notRunning) {
            Server.restart();
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerViewCategory);
        Server.waitFor("the category tab", () -> list.getChildCount() > 0);
        // Fifty rounds of 100 ms on the main looper, each with a 20 ms real sleep, advance about 5
        // s of main-thread time, so background loads can post back before drawing.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        System.out.println(activity.getTitle() + ", tab Category:");
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(R.id.textViewCategory)).getText());
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; the native graphics mode above is what
        // gives it real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }
}
