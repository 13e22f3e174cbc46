/*
 * Builds the launcher activity, walks its view tree to print what is shown, then draws the decor
 * view into a bitmap and writes it as a PNG. The native graphics mode makes drawing yield real
 * pixels, and the qualifiers fix the screen size that sets the bitmap's width and height.
 */
package com.obvevex.ox;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start under Robolectric (README: ./with-stubs mvn -B -q test -Dtest=StartApp): opens
 * the launcher activity, prints what the home screen shows and saves it as target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        System.out.println("Home screen of " + activity.getTitle() + ":");
        print(root);
        // The bitmap matches the laid-out decor view. PNG is lossless, so the quality value of 100
        // has no effect.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/home-screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home-screen.png");
    }

    private static void print(View view) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < spinner.getCount(); i++) {
                // Items are joined with ", " and nothing goes before the first, as in "a, b, c".
                items.append(i == 0 ? "" : ", ").append(spinner.getItemAtPosition(i));
            }
            System.out.println("  [spinner] " + spinner.getSelectedItem() + " (" + items + ")");
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text prints the hint instead, or "hint: null" when there is none. Buttons and
            // edit texts are TextViews, so they print here under their own class name.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "hint: " + text.getHint();
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + shown);
        } else if (view instanceof ViewGroup) {
            // Other groups are walked child by child, and a view that is none of these types
            // prints nothing.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
