/*
 * Resolves the launcher activity from the package manager's launch intent and drives it through
 * Robolectric's lifecycle. It then clicks Generate once and lets the main looper run the posted
 * work. Only after that does it read the title and password and draw the decor view into a bitmap
 * saved as a PNG. The order matters: the window must be laid out before its size is used, and the
 * looper must idle before the password is read.
 */
package com.gmail.viertelstein.passwordgenerator;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app under Robolectric, its host here: `mvn -q test -Dtest=AppRun` launches the
 * manifest's launcher activity, clicks Generate once, prints the title and the password shown
 * and writes the screen to target/app-run.png. Its name keeps it out of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives null when the manifest has no launcher activity, and the
        // next statement would then fail with a NullPointerException.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class is loaded by name from the intent's component, so the run follows whichever
        // activity the manifest marks as launcher.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        activity.findViewById(R.id.btn_generate).performClick();
        shadowOf(getMainLooper()).idle();
        System.out.println("Title: " + activity.getTitle());
        System.out.println("Password: " + ((TextView) activity.findViewById(R.id.tv_password)).getText());

        View root = activity.getWindow().getDecorView();
        // The decor view fills the window, so at the configured xhdpi density (two pixels per dp)
        // the 360 by 640 dp screen becomes a 720 by 1280 pixel bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/app-run.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/app-run.png");
    }
}
