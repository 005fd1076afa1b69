// Starts the clock under Robolectric, its host here, doing only the host's part:
// mvn -q test -Dtest=ClockLauncher [-Dorientation=land]
package com.valratro.clock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Runs as a single Robolectric test so that Maven's test runner hosts the app; it only prints what
 * the screen shows and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // 1080x1920 pixels, the size the clock is designed for
public class ClockLauncher {

    @Test
    public void start() throws Exception {
        // A device holds the sounds; Robolectric's MediaPlayer plays the sources it is told of.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        // The +land qualifier is applied before the activity is built, because the activity takes
        // its configuration when it is created.
        if ("land".equals(System.getProperty("orientation"))) {
            RuntimeEnvironment.setQualifiers("+land");
        }
        Context context = RuntimeEnvironment.getApplication();
        // The activity is found through the manifest's launcher entry, so whichever activity the
        // app declares as its entry point is the one started.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).create().start().resume().visible().get();
        // Orientation is read back from the activity's own configuration, so the message reports
        // what the qualifiers produced rather than what was asked for.
        boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        System.out.println(launch.getComponent().getClassName() + " started in " + (landscape ? "landscape" : "portrait"));
        for (int second = 0; second < 3; second++) {
            Thread.sleep(1000);
            // Each real second lets the clock's timer run; idling the main looper then executes
            // the view updates posted by then, so each printed line shows that second.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println(text(activity, R.id.h1) + text(activity, R.id.h2) + ":" + text(activity, R.id.m1)
                    + text(activity, R.id.m2) + " " + text(activity, R.id.ss) + " " + text(activity, R.id.am)
                    + text(activity, R.id.pm) + " | " + text(activity, R.id.day) + " " + text(activity, R.id.date)
                    + " " + text(activity, R.id.month) + " " + text(activity, R.id.year) + " | icons:"
                    + icon(activity, R.id.smallicon2, "24h") + icon(activity, R.id.smallicon3, "brightness")
                    + icon(activity, R.id.smallicon5, "screen-on") + icon(activity, R.id.smallicon6, "hourly-beep"));
        }
    }

    /**
     * A hidden view prints as nothing, so in 24-hour mode, where AM and PM are both hidden, no
     * marker appears.
     */
    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    private static String icon(Activity activity, int id, String name) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE ? " " + name : "";
    }
}
