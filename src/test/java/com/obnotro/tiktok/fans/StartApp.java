/*
 * Runs the app end to end for inspection, without asserting anything, on a 360x640 dp xhdpi screen
 * with native graphics. A loop advances real and looper time and swaps in each activity that the
 * current one starts. The final screen is then printed as an indented view tree and drawn into a
 * bitmap.
 */
package com.obnotro.tiktok.fans;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.obnotro.tiktok.fans.ui.splash.SplashActivity;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import server.FansServer;

/** Not a test (the name escapes Surefire's default includes): starts the app under Robolectric.
 *  Starts the replacement server, launches the manifest's launcher activity and follows the
 *  activities it starts, then prints the visible screen and writes target/start.png.
 *  mvn -q test -Dtest=StartApp */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        FansServer server = FansServer.start(0);
        try {
            Activity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Each of the six rounds waits half a second of real time for background requests,
            // then advances the looper by one second for posted delays. Only one started activity
            // is followed per round, and a screen that starts nothing stays current.
            for (int i = 0; i < 6; i++) {
                Thread.sleep(500);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                Intent next = shadowOf(a).getNextStartedActivity();
                if (next != null) {
                    // The started intent is handed to the new controller, so its extras reach the
                    // next screen.
                    a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class), next).setup().get();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("screen: " + a.getClass().getSimpleName());
            View root = a.getWindow().getDecorView();
            dump(root, "");
            // The bitmap takes the decor view's laid-out size, which follows from the configured
            // screen qualifiers.
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/start.png");
            System.out.println("server requests: " + server.requests());
        } finally {
            // The finally block stops the server even when a screen fails to start or the file
            // cannot be written.
            server.stop();
        }
    }

    private static void dump(View v, String indent) {
        // Invisible and gone views are skipped along with all their children, so the dump lists
        // only what is on screen.
        if (v.getVisibility() != View.VISIBLE) return;
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + text);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
}
