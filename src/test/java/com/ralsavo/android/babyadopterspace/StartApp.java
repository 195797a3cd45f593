/*
 * Launches the app from the phone or TV launcher under Robolectric, prints each non-empty text
 * shown in Main's window, and saves a PNG screenshot of that window under target. Both entry
 * points reuse StartTest's startFrom, and tv switches to TV mode first.
 */
package com.ralsavo.android.babyadopterspace;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Not a test: starts the app from its launcher as a user would and prints what Main shows.
 * Run by the README's start commands, `mvn -q test -Dtest=StartApp#phone` (or #tv).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void phone() throws Exception {
        show(StartTest.startFrom(SplashScreen.class), "phone");
    }

    @Test
    public void tv() throws Exception {
        StartTest.tvMode();
        show(StartTest.startFrom(SplashScreenTV.class), "tv");
    }

    static void show(Main main, String name) throws Exception {
        // Idles the main looper so work posted during start-up is drawn too.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = main.getWindow().getDecorView();
        System.out.println("=== Main on a " + name + " ===");
        printTexts(screen);
        // Native graphics mode makes drawing onto this ARGB bitmap produce real pixels; the decor
        // view has a size because startFrom made Main visible.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        String file = "target/screen-" + name + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality value is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screenshot: " + file + " ===");
    }

    static void printTexts(View view) {
        // A hidden view is skipped with its whole subtree; texts print depth first in child order.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
