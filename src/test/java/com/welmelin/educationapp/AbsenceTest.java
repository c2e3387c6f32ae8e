/*
 * Robolectric tests for the absence screen, reached through the app's own buttons from
 * MainActivity through Mes_etude and settings_etude. They check the row order and formatting of
 * the list, the header counters and bars per type against stored limits, the add flow through
 * add_abs with its required date and time, the limits dialog, and deleting a row through its popup
 * menu. Each hop builds the next activity from the intent the previous click recorded, and the
 * main field keeps a context for opening DBConnection in assertions.
 */
package com.welmelin.educationapp;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AbsenceTest {

    /**
     * Context used by the tests to read the database after the screens have acted on it.
     */
    private MainActivity main;

    /** MainActivity (fresh DB) -> Mes_etude -> settings_etude -> absence; seeds rows first. */
    private absence open(abs... seed) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DBConnection bd = new DBConnection(main);
        // Rows are written before navigating, so the absence screen reads them when it is created.
        for (abs a : seed) bd.add_abs(a);
        main.findViewById(R.id.btn_etude).performClick();
        // Under Robolectric a click only records the started intent; the next activity must be
        // built from it by hand.
        Mes_etude hub = Robolectric.buildActivity(Mes_etude.class, shadowOf(main).getNextStartedActivity()).setup().get();
        hub.findViewById(R.id.btn_sett_etude).performClick();
        settings_etude sett = Robolectric.buildActivity(settings_etude.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        sett.findViewById(R.id.btn_absence).performClick();
        return Robolectric.buildActivity(absence.class, shadowOf(sett).getNextStartedActivity()).setup().get();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int progress(absence a, int id) {
        return ((ProgressBar) a.findViewById(id)).getProgress();
    }

    /** Laid-out row, so a popup menu can anchor on its button. */
    private static View row(ListView lv, int i) {
        // Idling lets posted work run, and measuring and laying out at 1080 by 1920 makes the
        // ListView create its child views, which getChildAt then returns.
        shadowOf(Looper.getMainLooper()).idle();
        lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 1080, 1920);
        return lv.getChildAt(i);
    }

    @Test
    public void list_is_newest_first_with_type_and_header_counts_against_limits() {
        // abs arguments as the later assertions read them: id 0, year, month from 1, day, type,
        // hour, minute; so the second row is type 2 on 10 February 2024 at 07:05.
        absence a = open(new abs(0, 2023, 12, 1, 1, 8, 0),
                new abs(0, 2024, 2, 10, 2, 7, 5),
                new abs(0, 2024, 2, 10, 1, 14, 30),
                new abs(0, 2024, 1, 20, 3, 9, 0));
        ListView lv = (ListView) a.findViewById(R.id.listView4);
        assertEquals(View.VISIBLE, lv.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.textView36).getVisibility());
        assertEquals(4, lv.getAdapter().getCount());
        // Newest first: on 10 February 2024 the 14:30 entry precedes the 07:05 one, then 20
        // January 2024, then 1 December 2023; hours and minutes are zero-padded, the day is not.
        String[][] want = {
                {a.getString(R.string.a1), "10 " + a.getString(R.string.m2) + " 2024", "14:30"},
                {a.getString(R.string.a2), "10 " + a.getString(R.string.m2) + " 2024", "07:05"},
                {a.getString(R.string.a3), "20 " + a.getString(R.string.m1) + " 2024", "09:00"},
                {a.getString(R.string.a1), "1 " + a.getString(R.string.m12) + " 2023", "08:00"}};
        for (int i = 0; i < want.length; i++) {
            View r = lv.getAdapter().getView(i, null, lv);
            assertEquals(want[i][0], text(r, R.id.textView23));
            assertEquals(want[i][1], text(r, R.id.textView24));
            assertEquals(want[i][2], text(r, R.id.textView25));
        }
        // Two of type 1 against the limit 5: count/limit and 40 %; one of type 2: 20 %.
        assertEquals("2/5", text(a.getWindow().getDecorView(), R.id.textView32));
        assertEquals(40, progress(a, R.id.progressBar2));
        assertEquals("1/5", text(a.getWindow().getDecorView(), R.id.textView33));
        assertEquals(20, progress(a, R.id.progressBar));
    }

    @Test
    public void add_abs_needs_date_then_time_and_saves_the_absence() {
        // No seed rows, so the list is empty and the counter shows the default limit of 5.
        absence a = open();
        // An empty list shows the empty-state text instead.
        assertEquals(View.GONE, a.findViewById(R.id.listView4).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.textView36).getVisibility());
        assertEquals("0/5", text(a.getWindow().getDecorView(), R.id.textView32));
        assertEquals(0, progress(a, R.id.progressBar2));
        // imageButton12 opens add_abs.
        a.findViewById(R.id.imageButton12).performClick();
        Intent toAdd = shadowOf(a).getNextStartedActivity();
        assertEquals(add_abs.class.getName(), toAdd.getComponent().getClassName());
        add_abs add = Robolectric.buildActivity(add_abs.class, toAdd).setup().get();

        // Saving with no date gives the choos_date toast and starts no activity.
        add.findViewById(R.id.add_abss).performClick();
        assertEquals(add.getString(R.string.choos_date), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(add).getNextStartedActivity());

        add.findViewById(R.id.editText8).performClick();
        DatePickerDialog dd = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 2 is March, shown as 05/03/2024 and stored as month 3.
        dd.updateDate(2024, 2, 5);
        dd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("05/03/2024", ((EditText) add.findViewById(R.id.editText8)).getText().toString());
        add.findViewById(R.id.add_abss).performClick();
        // With a date but no time the refusal moves on to choos_time.
        assertEquals(add.getString(R.string.choos_time), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(add).getNextStartedActivity());

        add.findViewById(R.id.editText12).performClick();
        TimePickerDialog td = (TimePickerDialog) ShadowDialog.getLatestDialog();
        td.updateTime(8, 15);
        td.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) add.findViewById(R.id.spinner8)).setSelection(1);
        add.findViewById(R.id.add_abss).performClick();

        // A successful save returns by starting absence.
        Intent back = shadowOf(add).getNextStartedActivity();
        assertEquals(absence.class.getName(), back.getComponent().getClassName());
        ArrayList<abs> all = new DBConnection(main).get_all_abs();
        assertEquals(1, all.size());
        abs s = all.get(0);
        assertEquals("2024-3-5 type 2 8:15", s.getYear() + "-" + s.getMo() + "-" + s.getDay()
                + " type " + s.getType() + " " + s.getH() + ":" + s.getM());

        // A new absence screen built from the return intent reads the saved row.
        absence a2 = Robolectric.buildActivity(absence.class, back).setup().get();
        ListView lv = (ListView) a2.findViewById(R.id.listView4);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals(a2.getString(R.string.a2), text(lv.getAdapter().getView(0, null, lv), R.id.textView23));
        // textView33 counts type 2, so the new absence shows as 1/5.
        assertEquals("1/5", text(a2.getWindow().getDecorView(), R.id.textView33));
    }

    @Test
    public void limits_dialog_stores_both_limits_and_refreshes_header() {
        absence a = open(new abs(0, 2024, 1, 5, 1, 8, 0), new abs(0, 2024, 1, 6, 1, 8, 0));
        // The sett button opens the limits dialog, whose two fields start at the stored limits, 5
        // each.
        a.findViewById(R.id.sett).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText e1 = (EditText) d.findViewById(R.id.editText9);
        // editText holds the second limit, shown against type 2 in textView33; editText9 holds the
        // first, shown in textView32.
        EditText e2 = (EditText) d.findViewById(R.id.editText);
        assertEquals("5", e1.getText().toString());
        assertEquals("5", e2.getText().toString());

        // An empty field disables saving until it is filled again.
        e2.setText("");
        assertFalse(d.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        e2.setText("4");
        assertTrue(d.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        // Both fields are now filled: 1 for the first limit and 4 for the second.
        e1.setText("1");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        DBConnection bd = new DBConnection(main);
        assertEquals(1, bd.get_metadata_abs1());
        assertEquals(4, bd.get_metadata_abs2());
        // Two absences over a limit of one: the bar is capped at 100.
        assertEquals("2/1", text(a.getWindow().getDecorView(), R.id.textView32));
        assertEquals(100, progress(a, R.id.progressBar2));
        // No type 2 absences are stored, so its counter is 0/4 and its bar 0.
        assertEquals("0/4", text(a.getWindow().getDecorView(), R.id.textView33));
        assertEquals(0, progress(a, R.id.progressBar));

        // Text that is not a whole number writes neither limit.
        a.findViewById(R.id.sett).performClick();
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editText9)).setText("3");
        ((EditText) d.findViewById(R.id.editText)).setText("x");
        // The first field holds a valid 3, yet the stored limits stay 1 and 4, so both are
        // rejected together.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(1, bd.get_metadata_abs1());
        assertEquals(4, bd.get_metadata_abs2());
    }

    @Test
    public void row_menu_delete_removes_that_absence() {
        // Newest first puts the March type 2 absence in row 0.
        absence a = open(new abs(0, 2024, 1, 5, 1, 8, 0), new abs(0, 2024, 3, 6, 2, 9, 0));
        ListView lv = (ListView) a.findViewById(R.id.listView4);
        // imageButton14 opens a popup menu; its item at position 1 leads, after the confirm
        // dialog, to the deletion.
        row(lv, 0).findViewById(R.id.imageButton14).performClick();
        ListView menu = (ListView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList<abs> left = new DBConnection(main).get_all_abs();
        assertEquals(1, left.size());
        // The row left is type 1, which shows that row 0, the newer type 2 absence, was removed.
        assertEquals(1, left.get(0).getType());
        // The same ListView now has one row, so the screen refreshed without being rebuilt.
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("0/5", text(a.getWindow().getDecorView(), R.id.textView33));
        assertEquals("1/5", text(a.getWindow().getDecorView(), R.id.textView32));
    }
}
