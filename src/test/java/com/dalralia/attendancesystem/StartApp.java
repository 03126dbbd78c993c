/*
 * Boots the app's launcher activity under Robolectric against a locally started AttendanceServer,
 * then reports what the screen shows. The server starts first and its two URLs go into system
 * properties. The activity is resolved and built next, and the server is stopped last.
 */
package com.dalralia.attendancesystem;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import attendanceserver.AttendanceServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a device would, against the API server's stand-in: the README's start
 * command. Prints the launcher screen's texts and saves it as target/launcher-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port. apiUrl() and storeUrl() read back the port
        // actually bound, so the printed URLs are always the real ones.
        AttendanceServer server = AttendanceServer.start(0, new File("stubs/seed.json"));
        // Both properties are set before the activity is built, so anything that reads them while
        // the activity is being created already sees this server.
        System.setProperty("attendance.api.url", server.apiUrl());
        System.setProperty("attendance.store.url", server.storeUrl());

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The activity is looked up the way a launcher does it, from the package's MAIN/LAUNCHER
        // intent. The test therefore follows whichever activity the manifest marks, rather than a
        // fixed class.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginBTN).getVisibility());
        printTexts(activity.getWindow().getDecorView());

        View screen = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view. With the 360x640 dp xxhdpi qualifiers at 3
        // px per dp, a full-screen decor view gives a 1080x1920 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/launcher-screen.png")) {
            // PNG is lossless, so Android ignores the quality argument of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/launcher-screen.png");
        server.stop();
    }

    /**
     * Walks the view tree depth-first. Each TextView, including Button and EditText subclasses,
     * prints its text, or its hint in brackets when the text is empty; a missing hint prints as
     * "[null]". Any other leaf view prints nothing.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
