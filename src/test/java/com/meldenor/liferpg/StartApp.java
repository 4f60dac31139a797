/*
 * Starts AppServer from the message file on port 443 and launches MainActivity through Launcher.
 * It then renders each tab's window into a PNG under target/screens/ and prints the requests the
 * server received. The server is stopped however the run ends.
 */
package com.meldenor.liferpg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import appserver.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

/**
 * The start command (see README): starts the app's server stand-in (stubs/server, on port 443) and
 * the app in its host, and writes a PNG of each of the four pages, chosen by tapping its tab, to
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

    /**
     * The index into this array is both the tab index passed to Launcher.tapTab and the PNG file
     * name, so the order must match the tabs: main is 0 and rewards is 3.
     */
    private static final String[] PAGES = {"main", "habits", "todo", "rewards"};

    @Test
    public void start() throws Exception {
        AppServer server = AppServer.start(Paths.get("stubs/server/messages.txt"), 443);
        try {
            Launcher.newProcess();
            screens(Launcher.start().get());
            System.out.println("app server asked: " + server.requests());
        } finally {
            // This sits in finally so the port is released even when launching or capturing
            // throws.
            server.stop();
        }
    }

    private static void screens(MainActivity activity) throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        // Tabs are visited from the last down to 0, so the activity is left on the main tab when
        // the loop ends.
        for (int i = PAGES.length - 1; i >= 0; i--) {
            Launcher.tapTab(activity, i);
            // The pager scrolls to the page while frames are drawn: let it finish first.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            View root = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out width and height, so the image matches
            // the window set by the config qualifiers.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The first pass is wiped to transparent and the view is drawn again, so the PNG holds
            // only the second pass.
            bitmap.eraseColor(0);
            root.draw(new Canvas(bitmap));
            File file = new File(dir, PAGES[i] + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("wrote " + file);
        }
    }
}
