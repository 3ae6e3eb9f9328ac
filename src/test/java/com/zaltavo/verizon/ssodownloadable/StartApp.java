/*
 * Prints and saves a picture of the first screen reached through the launcher. It starts the app
 * with SplashActivityTest.launch, walks the window's view tree printing the text of every
 * TextView, then lays the tree out at a fixed 480 by 800 pixels and draws it into a PNG. The
 * NATIVE graphics mode is what lets the Canvas draw real pixels under Robolectric.
 */
package com.zaltavo.verizon.ssodownloadable;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltavo.verizon.ssoclient.library.activities.SplashActivityTest;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command of the README: starts the app from its launcher intent under Robolectric,
 * prints the first screen's texts and saves it as target/first-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Depth-first like SplashActivityTest.buttons, but it matches TextView, so Buttons and
     * EditTexts are printed too, each with its class name.
     */
    private static void print(View view) {
        if (view instanceof TextView) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void start() throws Exception {
        Activity first = SplashActivityTest.launch();
        // The decor view is the whole window including its frame, not just the content view, so
        // both the printout and the picture cover everything shown.
        View root = first.getWindow().getDecorView();
        System.out.println("Started " + first.getClass().getName() + ":");
        print(root);
        // EXACTLY forces the tree to 480 by 800 whatever size it prefers. layout must then be
        // given the same bounds before draw.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The target directory must already exist, or FileOutputStream throws. The quality of 100
        // has no effect for PNG, which is lossless.
        try (FileOutputStream out = new FileOutputStream(new File("target/first-screen.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/first-screen.png");
    }
}
