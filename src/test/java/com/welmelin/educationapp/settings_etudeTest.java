/*
 * Checks the study settings screen under Robolectric. A mark and a goal are seeded on the first
 * semester. The test then adds a second semester through the add dialog, deletes the first, and
 * checks that its marks and goals went with it. Along the way it checks the syllabus button's
 * "from" extra, that the add button stays disabled until a name is typed, that the one semester
 * left has no delete control, and that back returns to Mes_etude.
 */
package com.welmelin.educationapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class settings_etudeTest {

    @Test
    public void add_a_semester_and_delete_one_with_its_notes_and_goals() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DBConnection bd = new DBConnection(main);
        int ids = ((cls_sem) bd.get_all_sem().get(0)).getId();
        bd.add_note(new note(0, 1, ids, 12f, 2024, 1, 10, 1, "", 1));
        bd.add_goal(new cls_goal(0, ids, 1, 14f));
        // The seeding connection is closed before the activities open; a fresh one on sett is used
        // for the checks.
        bd.close();

        main.findViewById(R.id.btn_etude).performClick();
        Mes_etude hub = Robolectric.buildActivity(Mes_etude.class, shadowOf(main).getNextStartedActivity()).setup().get();
        hub.findViewById(R.id.btn_sett_etude).performClick();
        settings_etude sett = Robolectric.buildActivity(settings_etude.class, shadowOf(hub).getNextStartedActivity()).setup().get();

        // "from"="sett" so syllabus comes back here
        sett.findViewById(R.id.btn_syllabus).performClick();
        assertEquals("sett", shadowOf(sett).getNextStartedActivity().getStringExtra("from"));

        // add: the button is disabled while the name is empty
        sett.findViewById(R.id.btn_add_sem).performClick();
        AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
        Button ok = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(ok.isEnabled());
        ((EditText) dlg.findViewById(R.id.editText_sem)).setText("Semester 2");
        // Enabled right after setText, with no idle, so the button follows the name field's change
        // at once.
        assertTrue(ok.isEnabled());
        ok.performClick();
        // Idling runs what the confirm click posted, so the new semester is stored before
        // get_all_sem reads it.
        ShadowLooper.idleMainLooper();
        bd = new DBConnection(sett);
        ArrayList<cls_sem> all = bd.get_all_sem();
        assertEquals(2, all.size());
        // The added semester comes after the seeded one in get_all_sem's order.
        assertEquals("Semester 2", all.get(1).getNom());

        // delete the first semester after confirming
        ListView lv = (ListView) sett.findViewById(R.id.listView_sem);
        View row = lv.getAdapter().getView(0, null, lv);
        // With two semesters the first row shows its delete box.
        assertEquals(View.VISIBLE, row.findViewById(R.id.sup_sem_box).getVisibility());
        row.findViewById(R.id.sup_sem).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        all = bd.get_all_sem();
        assertEquals(1, all.size());
        assertEquals("Semester 2", all.get(0).getNom());
        // The seeded mark and goal were both on the deleted semester, so both are gone;
        // get_all_goal counts goals across all semesters.
        assertEquals(0, bd.get_all_note_by_sem(ids).size());
        assertEquals(0, bd.get_all_goal().size());
        assertEquals(1, lv.getAdapter().getCount());
        // the last semester stays: its row has no delete
        assertEquals(View.GONE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.sup_sem_box).getVisibility());
        bd.close();

        sett.findViewById(R.id.imageButton_sett_back).performClick();
        assertEquals(Mes_etude.class.getName(), shadowOf(sett).getNextStartedActivity().getComponent().getClassName());
    }
}
