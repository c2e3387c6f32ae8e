/*
 * Drives the marks part of the app under Robolectric: adding a mark and its input checks, listing
 * a semester's marks with their weighted average, editing, the row menu's details and delete, and
 * changing the marking scale, which rescales saved marks and goals. Each test calls start() first
 * to seed a fresh DB and fill the shared fields. It then walks from MainActivity to the notes
 * screen by building each next activity from the intent the previous one started, since
 * Robolectric only records started intents. Results are checked both on screen and straight
 * through DBConnection.
 */
package com.welmelin.educationapp;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GradesTest {

    private MainActivity main;
    private DBConnection bd;
    /**
     * Ids read back from the DB in start(). sem1 is the first semester, which exists before any is
     * added by the tests.
     */
    private int maths, physics, sem1;

    /** Fresh DB from MainActivity, with two subjects: Maths (cof 2) and Physics (cof 1). */
    private void start() {
        Screens.wifiOnly();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        bd = new DBConnection(main);
        // The 0 passed as id is not the stored one; getId() on the read-back list gives the real
        // ids, in insertion order.
        bd.add_mat(new mada(0, "Maths", 2));
        bd.add_mat(new mada(0, "Physics", 1));
        ArrayList<mada> m = bd.get_all_mat();
        maths = m.get(0).getId();
        physics = m.get(1).getId();
        // No semester is added before this point, so index 0 is the one the fresh DB starts with.
        sem1 = ((cls_sem) bd.get_all_sem().get(0)).getId();
    }

    /** MainActivity -> Mes_etude -> settings_etude -> notes. */
    private notes openNotes() {
        main.findViewById(R.id.btn_etude).performClick();
        // getNextStartedActivity removes the newest recorded intent, so each click must come just
        // before the read that builds its screen.
        Mes_etude hub = Robolectric.buildActivity(Mes_etude.class, shadowOf(main).getNextStartedActivity()).setup().get();
        hub.findViewById(R.id.btn_sett_etude).performClick();
        settings_etude sett = Robolectric.buildActivity(settings_etude.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        sett.findViewById(R.id.btn_notes).performClick();
        return Robolectric.buildActivity(notes.class, shadowOf(sett).getNextStartedActivity()).setup().get();
    }

    private add_note openAdd(notes n) {
        n.findViewById(R.id.imageButton7).performClick();
        Intent i = shadowOf(n).getNextStartedActivity();
        assertEquals(add_note.class.getName(), i.getComponent().getClassName());
        // The add screen must receive the semester shown in notes, here sem1, as idsem; -1 stands
        // for a missing extra.
        assertEquals(sem1, i.getIntExtra("idsem", -1));
        return Robolectric.buildActivity(add_note.class, i).setup().get();
    }

    /**
     * m is zero-based as in DatePicker, so m = 2 is stored as month 3. The looper is idled so the
     * date callback fills the field before the next click.
     */
    private static void pickDate(android.app.Activity a, int field, int y, int m, int d) {
        a.findViewById(field).performClick();
        DatePickerDialog dd = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dd.updateDate(y, m, d);
        dd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void set(android.app.Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Laid-out row, so a popup menu can anchor on its button. */
    private static View row(ListView lv, int i) {
        // Idle first so pending changes, such as a semester switch, reach the list before it is
        // laid out.
        shadowOf(Looper.getMainLooper()).idle();
        lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // Without a measure and layout pass the ListView has no child views and getChildAt returns
        // null; 1080 x 1920 is a fixed screen-sized box.
        lv.layout(0, 0, 1080, 1920);
        return lv.getChildAt(i);
    }

    /**
     * item picks the popup entry by position: the tests use 0 for details, 1 for edit and 2 for
     * delete.
     */
    private static void rowMenu(notes n, int item) {
        row((ListView) n.findViewById(R.id.listView3), 0).findViewById(R.id.imageButton14).performClick();
        ((ListView) shadowOf(n.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, item, item);
        // Idle so whatever the chosen entry posts, a dialog or a started screen, exists before the
        // caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void add_note_saves_the_mark_and_notes_lists_it() {
        start();
        notes n = openNotes();
        // With no marks, the empty message shows and the average block is hidden.
        assertEquals(View.VISIBLE, n.findViewById(R.id.textView22).getVisibility());
        assertEquals(View.GONE, n.findViewById(R.id.moy).getVisibility());

        add_note a = openAdd(n);
        set(a, R.id.editText2, "14.5");
        ((Spinner) a.findViewById(R.id.spinner3)).setSelection(1);
        ((Spinner) a.findViewById(R.id.spinner4)).setSelection(2);
        // Month 2 here is March, which is why the stored date reads 2024-3-5.
        pickDate(a, R.id.editText4, 2024, 2, 5);
        set(a, R.id.editText15, "2");
        set(a, R.id.editText7, "oral");
        // Type is stored as spinner position plus one: position 2 saves type 3, shown below as
        // note_tp3. Subject position 1 saves Maths; position 0 is refused, as the next test shows.
        a.findViewById(R.id.btn_add).performClick();

        Intent back = shadowOf(a).getNextStartedActivity();
        assertEquals(notes.class.getName(), back.getComponent().getClassName());
        ArrayList<note> all = bd.get_all_note();
        assertEquals(1, all.size());
        note s = all.get(0);
        // One string compares every field at once: subject, semester, value, year-month-day, type,
        // free text and cof.
        assertEquals(maths + " " + sem1 + " 14.5 2024-3-5 3 oral 2", s.getIdm() + " " + s.getIds() + " " + s.getVal()
                + " " + s.getYear() + "-" + s.getMo() + "-" + s.getDay() + " " + s.getType() + " " + s.getNotes() + " " + s.getCof());

        // The notes screen is built from the intent add_note started, so it reads the new row.
        notes n2 = Robolectric.buildActivity(notes.class, back).setup().get();
        ListView lv = (ListView) n2.findViewById(R.id.listView3);
        assertEquals(1, lv.getAdapter().getCount());
        View r = lv.getAdapter().getView(0, null, lv);
        assertEquals("14.5", text(r, R.id.textView23));
        assertEquals("Maths", text(r, R.id.textView24));
        assertEquals(n2.getString(R.string.note_tp3), text(r, R.id.textView26));
        // Day, then the month name resource m3, then the year.
        assertEquals("5 " + n2.getString(R.string.m3) + " 2024", text(r, R.id.textView25));
        // With a single mark the average equals that mark.
        assertEquals("14.5", text(n2.getWindow().getDecorView(), R.id.textView81));
    }

    @Test
    public void add_note_refuses_each_bad_input_and_accepts_the_scale_top() {
        start();
        add_note a = openAdd(openNotes());
        // Refusals come in a fixed order, value, then subject, then date, so each step clears the
        // earlier fault and meets the next one; this is why the date is picked only after this
        // loop.
        String[][] steps = {
                // value, subject position, cof, expected toast
                {"", "1", "1", a.getString(R.string.enter_val)},
                {"12", "0", "1", a.getString(R.string.choos_mat)},
                {"12", "1", "1", a.getString(R.string.choos_date)},
        };
        for (String[] st : steps) {
            set(a, R.id.editText2, st[0]);
            ((Spinner) a.findViewById(R.id.spinner3)).setSelection(Integer.parseInt(st[1]));
            set(a, R.id.editText15, st[2]);
            a.findViewById(R.id.btn_add).performClick();
            assertEquals(st[3], ShadowToast.getTextOfLatestToast());
        }
        // Month 0 is January.
        pickDate(a, R.id.editText4, 2024, 0, 15);
        // With a date set, the value and cof checks are reached: a non-numeric value, a
        // non-integer cof, a zero cof, then values above and below the 0 - 20 scale.
        String[][] after = {
                {"twelve", "1", a.getString(R.string.err_val)},
                {"12", "x", a.getString(R.string.cof_err)},
                {"12", "0", a.getString(R.string.cof_err2)},
                {"20.5", "1", a.getString(R.string.syst_val)},
                {"-1", "1", a.getString(R.string.syst_val)},
        };
        for (String[] st : after) {
            set(a, R.id.editText2, st[0]);
            set(a, R.id.editText15, st[1]);
            a.findViewById(R.id.btn_add).performClick();
            assertEquals(st[2], ShadowToast.getTextOfLatestToast());
        }
        // No refusal started a screen or saved a row.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(0, bd.get_all_note().size());

        // Both ends of the 0 - 20 scale are accepted.
        set(a, R.id.editText2, "20");
        // Subject position 1 and cof "1" remain from the last steps, so only the value changes.
        a.findViewById(R.id.btn_add).performClick();
        assertEquals(notes.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Stored as exactly 20, the top of the default scale.
        assertEquals(20f, ((note) bd.get_all_note().get(0)).getVal(), 0f);
    }

    @Test
    public void notes_show_the_semester_marks_and_the_doubly_weighted_average() {
        start();
        // A second semester holds a mark that the sem1 list must leave out.
        bd.add_sem(new cls_sem(0, "Semester 2"));
        int sem2 = ((cls_sem) bd.get_all_sem().get(1)).getId();
        // Maths (cof 2): 12 x1 and 16 x3 -> 15; Physics (cof 1): 9 -> (15*2 + 9) / 3 = 13.
        bd.add_note(new note(0, maths, sem1, 12f, 2024, 1, 10, 1, "", 1));
        bd.add_note(new note(0, maths, sem1, 16f, 2024, 2, 10, 2, "", 3));
        bd.add_note(new note(0, physics, sem1, 9f, 2024, 3, 1, 1, "", 1));
        bd.add_note(new note(0, physics, sem2, 7.25f, 2024, 6, 1, 1, "", 1));
        notes n = openNotes();

        ListView lv = (ListView) n.findViewById(R.id.listView3);
        // Only the three sem1 marks are listed; the sem2 mark is filtered out.
        assertEquals(3, lv.getAdapter().getCount());
        // The expected order is newest date first: Physics' mark of month 3, then the 16 of month
        // 2, then the 12 of month 1.
        assertEquals("Physics", text(lv.getAdapter().getView(0, null, lv), R.id.textView24));
        assertEquals("16", text(lv.getAdapter().getView(1, null, lv), R.id.textView23));
        assertEquals(View.VISIBLE, n.findViewById(R.id.moy).getVisibility());
        assertEquals("13", text(n.getWindow().getDecorView(), R.id.textView81));
        // 13 on the 0 - 20 scale is 13 / 20 * 100 = 65 percent.
        assertEquals(65, ((ProgressBar) n.findViewById(R.id.progressBar5)).getProgress());

        ((Spinner) n.findViewById(R.id.spinner10)).setSelection(1);
        // row() is called here for its looper idle and layout, so the selection change has
        // reloaded the list before it is counted.
        row(lv, 0);
        assertEquals(1, lv.getAdapter().getCount());
        // sem2 holds only the 7.25 mark, so the average is that value.
        assertEquals("7.25", text(n.getWindow().getDecorView(), R.id.textView81));
    }

    @Test
    public void update_note_changes_the_mark() {
        start();
        bd.add_note(new note(0, maths, sem1, 12f, 2024, 1, 10, 1, "a", 1));
        int id = ((note) bd.get_all_note().get(0)).getId();
        notes n = openNotes();
        // Item 1 of the row menu opens update_note with the mark's id.
        rowMenu(n, 1);
        Intent edit = shadowOf(n).getNextStartedActivity();
        assertEquals(update_note.class.getName(), edit.getComponent().getClassName());
        assertEquals(id, edit.getIntExtra("id", -1));

        update_note u = Robolectric.buildActivity(update_note.class, edit).setup().get();
        // The value is shown as a float string, hence "12.0", and the date as day/month/year
        // without padding.
        assertEquals("12.0", ((EditText) u.findViewById(R.id.editText3)).getText().toString());
        assertEquals("10/1/2024", ((EditText) u.findViewById(R.id.editText5)).getText().toString());
        // Subject position 1 is Maths and type position 0 is type 1, the same offsets as in
        // add_note.
        assertEquals(1, ((Spinner) u.findViewById(R.id.spinner5)).getSelectedItemPosition());
        assertEquals(0, ((Spinner) u.findViewById(R.id.spinner6)).getSelectedItemPosition());

        set(u, R.id.editText3, "15.5");
        set(u, R.id.editText16, "2");
        set(u, R.id.editText6, "b");
        ((Spinner) u.findViewById(R.id.spinner5)).setSelection(2);
        ((Spinner) u.findViewById(R.id.spinner6)).setSelection(1);
        // Month 3 is April, stored as 4. Subject position 2 saves Physics and type position 1
        // saves type 2.
        pickDate(u, R.id.editText5, 2024, 3, 20);
        u.findViewById(R.id.update).performClick();

        Intent back = shadowOf(u).getNextStartedActivity();
        assertEquals(notes.class.getName(), back.getComponent().getClassName());
        // Still one row: the update changes the mark in place.
        assertEquals(1, bd.get_all_note().size());
        note s = bd.get_note(id);
        assertEquals(physics + " " + sem1 + " 15.5 2024-4-20 2 b 2", s.getIdm() + " " + s.getIds() + " " + s.getVal()
                + " " + s.getYear() + "-" + s.getMo() + "-" + s.getDay() + " " + s.getType() + " " + s.getNotes() + " " + s.getCof());

        // Back starts notes again and finishes this screen.
        u.onBackPressed();
        assertEquals(notes.class.getName(), shadowOf(u).getNextStartedActivity().getComponent().getClassName());
        assertTrue(u.isFinishing());
    }

    @Test
    public void row_menu_shows_details_and_deletes() {
        start();
        bd.add_note(new note(0, maths, sem1, 12f, 2024, 1, 10, 2, "oral", 3));
        notes n = openNotes();

        // Item 0 opens a details dialog for the first row's mark.
        rowMenu(n, 0);
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Semester 1", text(info.getWindow().getDecorView(), R.id.textView76));
        assertEquals("Maths", text(info.getWindow().getDecorView(), R.id.textView75));
        assertEquals("12.0", text(info.getWindow().getDecorView(), R.id.textView66));
        // Same unpadded day/month/year format as the edit screen.
        assertEquals("10/1/2024", text(info.getWindow().getDecorView(), R.id.textView71));
        assertEquals(n.getString(R.string.note_tp2), text(info.getWindow().getDecorView(), R.id.textView72));
        assertEquals("3", text(info.getWindow().getDecorView(), R.id.textView73));
        assertEquals("oral", text(info.getWindow().getDecorView(), R.id.textView74));
        info.dismiss();

        // Item 2 asks for confirmation before deleting; the positive button confirms.
        rowMenu(n, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, bd.get_all_note().size());
        // With the last mark gone the screen falls back to its empty state: message shown, list
        // and average hidden.
        assertEquals(View.VISIBLE, n.findViewById(R.id.textView22).getVisibility());
        assertEquals(View.GONE, n.findViewById(R.id.listView3).getVisibility());
        assertEquals(View.GONE, n.findViewById(R.id.moy).getVisibility());
    }

    @Test
    public void notation_change_converts_every_mark_and_goal() {
        start();
        bd.add_note(new note(0, maths, sem1, 15f, 2024, 1, 10, 1, "", 1));
        bd.add_goal(new cls_goal(0, sem1, maths, 12f));
        notes n = openNotes();
        // Entry 0 of this popup opens the notation screen.
        n.findViewById(R.id.imageButton24).performClick();
        ((ListView) shadowOf(n.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        Intent i = shadowOf(n).getNextStartedActivity();
        assertEquals(notation.class.getName(), i.getComponent().getClassName());
        notation nt = Robolectric.buildActivity(notation.class, i).setup().get();
        ListView lv = (ListView) nt.findViewById(R.id.listView6);
        // Three scales, with the first one, id 1, checked as current.
        assertEquals(3, lv.getAdapter().getCount());
        assertTrue(((RadioButton) lv.getAdapter().getView(0, null, lv).findViewById(R.id.radioButton)).isChecked());

        // Refusing leaves the scale and the values alone.
        choose(nt, 1, AlertDialog.BUTTON_NEGATIVE);
        // Scale ids 1, 2 and 3 follow list positions 0, 1 and 2.
        assertEquals(1, bd.get_id_Notation());
        assertEquals(15f, ((note) bd.get_all_note().get(0)).getVal(), 0f);

        // 0 - 20 -> 0 - 10 halves, then 0 - 10 -> 0 - 100 multiplies by ten.
        choose(nt, 1, AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, bd.get_id_Notation());
        assertEquals(7.5f, ((note) bd.get_all_note().get(0)).getVal(), 1e-4f);
        // The goal is rescaled with the marks: 12 halves to 6.
        assertEquals(6f, bd.get_goal(maths, sem1).getVal(), 1e-4f);
        assertTrue(((RadioButton) lv.getAdapter().getView(1, null, lv).findViewById(R.id.radioButton)).isChecked());
        choose(nt, 2, AlertDialog.BUTTON_POSITIVE);
        assertEquals(3, bd.get_id_Notation());
        // 7.5 * 10 = 75 and 6 * 10 = 60; the tolerance absorbs float rounding.
        assertEquals(75f, ((note) bd.get_all_note().get(0)).getVal(), 1e-3f);
        assertEquals(60f, bd.get_goal(maths, sem1).getVal(), 1e-3f);
    }

    /**
     * Clicks the radio button of row pos, which opens a confirm dialog, presses the given button
     * and idles the looper, so any change is applied before the caller checks.
     */
    private static void choose(notation nt, int pos, int button) {
        ListView lv = (ListView) nt.findViewById(R.id.listView6);
        lv.getAdapter().getView(pos, null, lv).findViewById(R.id.radioButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
