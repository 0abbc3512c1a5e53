/*
 * Runs the app from the command line as a test: the start.uri and start.extras system properties
 * choose the intent, AppLauncher launches it and follows it until the app rests, and the final
 * activity, the top page and the visible texts are printed while the window is drawn into a PNG
 * file.
 */
package com.baidu.baidumaps;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see README): launches the app as the launcher, or another app with a URI
 * and string extras, would; prints the page on top and the texts on screen, and writes a PNG of the window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        String uri = System.getProperty("start.uri", "");
        String extras = System.getProperty("start.extras", "");
        // With both properties empty, the app starts as from the launcher; otherwise a view intent
        // carries the URI, or no data when only extras are given.
        Intent intent = uri.isEmpty() && extras.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, uri.isEmpty() ? null : Uri.parse(uri));
        // Extras "a=1,b=x=y" give a="1" and b="x=y", since only the first '=' splits an entry;
        // entries with no '=' or a leading '=', including the single empty entry from an empty
        // property, are skipped.
        for (String extra : extras.split(",")) {
            int eq = extra.indexOf('=');
            if (eq > 0) {
                intent.putExtra(extra.substring(0, eq), extra.substring(eq + 1));
            }
        }
        Activity activity = AppLauncher.launch(intent);
        View window = activity.getWindow().getDecorView();
        System.out.println("activity: " + activity.getClass().getName());
        System.out.println("page on top: " + AppLauncher.topPage());
        System.out.println("texts on screen: " + AppLauncher.texts(window));
        // At least 1 by 1, because a bitmap cannot have a zero size, as with a window that was
        // never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getWidth()),
                Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The default path is relative to the working directory.
        String png = System.getProperty("start.png", "target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window picture: " + png);
    }
}
