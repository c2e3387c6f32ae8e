/*
 * Drives the subject screen under Robolectric. It walks from the main screen through Mes_etude to
 * module and adds subjects through the add dialog, checking that a zero coefficient is refused. It
 * then checks a list row and the profile it opens. Next it seeds a revision slot with its alarm,
 * plus a mark and a goal, for the first subject, and checks that deleting the subject removes all
 * of them. Each screen is built from the intent the previous one started, so the order of clicks
 * sets the path.
 */
package com.welmelin.educationapp;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class moduleTest {

    @Test
    public void subjects_add_refuse_zero_open_profile_delete_with_slots() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_etude).performClick();
        // getNextStartedActivity pops the intent the click queued, so each build must come right
        // after its click.
        Mes_etude etude = Robolectric.buildActivity(Mes_etude.class, shadowOf(main).getNextStartedActivity()).setup().get();
        etude.findViewById(R.id.btn_module).performClick();
        module m = Robolectric.buildActivity(module.class, shadowOf(etude).getNextStartedActivity()).setup().get();

        add(m, "Maths", "3");
        // A coefficient of 0 is refused with the cof_err2 toast and adds no row, which is why the
        // count below is 2, not 3.
        add(m, "Physics", "0");
        assertEquals(m.getString(R.string.cof_err2), ShadowToast.getTextOfLatestToast());
        add(m, "Physics", "2");

        ListView lv = (ListView) m.findViewById(R.id.list_mat);
        assertEquals(2, lv.getAdapter().getCount());
        // Asks the adapter for row 0 directly, with no convertView, so the list needs no measure
        // or layout pass first.
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("Maths", ((TextView) row.findViewById(R.id.mat_name)).getText().toString());
        // The expected text goes through the subj_cof_line format string with 3, so the check
        // follows the string resource rather than a fixed wording.
        assertEquals(m.getString(R.string.subj_cof_line, 3), ((TextView) row.findViewById(R.id.mat_cof)).getText().toString());

        row.findViewById(R.id.mat_open).performClick();
        Intent toProfile = shadowOf(m).getNextStartedActivity();
        mat_profile p = Robolectric.buildActivity(mat_profile.class, toProfile).setup().get();
        assertEquals("Maths", ((TextView) p.findViewById(R.id.textView55)).getText().toString());

        // A slot of this subject in the current planning, with its reminder armed, goes with it.
        DBConnection bd = new DBConnection(m);
        // The profile intent carries the subject id under "id"; 0 is only the fallback if the
        // extra is absent, and the slot, mark and goal below are all keyed by this id.
        int idm = toProfile.getIntExtra("id", 0);
        // get_next_id("revision") + 1 gives a fresh slot id, and the slot is put in the current
        // planning, so start_all_alarm arms it and the one alarm below exists.
        bd.add_rev(new cls_rev(bd.get_next_id("revision") + 1, idm, 2, 8, 0, 0, 9, bd.get_id_planning_courant()));
        new Alarm_rev_time().start_all_alarm(m);
        AlarmManager am = (AlarmManager) m.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        // and its marks and goals in every semester
        int ids = ((cls_sem) bd.get_all_sem().get(0)).getId();
        bd.add_note(new note(0, idm, ids, 12f, 2024, 1, 10, 1, "", 1));
        bd.add_goal(new cls_goal(0, ids, idm, 14f));

        row.findViewById(R.id.mat_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the confirm click before the checks, so the list and the
        // database already show the delete.
        shadowOf(Looper.getMainLooper()).idle();
        // One row left means only Maths went; the next lines check that its slot, alarm, mark and
        // goal went with it.
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals(0, bd.get_all_rev_by_pl(bd.get_id_planning_courant()).size());
        assertEquals(0, shadowOf(am).getScheduledAlarms().size());
        assertEquals(0, bd.get_all_note_by_sem(ids).size());
        assertEquals(0, bd.get_all_goal().size());

        // Marks and the other subject's profile still open.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.mat_open).performClick();
        // The Physics row, now first, still opens its profile; Screens.next builds the activity
        // from the intent m last started.
        assertEquals("Physics", ((TextView) Screens.next(m, mat_profile.class).findViewById(R.id.textView55)).getText().toString());
        // Back from module leads to Mes_etude, and from there the settings and notes screens still
        // open after the delete.
        m.onBackPressed();
        Mes_etude back = Screens.next(m, Mes_etude.class);
        back.findViewById(R.id.btn_sett_etude).performClick();
        settings_etude sett = Screens.next(back, settings_etude.class);
        sett.findViewById(R.id.btn_notes).performClick();
        Screens.next(sett, notes.class);
    }

    /**
     * Opens the add dialog, fills name and coefficient, confirms and idles the looper so the list
     * is refreshed before the caller checks it; a refused input leaves its toast as the latest
     * one.
     */
    private static void add(module m, String name, String cof) {
        m.findViewById(R.id.mat_add).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.mat_nm)).setText(name);
        ((EditText) d.findViewById(R.id.mat_cf)).setText(cof);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
