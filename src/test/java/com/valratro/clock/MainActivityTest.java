/*
 * Tests MainActivity end to end under Robolectric: each test builds the activity with launch() and
 * drives it through clicks, clock shifts and lifecycle calls. It then checks views, stored
 * preferences, started intents, dialogs and media-player shadows. The clock is moved by setClock,
 * which changes the JVM's default time zone rather than the system time. tick then lets real time
 * pass and drains the main looper, so the activity's updates reach the views. Preferences persist
 * across launch() calls within one test, which the rating and restore tests rely on to count
 * launches or carry settings over.
 */
package com.valratro.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** One test a feature, through MainActivity as Robolectric launches it, on a 540x960 display (half the design). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class MainActivityTest {

    /**
     * Captured when JUnit creates the instance for each test method, before any setClock call, so
     * restoreZone can put back the zone the JVM started with.
     */
    private final TimeZone originalZone = TimeZone.getDefault();
    /**
     * Shadows are added in creation order, so the last entry is the most recently built player,
     * such as the click sound in the alarms test.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Overwritten by every launch(), so it always refers to the newest activity, and earlier ones
     * are not reachable through it.
     */
    private MainActivity activity;

    @Before
    public void holdSounds() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        // The listener sees every player built after this point, including those the activity
        // creates while it is being set up.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void restoreZone() {
        // The default zone is JVM-wide, so without this the shifted zone would leak into the tests
        // that follow.
        TimeZone.setDefault(originalZone);
    }

    /** Puts the default time zone where the clock reads hour:minute:second now. */
    private static void setClock(int hour, int minute, int second) {
        long day = 24L * 3600 * 1000;
        long wanted = ((hour * 60L + minute) * 60 + second) * 1000;
        // The offset is the wanted time of day minus the current UTC time of day. For example, at
        // 14:00:00 UTC (50,400,000 ms into the day), 09:05:10 (32,710,000 ms) gives -17,690,000
        // ms, and 14:00:00 minus 4:54:50 reads 9:05:10. Java's % keeps the sign, so the offset
        // stays under one day in size and fits an int. Real time keeps running after the call.
        TimeZone.setDefault(new SimpleTimeZone((int) ((wanted - System.currentTimeMillis() % day) % day), "GMT"));
    }

    private ActivityController<MainActivity> launch() {
        // setup() runs create, start, postCreate, resume and visible. Each call builds a fresh
        // activity, but the application and its preferences are shared.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return controller;
    }

    /** Lets the timer tick and the handler update the views. */
    private static void tick(long millis) throws InterruptedException {
        Thread.sleep(millis);
        // Runs whatever has been posted to the main looper by then, so reads made after tick see
        // those updates.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        TextView view = activity.findViewById(id);
        // "-" marks a hidden view, which keeps it apart from a visible view with empty text, such
        // as h1 for a one-digit hour.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "-";
    }

    /** The digits and AM/PM as shown, "-" for a hidden marker: "9:05 AM-". */
    private String time() {
        // At 21:05 in 24-hour mode this gives "21:05 --", because both markers are hidden.
        return text(R.id.h1) + text(R.id.h2) + ":" + text(R.id.m1) + text(R.id.m2) + " " + text(R.id.am) + text(R.id.pm);
    }

    private boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private int image(int id) {
        // Compares by the resource id the drawable was loaded from, so assertions can name
        // R.drawable entries directly.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private int background(int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static SharedPreferences preferences() {
        // The default preference store, where the tests read and write the activity's time24,
        // hourly, screen and skin settings.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private void click(int id) {
        // performClick runs the view's click listener at once, on the test thread.
        activity.findViewById(id).performClick();
    }

    @Test
    public void clockScreenShowsTimeDateAndScaledLayout() throws Exception {
        ActivityController<MainActivity> controller = launch();
        // The clock is moved after launch, so the new time only shows once tick has let an update
        // run.
        setClock(9, 5, 10);
        tick(600);
        // For a one-digit hour the tens digit stays visible with empty text, so 9 shows as "" +
        // "9".
        assertEquals("", text(R.id.h1));
        assertEquals("9:05 AM-", time());
        // The seconds read 10 or 11, because about 600 ms of real time, plus the time spent in the
        // calls, passes after setClock.
        assertTrue(text(R.id.ss).matches("1[01]"));
        // Both sides use the default zone that setClock just moved, so they agree even when the
        // shift crosses midnight.
        assertEquals(new SimpleDateFormat("EEEE d MMM yyyy", Locale.US).format(new Date()),
                text(R.id.day) + " " + text(R.id.date) + " " + text(R.id.month) + " " + text(R.id.year));

        setClock(21, 5, 10);
        tick(600);
        // In 12-hour mode 21:05 shows as 9:05, with PM visible and AM hidden.
        assertEquals("9:05 -PM", time());

        // Half the 1080x1920 design: the screen area 540x588, the digits 135 px, buttons 80, icons 50x25.
        assertEquals(540, activity.findViewById(R.id.rl2).getLayoutParams().width);
        assertEquals(588, activity.findViewById(R.id.rl2).getLayoutParams().height);
        assertEquals(135f, ((TextView) activity.findViewById(R.id.h2)).getTextSize(), 0.01f);
        assertEquals(80, activity.findViewById(R.id.btn6).getLayoutParams().height);
        assertEquals(25, activity.findViewById(R.id.smallicon6).getLayoutParams().height);
        // screen2 is the image for skin 2, the skin in use when none is stored.
        assertEquals(R.drawable.screen2, image(R.id.screen));

        // A destroyed screen's clock stops.
        controller.pause().stop().destroy();
        // After destroy, moving the clock and ticking still leaves 21:05's text on screen, because
        // nothing updates the views any more.
        setClock(10, 5, 10);
        tick(600);
        assertEquals("9:05 -PM", time());
    }

    @Test
    @Config(qualifiers = "+land")
    public void landscapeTakesItsOwnSizesAndImages() {
        // The skin is stored before launch so that the first layout already uses skin 3. Its
        // landscape images carry an "a" suffix, such as screen3a and bg3a.
        preferences().edit().putInt("skin", 3).commit();
        launch();
        assertEquals(960, activity.findViewById(R.id.rl2).getLayoutParams().width);
        assertEquals(410, activity.findViewById(R.id.rl2).getLayoutParams().height);
        assertEquals(243, activity.findViewById(R.id.aac_title).getLayoutParams().width);
        assertEquals(R.drawable.screen3a, image(R.id.screen));
        assertEquals(R.drawable.bg3a, background(R.id.background));
    }

    @Test
    public void alarmsButtonClicksThenOpensTheAlarmList() {
        launch();
        click(R.id.btn1);
        // The click sound is the last player created, and it is started at a volume of 0.2.
        ShadowMediaPlayer sound = players.get(players.size() - 1);
        assertEquals(R.raw.button23, sound.getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, sound.getState());
        assertEquals(0.2f, sound.getLeftVolume(), 0.001f);
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void twentyFourHourButtonSwitchesTheDigitsAndIsStored() throws Exception {
        launch();
        // 21:05 is chosen so that the 12-hour and 24-hour forms differ after each toggle.
        setClock(21, 5, 10);
        assertFalse(visible(R.id.smallicon2));
        click(R.id.btn2);
        tick(600);
        assertTrue(visible(R.id.smallicon2));
        assertTrue(preferences().getBoolean("time24", false));
        assertEquals("21:05 --", time());

        click(R.id.btn2);
        tick(600);
        assertFalse(visible(R.id.smallicon2));
        assertFalse(preferences().getBoolean("time24", true));
        assertEquals("9:05 -PM", time());
    }

    private void allowWriteSettings(int mode) {
        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        // Sets what the app-op service reports for this app's WRITE_SETTINGS operation, which
        // decides whether the brightness button may write system settings.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), mode);
    }

    @Test
    public void brightnessButtonStepsTheLevelsOnceWritingIsAllowed() throws Exception {
        launch();
        allowWriteSettings(AppOpsManager.MODE_IGNORED); // as on a device where the user has not granted it
        click(R.id.btn3); // 6 -> 2, but nothing is written
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cannot adjust Brightness"));
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(visible(R.id.smallicon3));

        allowWriteSettings(AppOpsManager.MODE_ALLOWED); // the user's step
        // The six steps after the denied click, in order, form one full cycle. A level of -1
        // stands for automatic mode, where no level is checked, and an icon of 0 means the icon is
        // hidden (level 0 shows none).
        int[] levels = {191, 250, -1, 0, 64, 127};
        int[] icons = {R.drawable.smallicon3c, R.drawable.smallicon3d, R.drawable.smallicon3e, 0,
                R.drawable.smallicon3a, R.drawable.smallicon3b};
        for (int step = 0; step < levels.length; step++) {
            click(R.id.btn3);
            int mode = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            if (levels[step] < 0) {
                assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, mode);
            } else {
                assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, mode);
                assertEquals(levels[step],
                        Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
            }
            assertEquals(icons[step] != 0, visible(R.id.smallicon3));
            if (icons[step] != 0) {
                assertEquals(icons[step], image(R.id.smallicon3));
            }
        }
    }

    @Test
    public void hourlyBeepSoundsAtTheTopOfTheHourOnlyWhileOn() throws Exception {
        ActivityController<MainActivity> controller = launch();
        // The hourly beep is on by default, so this first click turns it off.
        click(R.id.btn4);
        assertFalse(visible(R.id.smallicon6));
        assertFalse(preferences().getBoolean("hourly", true));
        setClock(10, 59, 59);
        // Starting at 10:59:59, two real seconds carry the clock past 11:00:00, the top of the
        // hour.
        tick(2000);
        assertFalse(activity.mp1.isPlaying());

        click(R.id.btn4);
        assertTrue(visible(R.id.smallicon6));
        assertTrue(preferences().getBoolean("hourly", false));
        setClock(10, 59, 59);
        tick(2000);
        assertTrue(activity.mp1.isPlaying());
        assertEquals(R.raw.beepbeep, shadowOf(activity.mp1).getSourceResId());

        // Paused when the hour turns: no beep, and the clock goes on after resuming.
        shadowOf(activity.mp1).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT); // throws, as on a device
        // Pausing stops mp1, so with ASSERT set, any invalid call on it while paused, such as a
        // beep at 12:00:00, fails the test.
        controller.pause();
        setClock(11, 59, 59);
        tick(2000);
        controller.resume();
        // After resume the clock updates again, which shows the pause did not stop it for good.
        setClock(9, 5, 10);
        tick(600);
        assertEquals("9:05 AM-", time());
    }

    @Test
    public void pauseSilencesTheBeepAndResumeMakesANewPlayer() {
        ActivityController<MainActivity> controller = launch();
        MediaPlayer beep = activity.mp1;
        controller.pause();
        // Pause stops the beep player and zeroes its volume. Resume then builds a new, prepared
        // player at full volume instead of reusing the stopped one.
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(beep).getState());
        assertEquals(0f, shadowOf(beep).getLeftVolume(), 0f);
        controller.resume();
        assertNotSame(beep, activity.mp1);
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(activity.mp1).getState());
        assertEquals(1f, shadowOf(activity.mp1).getLeftVolume(), 0f);
    }

    @Test
    public void screenButtonTogglesKeepScreenOn() {
        launch();
        int flags = activity.getWindow().getAttributes().flags;
        // Keep-screen-on is on by default; the click clears the window flag, hides the icon and
        // stores false.
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(visible(R.id.smallicon5));
        click(R.id.btn5);
        flags = activity.getWindow().getAttributes().flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertFalse(visible(R.id.smallicon5));
        assertFalse(preferences().getBoolean("screen", true));
    }

    @Test
    public void skinButtonCyclesTheSkinsAndStoresThem() {
        launch();
        // Starting from the default skin 2, the first click moves to 3 and stores it.
        click(R.id.btn6);
        assertEquals(3, preferences().getInt("skin", 0));
        assertEquals(R.drawable.aac_title3, image(R.id.aac_title));
        assertEquals(R.drawable.screen3, image(R.id.screen));
        assertEquals(R.drawable.bg3, background(R.id.background));
        assertEquals(R.drawable.imgbtn3_1, background(R.id.btn1));
        assertEquals(R.drawable.imgbtn3_6, background(R.id.btn6));
        // The ten further clicks pass through 11 skins in all and end back at 2, which the button
        // and title images then confirm.
        int[] cycle = {6, 11, 12, 13, 1, 14, 15, 24, 25, 2};
        for (int skin : cycle) {
            click(R.id.btn6);
            assertEquals(skin, preferences().getInt("skin", 0));
        }
        assertEquals(R.drawable.imgbtn2_4, background(R.id.btn4));
        assertEquals(R.drawable.aac_title2, image(R.id.aac_title));
    }

    @Test
    public void settingsAreRestoredOnLaunchAndResume() {
        ActivityController<MainActivity> controller = launch();
        // The defaults are screen on, 12-hour display, hourly beep on and skin 2.
        assertTrue(visible(R.id.smallicon5));
        assertFalse(visible(R.id.smallicon2));
        assertTrue(visible(R.id.smallicon6));
        assertEquals(R.drawable.screen2, image(R.id.screen));

        controller.pause();
        preferences().edit().putBoolean("screen", false).putBoolean("time24", true).putBoolean("hourly", false)
                .commit();
        // Preferences changed while paused are read back on resume.
        controller.resume();
        assertFalse(visible(R.id.smallicon5));
        assertTrue(visible(R.id.smallicon2));
        assertFalse(visible(R.id.smallicon6));

        // The skin is checked through a fresh launch. Skin 12 uses button set 6 (imgbtn6_2), so
        // button images do not follow the skin number.
        preferences().edit().putInt("skin", 12).commit();
        launch();
        assertFalse(visible(R.id.smallicon5));
        assertTrue(visible(R.id.smallicon2));
        assertFalse(visible(R.id.smallicon6));
        assertEquals(R.drawable.screen12, image(R.id.screen));
        assertEquals(R.drawable.imgbtn6_2, background(R.id.btn2));
    }

    @Test
    public void privacyPolicyLinkOpensItsAddress() {
        launch();
        TextView link = activity.findViewById(R.id.privacy_policy);
        assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
        URLSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class);
        // Clicking the first URLSpan starts an ACTION_VIEW intent with the span's address as its
        // data.
        spans[0].onClick(link);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://privacy.example/", opened.getDataString());
    }

    @Test
    public void ratingPromptComesOnTheFifthLaunchUntilDeclined() {
        // Robolectric clears preferences between tests, so AppRate's launch count starts at zero
        // here and launches 1 to 4 stay below the prompt.
        for (int launch = 1; launch <= 4; launch++) {
            launch();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        launch();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Rate Clock", shadowOf(prompt).getTitle().toString());
        assertEquals("No, thanks", prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Declining is a non-neutral button, so AppRate stores "don't show again", and every later
        // init() returns before counting.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the recorded dialogs means the null check below covers only the sixth launch.
        ShadowAlertDialog.reset();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void ratingOpensTheStorePage() {
        for (int launch = 1; launch <= 5; launch++) {
            launch();
        }
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button stores "don't show again" and starts a market view intent for the
        // package.
        assertEquals("market://details?id=com.valratro.clock", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void noRatingPromptAfterACrash() throws Exception {
        launch();
        // A thread that dies this way hands its exception to the default uncaught-exception
        // handler, which AppRate.init installs when it is told not to prompt after crashes; that
        // handler records the crash.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("crash");
        });
        crashing.start();
        // The handler runs in the dying thread before it ends, so once join returns the crash flag
        // is already stored.
        crashing.join();
        // The count continues from the first launch, so the loop ends on the fifth launch, which
        // would otherwise bring the prompt.
        for (int launch = 2; launch <= 5; launch++) {
            launch();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
