// Replacement for the AppRate rating-prompt library, which no registry here serves: written from
// MainActivity's calls. It counts launches and asks the user to rate the app once enough have passed.
package com.tjeannin.apprate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

public class AppRate implements DialogInterface.OnClickListener, Thread.UncaughtExceptionHandler {

    private static final String PREFS_NAME = "apprate_prefs";
    private static final String LAUNCH_COUNT = "launch_count";
    private static final String FIRST_LAUNCH = "date_first_launch";
    private static final String DONT_SHOW_AGAIN = "dont_show_again";
    private static final String APP_HAS_CRASHED = "app_has_crashed";
    private static final String VERSION_CODE = "version_code";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final Activity hostActivity;
    private final SharedPreferences preferences;
    private long minLaunchesUntilPrompt;
    private long minDaysUntilPrompt;
    private boolean showIfHasCrashed = true;
    private boolean resetOnAppUpgrade;
    private Thread.UncaughtExceptionHandler previousHandler;

    public AppRate(Activity hostActivity) {
        this.hostActivity = hostActivity;
        preferences = hostActivity.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
    }

    public AppRate setMinLaunchesUntilPrompt(long minLaunchesUntilPrompt) {
        this.minLaunchesUntilPrompt = minLaunchesUntilPrompt;
        return this;
    }

    public AppRate setMinDaysUntilPrompt(long minDaysUntilPrompt) {
        this.minDaysUntilPrompt = minDaysUntilPrompt;
        return this;
    }

    public AppRate setShowIfAppHasCrashed(boolean showIfHasCrashed) {
        this.showIfHasCrashed = showIfHasCrashed;
        return this;
    }

    public AppRate setResetOnAppUpgrade(boolean resetOnAppUpgrade) {
        this.resetOnAppUpgrade = resetOnAppUpgrade;
        return this;
    }

    /** Counts this launch and shows the rating dialog once the launches and days have passed. */
    public void init() {
        SharedPreferences.Editor editor = preferences.edit();
        int versionCode = versionCode();
        if (resetOnAppUpgrade && preferences.getInt(VERSION_CODE, versionCode) != versionCode) {
            editor.remove(LAUNCH_COUNT).remove(FIRST_LAUNCH).remove(DONT_SHOW_AGAIN).remove(APP_HAS_CRASHED);
        }
        editor.putInt(VERSION_CODE, versionCode).commit();

        if (preferences.getBoolean(DONT_SHOW_AGAIN, false)
                || (!showIfHasCrashed && preferences.getBoolean(APP_HAS_CRASHED, false))) {
            return;
        }
        if (!showIfHasCrashed) {
            Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
            previousHandler = current instanceof AppRate ? ((AppRate) current).previousHandler : current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }

        long now = System.currentTimeMillis();
        long launchCount = preferences.getLong(LAUNCH_COUNT, 0) + 1;
        long firstLaunch = preferences.getLong(FIRST_LAUNCH, now);
        editor.putLong(LAUNCH_COUNT, launchCount).putLong(FIRST_LAUNCH, firstLaunch).commit();

        if (launchCount >= minLaunchesUntilPrompt && now - firstLaunch >= minDaysUntilPrompt * DAY_MILLIS) {
            String appName = hostActivity.getString(R.string.app_name);
            new AlertDialog.Builder(hostActivity)
                    .setTitle(hostActivity.getString(R.string.dialog_title, appName))
                    .setMessage(hostActivity.getString(R.string.dialog_message, appName))
                    .setPositiveButton(R.string.dialog_positive_button, this)
                    .setNeutralButton(R.string.dialog_neutral_button, this)
                    .setNegativeButton(R.string.dialog_negative_button, this)
                    .show();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = preferences.edit();
        if (which == DialogInterface.BUTTON_NEUTRAL) {
            // Later: the launches and days are counted again from now.
            editor.remove(LAUNCH_COUNT).remove(FIRST_LAUNCH);
        } else {
            editor.putBoolean(DONT_SHOW_AGAIN, true);
        }
        editor.commit();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            try {
                hostActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + hostActivity.getPackageName())));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(hostActivity, R.string.toast_play_store_missing_error, Toast.LENGTH_SHORT).show();
            }
        }
        dialog.dismiss();
    }

    /** Records the crash, so that no prompt follows it, and hands it on. */
    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        preferences.edit().putBoolean(APP_HAS_CRASHED, true).commit();
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, error);
        }
    }

    private int versionCode() {
        try {
            return hostActivity.getPackageManager().getPackageInfo(hostActivity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
