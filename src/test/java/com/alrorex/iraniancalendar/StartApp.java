/*
 * Runs CalendarActivity on a 360x640dp xhdpi screen with native graphics, so the decor view can
 * really be drawn into a bitmap. The texts go to standard output and the picture to a PNG file.
 */
package com.alrorex.iraniancalendar;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import com.alrorex.prayer.PrayerTimeSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.StandInServer;

/**
 * The host's part of the start command (see README): starts the stand-in server, launches
 * CalendarActivity as Android would, lets the posted start-up work run, prints the texts on the
 * screen and writes target/screenshot.png. With -Dsetup=1 the prayer-time setup is saved first, on
 * its own screen. Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer.start();
        // Only the property's presence is checked, not its value.
        if (System.getProperty("setup") != null) {
            PrayerTimeSettingActivity setup = Robolectric.buildActivity(PrayerTimeSettingActivity.class).setup().get();
            // Saves whatever the setup screen holds on launch, before the calendar starts.
            setup.findViewById(R.id.btnSavePrayerSettings).performClick();
        }
        CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        // Twenty rounds of idling and a 100 ms sleep, about two seconds, let the start-up posts
        // get their replies and update the views before they are printed and drawn.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        print(root);
        // Sized from the decor view as laid out by setup; ARGB_8888 keeps full color and alpha for
        // the PNG.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; the quality 100 has no effect for PNG,
        // which is lossless.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }

    /**
     * Walks the tree depth-first and prints the non-empty text of each TextView, buttons included,
     * in child order; a view that is not VISIBLE is skipped along with all its children.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
