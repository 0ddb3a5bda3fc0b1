/*
 * Sets up each Robolectric test: mounted external storage, network permissions, and first run
 * marked done. `start` then builds the main activity and fills `app` and `controller`; helpers
 * that touch `app` need it to have run. Files made by `write` land in the app's external files
 * directory, which the app reads when it starts. `next` and `back` stand in for the system's
 * hand-over of screens and results.
 */
package com.ZaldeNix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Shared steps of the tests: mounted storage, the app's start and the screens it starts. */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
    /**
     * The app's external files directory, where month, events and text files live.
     */
    File dir;
    SharedPreferences prefs;
    ZaldeNix app;
    /**
     * Kept so that tests can move the main activity through further lifecycle steps.
     */
    ActivityController<ZaldeNix> controller;

    @Before
    public void mount() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Granted on install on a device, as normal permissions are.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.INTERNET, permission.ACCESS_NETWORK_STATE);
        dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Turns off the first-run notice. The test that expects it clears the preferences first.
        prefs.edit().putBoolean("first_run", false).commit();
    }

    void start() {
        controller = Robolectric.buildActivity(ZaldeNix.class).setup();
        app = controller.get();
        // Lets work the activity posted during setup, such as scrolling, run before any check.
        idle();
    }

    static void idle() {
        // Advances the main looper by 300 ms, running messages due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    void write(String name, String text) throws Exception {
        Files.writeString(new File(dir, name).toPath(), text);
    }

    String read(String name) throws Exception {
        return Files.readString(new File(dir, name).toPath());
    }

    /** Starts the screen that the app asked for last, as the system would. */
    <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A wrong screen fails here. If nothing was started, `intent` is null and the call throws.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Building with the same intent gives the child its extras and lets `back` match it to the
        // original request.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Hands a finished screen's result back to the app. */
    void back(Activity child) {
        // `receiveResult` uses the child's starting intent to find the request code the app used.
        shadowOf(app).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Shows a month through the month chooser (month 1 to 12). */
    void show(int year, int month) {
        app.mDateDisplay.performClick();
        VaelgMaaned vm = next(app, VaelgMaaned.class);
        // Steps the year one click at a time toward the target and stops only on an exact match.
        while (vm.dato_year != year)
            vm.findViewById(vm.dato_year < year ? R.id.btn_naesteaar : R.id.btn_forrigeaar).performClick();
        // Month tags are the plain month number, 1 to 12, with no padding.
        vm.findViewById(R.id.TableLayout01).findViewWithTag("" + month).performClick();
        vm.findViewById(R.id.btn_ok).performClick();
        back(vm);
    }

    String cell(int day) {
        return app.TextViewDagTextArray[day].getText().toString();
    }

    static String dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog exists or it was dismissed, so tests can tell a showing
        // message apart.
        return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
    }
}
