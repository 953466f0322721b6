/*
 * Boots MainActivity under Robolectric with native graphics and polls its view tree until the text
 * Everyday Recipes appears or 15 seconds pass. It then prints the texts it collected and renders
 * the screen to target/start.png. The loop and texts share one StringBuilder, which is cleared and
 * refilled on each pass so only the latest snapshot remains. The image is written before the final
 * assertion, so a failing run still leaves a screenshot.
 */
package com.sytatro.VKGroupContent;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The start command (README): runs the app in its host, Robolectric, against the stand-in servers
 * (started by TestServers), lets the main screen load, prints what it shows and saves
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void mainScreen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        StringBuilder shown = new StringBuilder();
        // Each pass idles the main looper so posted UI work runs, then sleeps 100 ms; the loop
        // stops early once the title is found.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            ShadowLooper.idleMainLooper();
            shown.setLength(0);
            texts(root, shown);
            if (shown.indexOf("Everyday Recipes") >= 0) break;
        }
        System.out.println("Main screen shows:\n" + shown);
        // The decor view is measured and laid out at exactly 480 × 1600 px, the bitmap's size,
        // because drawing uses the size set by layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        Bitmap bitmap = Bitmap.createBitmap(480, 1600, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(shown.toString(), shown.indexOf("Everyday Recipes") >= 0);
    }

    /**
     * Depth-first walk that appends the text of each visible, non-empty TextView; a hidden view is
     * skipped along with its whole subtree.
     */
    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append("  ").append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
    }
}
