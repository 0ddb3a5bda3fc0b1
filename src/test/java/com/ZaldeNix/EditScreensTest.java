/*
 * Drives the note editor, the month chooser, the events file editor, the settings screen and the
 * about screen from the main month view. Each test starts the main activity and clicks a view so
 * that it starts a child screen. `next` then builds that screen, the test acts on it, and `back`
 * hands its result to the main activity so the month reloads. Checks read the visible day cells
 * and the files in the app's storage directory. Voice input is answered through `say`, which makes
 * a recogniser resolvable before pressing the voice button.
 */
package com.ZaldeNix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceCategory;
import android.speech.RecognizerIntent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class EditScreensTest extends Harness {

    /**
     * `NoteEdit` and `StdTextEdit` both keep their editable text in the view with id body, so one
     * reader serves both.
     */
    String body(Activity a) {
        return ((EditText) a.findViewById(R.id.body)).getText().toString();
    }

    /** Installs a recogniser stand-in and answers the next voice request of a screen with the words. */
    static void say(Activity screen, String words) {
        Intent speech = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "recogniser";
        info.activityInfo.name = "Recogniser";
        // A resolve entry for the speech action lets the screen find a recogniser and start the
        // request; without it the voice button shows the not-installed dialog instead.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(speech, info);
        screen.findViewById(R.id.btn_voice).performClick();
        // Fails with a null pointer if the click started nothing. Popping the request here means a
        // second call to `say` on the same screen sees only its own request.
        Intent asked = shadowOf(screen).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        // The whole phrase becomes the single entry of the result list, as one recognition hit.
        ArrayList<String> said = new ArrayList<>(List.of(words));
        // Delivers the list to the screen's result handler under RESULT_OK, the way a recogniser
        // would answer.
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, said));
    }

    @Test
    public void aNoteIsEditedSavedAndReadBack() throws Exception {
        // The month file holds each day's note between an opening and a closing tag, with the day
        // number zero-padded to two digits.
        write("2024-5.txt", "<dag05>\nOld\n</dag05>\n");
        start();
        show(2024, 5);
        // `TextViewDagTextArray` is indexed by day of month, so index 5 is the note cell of day 5.
        app.TextViewDagTextArray[5].performClick();
        NoteEdit edit = next(app, NoteEdit.class);
        assertEquals("Note for Sunday, 5. May 2024", ((TextView) edit.findViewById(R.id.editdato)).getText().toString());
        assertEquals("Old", body(edit));
        ((EditText) edit.findViewById(R.id.body)).append(" and new");
        // Confirm saves the note and finishes the editor; `back` then makes the main view reload
        // the month.
        edit.findViewById(R.id.confirm).performClick();
        back(edit);
        assertEquals("Old and new", cell(5));
        // The saved file keeps the tag layout, with the edited note on its own line between the
        // tags.
        assertEquals("<dag05>\nOld and new\n</dag05>\n", read("2024-5.txt"));
        // Leaving the month and coming back reloads it from the file, so the cell proves the text
        // was read from disk.
        app.findViewById(R.id.naeste).performClick();
        app.findViewById(R.id.forrige).performClick();
        assertEquals("Old and new", cell(5));
    }

    @Test
    public void aStandardTextAndDictationAreAppendedToTheNote() throws Exception {
        // One standard text per line; menu item 1 is the second line.
        write("standardtekster.txt", "Alpha\nBeta\n");
        start();
        app.TextViewDagTextArray[3].performClick();
        NoteEdit edit = next(app, NoteEdit.class);
        // No recogniser is resolvable yet, so the voice button only shows a dialog.
        edit.findViewById(R.id.btn_voice).performClick();
        assertTrue(dialog().endsWith("not installed."));

        edit.findViewById(R.id.btn_stdtexts).performClick();
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The body is empty before this, so it becomes exactly the chosen text.
        menu.clickOnItem(1);
        assertEquals("Beta", body(edit));
        say(edit, "hello there");
        // Dictated words are appended after a single space.
        assertEquals("Beta hello there", body(edit));
    }

    @Test
    public void theMonthChooserPicksAMonthAndYearOrToday() {
        Calendar today = Calendar.getInstance();
        start();
        app.mDateDisplay.performClick();
        VaelgMaaned vm = next(app, VaelgMaaned.class);
        android.view.View months = vm.findViewById(R.id.TableLayout01);
        // Month buttons are tagged "1" to "12". `Calendar.MONTH` counts from 0, hence the +1 to
        // find the current month, which starts checked.
        assertTrue(((RadioButton) months.findViewWithTag("" + (today.get(Calendar.MONTH) + 1))).isChecked());
        assertEquals("January", ((RadioButton) months.findViewWithTag("1")).getText().toString());
        assertEquals("December", ((RadioButton) months.findViewWithTag("12")).getText().toString());
        months.findViewWithTag("2").performClick();
        assertTrue(((RadioButton) months.findViewWithTag("2")).isChecked());
        // Two next-year clicks and one previous-year click leave the year one above the current
        // one, which gives the expected heading.
        vm.findViewById(R.id.btn_naesteaar).performClick();
        vm.findViewById(R.id.btn_naesteaar).performClick();
        vm.findViewById(R.id.btn_forrigeaar).performClick();
        vm.findViewById(R.id.btn_ok).performClick();
        back(vm);
        assertEquals("February " + (today.get(Calendar.YEAR) + 1), app.mDateDisplay.getText().toString());

        app.mDateDisplay.performClick();
        vm = next(app, VaelgMaaned.class);
        // The today button returns to the current month; `doThedraw` marks today's cell.
        vm.findViewById(R.id.btn_tildagsdato).performClick();
        back(vm);
        assertTrue(app.TextViewDagArray[today.get(Calendar.DAY_OF_MONTH)].doThedraw);
    }

    @Test
    public void theMonthChooserUnderstandsAMonthByVoiceOrToday() {
        start();
        app.mDateDisplay.performClick();
        VaelgMaaned vm = next(app, VaelgMaaned.class);
        // Speech the chooser cannot parse only raises a toast and leaves the screen open for
        // another try.
        say(vm, "blah");
        assertEquals("Not understood: blah", ShadowToast.getTextOfLatestToast());
        assertFalse(vm.isFinishing());
        // A month name followed by a year is accepted and closes the chooser on that month.
        say(vm, "march 2025");
        back(vm);
        assertEquals("March 2025", app.mDateDisplay.getText().toString());

        app.mDateDisplay.performClick();
        vm = next(app, VaelgMaaned.class);
        say(vm, "today");
        back(vm);
        assertTrue(app.TextViewDagArray[Calendar.getInstance().get(Calendar.DAY_OF_MONTH)].doThedraw);
    }

    @Test
    public void theEventsFileIsEditedAndShownOnReturn() throws Exception {
        // Event lines are day-month followed by the text.
        write("begivenheder.txt", "1-1 New year");
        start();
        show(2024, 5);
        shadowOf(app).clickMenuItem(R.id.begivenheder);
        StdTextEdit edit = next(app, StdTextEdit.class);
        // The editor shows the file with a trailing newline added.
        assertEquals("1-1 New year\n", body(edit));
        ((EditText) edit.findViewById(R.id.body)).append("7-5 Meeting\n");
        edit.findViewById(R.id.confirm).performClick();
        // On saving, the final newline of the edited text is not written to the file.
        assertEquals("1-1 New year\n7-5 Meeting", read("begivenheder.txt"));
        back(edit);
        // After returning, the reloaded month shows the new event in the cell for day 7.
        assertEquals("Meeting", cell(7));
    }

    @Test
    public void settingsShowTheirValuesAndTheMonthFollowsThem() {
        prefs.edit().putString("prefkey_ftp_backup_host", "example.org").putString("prefkey_ftp_backup_password", "secret").commit();
        start();
        shadowOf(app).clickMenuItem(R.id.setup);
        Opsaetning setup = next(app, Opsaetning.class);
        // The screen has two top-level entries, and the first category holds six preferences.
        assertEquals(2, setup.getPreferenceScreen().getPreferenceCount());
        assertEquals(6, ((PreferenceCategory) setup.getPreferenceScreen().getPreference(0)).getPreferenceCount());
        // A set value appears in parentheses after the title. The password is masked with
        // asterisks, and an unset user shows the title alone.
        assertEquals("FTP host (example.org)", setup.findPreference("prefkey_ftp_backup_host").getSummary().toString());
        assertEquals("FTP password (******)", setup.findPreference("prefkey_ftp_backup_password").getSummary().toString());
        assertEquals("FTP user", setup.findPreference("prefkey_ftp_backup_user").getSummary().toString());
        ((EditTextPreference) setup.findPreference("prefkey_textsize_note_column")).setText("20");
        // The summary follows `setText` at once, without leaving the screen.
        assertEquals("Text size of the note column (20)", setup.findPreference("prefkey_textsize_note_column").getSummary().toString());

        ((CheckBoxPreference) setup.findPreference("prefkey_checkbox_vis_uge_nr")).setChecked(false);
        setup.finish();
        // Cycling the main activity through pause, stop, restart and resume makes it apply the
        // changed preferences before the checks.
        controller.pause().stop().restart().resume();
        // Days 1 to 28 exist in every month, so the loop never reaches a hidden row.
        for (int i = 1; i <= 28; i++)
            assertFalse(app.TextViewDagArray[i].getText().toString().contains("Week"));
        // `getTextSize` returns pixels. Dividing by the display density brings it back to the set
        // size of 20, within 0.01.
        assertEquals(20, app.TextViewDagTextArray[1].getTextSize() / app.getResources().getDisplayMetrics().density, 0.01);
    }

    @Test
    public void aboutShowsTheVersion() {
        start();
        shadowOf(app).clickMenuItem(R.id.om);
        About about = next(app, About.class);
        // `About` sets a bare `TextView` as its content, so it is the first child of the content
        // frame.
        TextView text = (TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("ZaldeNix 1.18", text.getText().toString());
    }
}
