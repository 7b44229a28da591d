/*
 * Boots the launcher under Robolectric against the test forum server, prints the visible text of
 * its view tree to standard output and renders the window into target/start.png. The single test
 * sets up MyActivity and idles the main looper for about five seconds so loads can finish, then
 * prints and draws. print walks the tree depth first, indenting each level by two spaces. Native
 * graphics mode is what makes draw produce real pixels, and 720 by 1280 pixels is the 360dp by
 * 640dp screen at xhdpi's 2x density.
 */
package com.evnelio.epc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnelio.epc.activity.MyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in Robolectric (its host here) against the stand-in forum server,
 * prints what the launcher shows and saves a screenshot to target/start.png.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends ForumTestSupport {

    @Test
    public void start() throws Exception {
        // Sends Android log output to standard output, so the app's logging appears in the run's
        // output.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class).setup();
        View root = controller.get().getWindow().getDecorView();
        // Fifty rounds of a 100 ms sleep plus a looper drain, about five seconds, let background
        // loads post their results before anything is read.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Forum server: " + base);
        print(root, "");
        // The decor view is measured and laid out at the full pixel size so that it has bounds
        // before draw paints it into the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; if target does not exist,
        // FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped together with its whole subtree, so the dump lists
        // only what can be seen.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Text views with empty text are left out, which keeps blank labels from adding empty
        // lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
