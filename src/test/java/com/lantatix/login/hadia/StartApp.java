/*
 * Starts MainActivity and lets its main looper run. If that start fired another activity, the test
 * launches that one with the same intent, so the picture shows where a user lands. The landed
 * window's decor view is drawn into a bitmap, saved as a PNG under target, and the screen's class
 * name is printed.
 */
package com.lantatix.login.hadia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** The README's start command: opens the app from its launcher and pictures the screen it lands on. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Activity screen = launch(MainActivity.class);
        ShadowLooper.idleMainLooper();
        // Only the first activity MainActivity started is followed; null means it stayed on
        // itself.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null) {
            screen = launch((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
        }
        waitFor("the screen to settle", () -> true);
        View root = screen.getWindow().getDecorView();
        // The decor view must already have a size, since createBitmap throws on a zero width or
        // height.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The app landed on " + screen.getClass().getSimpleName() + "; its picture: target/start-screen.png");
    }
}
