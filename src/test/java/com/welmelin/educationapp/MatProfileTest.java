/*
 * Tests the subject profile screen reached through Mes_etude and module. It covers the weighted
 * average of the selected semester and its progress bar, changing the subject's coefficient, and
 * saving, replacing and removing a goal per semester. open() seeds a fresh DB, fills the shared
 * fields and walks the screens; toProfile is kept so a test can rebuild the profile after changing
 * the DB. Edits go through submit(), which fills the dialog's field and presses its positive
 * button.
 */
package com.welmelin.educationapp;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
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
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MatProfileTest {

    private DBConnection bd;
    private int maths, sem1, sem2;
    /**
     * The intent module used to open Maths, kept so the profile can be built again over changed
     * data.
     */
    private Intent toProfile;

    /**
     * Fresh DB, subjects Maths (cof 2) and Physics, a second semester and the given marks of
     * Maths ({semester 1 or 2, value, cof}); then MainActivity -> Mes_etude -> module -> Maths.
     */
    private mat_profile open(float[]... marks) {
        Screens.wifiOnly();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        bd = new DBConnection(main);
        bd.add_mat(new mada(0, "Maths", 2));
        bd.add_mat(new mada(0, "Physics", 1));
        bd.add_sem(new cls_sem(0, "Semester 2"));
        ArrayList<mada> m = bd.get_all_mat();
        maths = m.get(0).getId();
        ArrayList<cls_sem> s = bd.get_all_sem();
        sem1 = s.get(0).getId();
        sem2 = s.get(1).getId();
        // Each mark is {semester, value, cof}: semester 1 maps to sem1, any other value to sem2,
        // and the float cof is cut to an int.
        for (float[] k : marks)
            bd.add_note(new note(0, maths, k[0] == 1 ? sem1 : sem2, k[1], 2024, 1, 10, 1, "", (int) k[2]));
        // A mark of another subject must not count.
        bd.add_note(new note(0, m.get(1).getId(), sem1, 2f, 2024, 1, 10, 1, "", 5));

        main.findViewById(R.id.btn_etude).performClick();
        Mes_etude hub = Robolectric.buildActivity(Mes_etude.class, shadowOf(main).getNextStartedActivity()).setup().get();
        hub.findViewById(R.id.btn_module).performClick();
        module mod = Robolectric.buildActivity(module.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        ListView lv = (ListView) mod.findViewById(R.id.list_mat);
        // Row 0 of the module list is Maths, the first subject added.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.mat_open).performClick();
        toProfile = shadowOf(mod).getNextStartedActivity();
        assertEquals(maths, toProfile.getIntExtra("id", -1));
        return Robolectric.buildActivity(mat_profile.class, toProfile).setup().get();
    }

    private static String text(mat_profile p, int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    private static int progress(mat_profile p, int id) {
        return ((ProgressBar) p.findViewById(id)).getProgress();
    }

    private static void semester(mat_profile p, int pos) {
        ((Spinner) p.findViewById(R.id.spinner9)).setSelection(pos);
        // Idle so the spinner's selection listener runs and the screen recomputes for the new
        // semester.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the dialog behind the given row, types the value and presses Update. */
    private static AlertDialog submit(mat_profile p, int opener, String value) {
        p.findViewById(opener).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editText9)).setText(value);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idle so the dialog's click work, a save or a refusal toast, is done before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    @Test
    public void shows_the_weighted_average_of_the_selected_semester() {
        // Semester 1: 12 x2 and 15 x1 -> 13; semester 2: 8.
        mat_profile p = open(new float[]{1, 12, 2}, new float[]{1, 15, 1}, new float[]{2, 8, 1});
        assertEquals("Maths", text(p, R.id.textView55));
        assertEquals("2", text(p, R.id.textView59));
        // Physics' mark of 2 with cof 5 would pull this below 13 if it were counted.
        assertEquals("13", text(p, R.id.textView57));
        assertEquals("13", text(p, R.id.textView62));
        // 13 / 20 * 100 = 65.
        assertEquals(65, progress(p, R.id.circularProgressbar));
        // No goal yet, so "-".
        assertEquals("-", text(p, R.id.textView64));

        semester(p, 1);
        assertEquals("8", text(p, R.id.textView57));
        // 8 / 20 * 100 = 40.
        assertEquals(40, progress(p, R.id.circularProgressbar));

        // A semester without marks shows "-" and empty bars.
        bd.add_sem(new cls_sem(0, "Semester 3"));
        // Rebuilt so the new semester appears in the spinner, at position 2.
        p = Robolectric.buildActivity(mat_profile.class, toProfile).setup().get();
        semester(p, 2);
        assertEquals("-", text(p, R.id.textView57));
        assertEquals("-", text(p, R.id.textView62));
        assertEquals(0, progress(p, R.id.circularProgressbar));
    }

    @Test
    public void changes_the_coefficient_and_refuses_bad_ones() {
        mat_profile p = open();
        p.findViewById(R.id.edit_cof).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText e = (EditText) d.findViewById(R.id.editText9);
        assertEquals("2", e.getText().toString());
        e.setText("");
        // An empty field disables Update, so nothing can be submitted.
        assertFalse(d.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        d.dismiss();

        // 0 gets cof_err2 and a non-integer gets cof_err; neither changes the stored 2.
        submit(p, R.id.edit_cof, "0");
        assertEquals(p.getString(R.string.cof_err2), ShadowToast.getTextOfLatestToast());
        submit(p, R.id.edit_cof, "1.5");
        assertEquals(p.getString(R.string.cof_err), ShadowToast.getTextOfLatestToast());
        assertEquals(2, bd.get_mat(maths).getCof());

        submit(p, R.id.edit_cof, "4");
        assertEquals(4, bd.get_mat(maths).getCof());
        assertEquals("4", text(p, R.id.textView59));
    }

    @Test
    public void adds_changes_and_removes_the_goal_of_the_selected_semester() {
        mat_profile p = open(new float[]{1, 12, 2}, new float[]{1, 15, 1});
        submit(p, R.id.up_goal, "14");
        assertEquals(14f, bd.get_goal(maths, sem1).getVal(), 0f);
        assertNull(bd.get_goal(maths, sem2));
        assertEquals("14", text(p, R.id.textView64));
        // Average 13 against goal 14: 13 / 14 * 100 = 92.86, shown as 92.
        assertEquals(92, progress(p, R.id.progressBar3));

        // A second save changes the same goal; an average above the goal fills the bar.
        submit(p, R.id.up_goal, "10.5");
        // Saving again replaces the goal instead of adding a row.
        assertEquals(1, bd.get_all_goal().size());
        assertEquals(10.5f, bd.get_goal(maths, sem1).getVal(), 0f);
        assertEquals("10.5", text(p, R.id.textView64));
        // 13 / 10.5 would be above 100 percent; the bar shows 100.
        assertEquals(100, progress(p, R.id.progressBar3));

        // Outside the 0 - 20 scale, or not a number: refused, goal kept.
        submit(p, R.id.up_goal, "21");
        // 21 is above the 0 - 20 scale; "abc" gets the same cof_err message as a bad coefficient.
        assertEquals(p.getString(R.string.syst_val), ShadowToast.getTextOfLatestToast());
        submit(p, R.id.up_goal, "abc");
        assertEquals(p.getString(R.string.cof_err), ShadowToast.getTextOfLatestToast());
        assertEquals(10.5f, bd.get_goal(maths, sem1).getVal(), 0f);

        // Zero removes it.
        submit(p, R.id.up_goal, "0");
        // A goal of zero deletes the stored goal and clears the display.
        assertNull(bd.get_goal(maths, sem1));
        assertEquals("-", text(p, R.id.textView64));
        assertEquals(0, progress(p, R.id.progressBar3));

        // The goal belongs to the semester selected when it is saved.
        semester(p, 1);
        submit(p, R.id.up_goal, "9");
        // The goal lands on sem2 while sem1 stays empty.
        assertEquals(9f, bd.get_goal(maths, sem2).getVal(), 0f);
        assertNull(bd.get_goal(maths, sem1));
    }
}
