/*
 * Checks the main month view: opening on today's month and its one-time notice, Danish holidays,
 * and week numbers. It also covers the events and other-dates files, long-press standard texts,
 * month flipping by orientation sensor, the shift pattern file and missing storage. Each test
 * writes its input files first, starts the app and reads day cells by day number. Files are read
 * when the app starts, so a test that rewrites one calls `start` again.
 */
package com.ZaldeNix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.view.View;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

public class ZaldeNixTest extends Harness {

    @Test
    public void opensOnTodaysMonthWithTheNoticeOnce() {
        // Clearing the preferences removes `first_run`, so the notice appears.
        prefs.edit().clear().commit();
        Calendar today = Calendar.getInstance();
        int days = today.getActualMaximum(Calendar.DAY_OF_MONTH);
        start();
        assertEquals(DateUtils.getMonthString(today.get(Calendar.MONTH), DateUtils.LENGTH_LONG) + " " + today.get(Calendar.YEAR),
                app.mDateDisplay.getText().toString());
        for (int i = 1; i <= 31; i++) {
            // Rows past the month's last day are GONE, and only existing days are checked for the
            // today mark.
            assertEquals(i <= days ? View.VISIBLE : View.GONE, ((View) app.TextViewDagArray[i].getParent()).getVisibility());
            if (i <= days)
                assertEquals(i == today.get(Calendar.DAY_OF_MONTH), app.TextViewDagArray[i].doThedraw);
        }
        // The list scrolls toward today only when today is after day 3.
        assertEquals(today.get(Calendar.DAY_OF_MONTH) > 3, app.findViewById(R.id.ScrollView).getScrollY() > 0);
        String first = app.TextViewDagArray[1].getText().toString();
        today.set(Calendar.DAY_OF_MONTH, 1);
        // The day label begins with the number and the first two letters of the weekday.
        assertTrue(first, first.startsWith("1 " + DateUtils.getDayOfWeekString(today.get(Calendar.DAY_OF_WEEK), DateUtils.LENGTH_LONG).substring(0, 2)));
        assertTrue(dialog().startsWith("If you are updating"));

        // The second start raises no notice, so the count of shown dialogs stays at one.
        app.finish();
        start();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void showsDanishHolidaysWithEasterForEachYearWhenSet() {
        start();
        show(2024, 3);
        // In the default English locale, holidays are off unless set.
        assertEquals("", cell(31));
        assertFalse(prefs.getBoolean("prefkey_checkbox_vis_hd", true));

        prefs.edit().putBoolean("prefkey_checkbox_vis_hd", true).commit();
        start();
        show(2024, 3);
        // Holidays are tied to Easter, so the same names fall on different days in the later year
        // checked below.
        assertEquals("Påskedag", cell(31));
        assertEquals("Palmesøndag", cell(24));
        show(2024, 4);
        assertEquals("Store bededag", cell(26));
        show(2024, 5);
        assertEquals("Kr. himmelfartsdag", cell(9));
        // A holiday cell gets a grey background.
        assertEquals(Color.parseColor("#A5A5A5"), ((ColorDrawable) app.TextViewDagTextArray[9].getBackground()).getColor());
        assertEquals("Pinsedag", cell(19));
        assertEquals("2. Pinsedag", cell(20));
        show(2024, 12);
        assertEquals("Juledag", cell(25));
        show(2049, 4);
        assertEquals("Palmesøndag", cell(11));
        assertEquals("Påskedag", cell(18));
        assertEquals("", cell(25));
    }

    @Test
    @Config(qualifiers = "da")
    public void holidaysAreOnByDefaultInDanish() {
        start();
        show(2024, 12);
        assertEquals("Juledag", cell(25));
    }

    @Test
    public void weekNumbersFollowTheSetting() {
        start();
        show(2024, 3);
        // Only the Monday cell carries the week-number line.
        assertEquals("4 Mo\nWeek 10", app.TextViewDagArray[4].getText().toString());
        assertEquals("5 Tu", app.TextViewDagArray[5].getText().toString());
        prefs.edit().putBoolean("prefkey_checkbox_vis_uge_nr", false).commit();
        start();
        show(2024, 3);
        assertEquals("4 Mo", app.TextViewDagArray[4].getText().toString());
    }

    @Test
    public void eventsShowAgesAndJoinAndStopAtABadLine() throws Exception {
        // A day-month-year event shows an age. A line that cannot be parsed stops reading, so the
        // line after it is never loaded.
        write("begivenheder.txt", "12-5-1990 Anna\n12-5 Party\n5-1-2000 Bo\nnonsense\n1-6 Lost\n");
        start();
        assertTrue(dialog().startsWith("Error in the events file:"));
        show(2024, 5);
        // Age is the shown year minus the birth year, 34 here. Two events on one day are joined by
        // a newline, and the cell holds styled text.
        assertEquals("Anna (34)\nParty", cell(12));
        assertTrue(app.TextViewDagTextArray[12].getText() instanceof Spanned);
        show(2024, 6);
        assertEquals("", cell(1));
        show(2024, 12);
        app.findViewById(R.id.naeste).performClick();
        assertEquals("January 2025", app.mDateDisplay.getText().toString());
        // The same event a year later shows the age one higher than in the shown year before it,
        // here 25.
        assertEquals("Bo (25)", cell(5));
    }

    @Test
    public void otherDatesTakePlainAndNthWeekdayDates() throws Exception {
        // The second line lands on the 12th in the month shown below, which is that month's second
        // Sunday.
        write("diversedatoer.txt", "24-5 Plain\n2.1-5 x\n");
        start();
        show(2024, 5);
        assertEquals("Plain", cell(24));
        assertEquals("x", cell(12));
        write("diversedatoer.txt", "24-5 Plain\nbad\n");
        start();
        assertTrue(dialog().startsWith("Error in the other dates file:"));
    }

    @Test
    public void longPressAppendsAStandardTextToTheDay() throws Exception {
        write("standardtekster.txt", "Alpha\nBeta\n");
        write("2024-5.txt", "<dag05>\nOld\n</dag05>\n");
        start();
        show(2024, 5);
        app.TextViewDagTextArray[5].performLongClick();
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The menu title is the full date of the pressed day.
        assertEquals("Sunday, 5. May 2024", menu.getTitle().toString());
        menu.clickOnItem(1);
        idle();
        // The chosen text is appended on a new line, both in the cell and in the file.
        assertEquals("Old\nBeta", cell(5));
        assertEquals("<dag05>\nOld\nBeta\n</dag05>\n", read("2024-5.txt"));
    }

    /**
     * Each value is sent as the third orientation reading, the roll, with the other two at zero.
     */
    static void roll(SensorManager sm, Sensor sensor, float... rolls) {
        for (float roll : rolls)
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {0, 0, roll}).build());
    }

    @Test
    public void tiltFlipsOneMonthAgainstTheTiltWithin650Ms() throws Exception {
        prefs.edit().putBoolean("prefkey_checkbox_g_sensor", true).commit();
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sm).addSensor(sensor);
        start();
        show(2024, 5);
        // Tilting and returning within the time window flips one month back.
        roll(sm, sensor, 0, 40, 0);
        assertEquals("April 2024", app.mDateDisplay.getText().toString());
        roll(sm, sensor, -40);
        // Waiting 700 ms, more than the 650 ms window, means the return does not flip.
        Thread.sleep(700);
        roll(sm, sensor, 0);
        assertEquals("April 2024", app.mDateDisplay.getText().toString());
        // A tilt the other way and back flips one month forward.
        roll(sm, sensor, -40, 0);
        assertEquals("May 2024", app.mDateDisplay.getText().toString());

        app.finish();
        // With listeners failing to register, the app shows a toast instead.
        shadowOf(sm).setForceListenersToFail(true);
        start();
        assertEquals("No orientation sensor found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aShiftPatternWithAWrongHashFillsNothing() throws Exception {
        // A first line that does not match makes the app reject the file: it shows its error
        // dialog and leaves `DagTekster` empty for days 1 to 28.
        write("vbinfo.txt", "0123456789abcdef0123456789abcdef\n" + "DDNNUUH".repeat(6) + "\n01.01.2024\nDay\nNight\nOff\n");
        start();
        assertEquals("Fejl i vbinfo fil", dialog());
        for (int i = 1; i <= 28; i++)
            assertEquals("", app.DagTekster[i]);
    }

    @Test
    public void withoutStorageTheAppSaysSo() {
        // With storage reported as removed, the app shows its no-storage message.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        start();
        assertEquals(app.getString(R.string.nosdcardreg), dialog());
    }
}
