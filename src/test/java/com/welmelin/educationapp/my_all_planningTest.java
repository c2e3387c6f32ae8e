/*
 * Checks the planning list under Robolectric. A slot added to the seeded current planning gets its
 * reminder at once. A new planning then gets two slots without changing the alarm count. Making
 * the new planning current replaces the armed reminders with exactly its own slots. Helpers open a
 * planning, add a slot through two time pickers and return to the list, each rebuilding a screen
 * from the intent its predecessor started.
 */
package com.welmelin.educationapp;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class my_all_planningTest {

    @Test
    public void new_planning_with_two_slots_made_current_swaps_reminders() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A subject is seeded first so that add_rev's spinner has an entry for setSelection(1) to
        // pick.
        new DBConnection(main).add_mat(new mada(1, "Maths", 2));
        main.findViewById(R.id.btn_etude).performClick();
        Mes_etude etude = Robolectric.buildActivity(Mes_etude.class, shadowOf(main).getNextStartedActivity()).setup().get();
        etude.findViewById(R.id.btn_planning).performClick();
        my_all_planning list = Robolectric.buildActivity(my_all_planning.class, shadowOf(etude).getNextStartedActivity()).setup().get();
        AlarmManager am = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);

        // A slot in the seeded current planning: armed at once by add_rev.
        list = back(addSlot(open(list, 0), 2, 8, 9));
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());

        list.findViewById(R.id.plan_add).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.plan_nm)).setText("Exams");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView lv = (ListView) list.findViewById(R.id.list_plan);
        assertEquals(2, lv.getAdapter().getCount());
        // getItem(1) is the new planning; its id is kept to compare with the current planning
        // after plan_use.
        int idp = ((cls_plan) lv.getAdapter().getItem(1)).id;

        list = back(addSlot(addSlot(open(list, 1), 3, 10, 11), 5, 14, 15));
        // Still one alarm: the two slots stored in a planning that is not current are not armed.
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());

        lv = (ListView) list.findViewById(R.id.list_plan);
        // plan_use on row 1 makes the new planning current; the checks below follow straight after
        // the click.
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.plan_use).performClick();

        DBConnection bd = new DBConnection(main);
        assertEquals(idp, bd.get_id_planning_courant());
        Set<Integer> expected = new HashSet<>();
        ArrayList<cls_rev> slots = bd.get_all_rev_by_pl(idp);
        for (cls_rev r : slots) expected.add(r.id);
        // Each alarm's request code is read from its pending intent; matching this set to the slot
        // ids shows both new slots are armed and the first planning's slot no longer is.
        Set<Integer> armed = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms())
            armed.add(shadowOf(a.operation).getRequestCode());
        // Checking the size first keeps two empty sets from passing the equality check.
        assertEquals(2, expected.size());
        assertEquals(expected, armed);
        View cur = lv.getAdapter().getView(1, null, lv);
        // plan_state marks the current planning: shown on row 1, gone on row 0.
        assertEquals(View.VISIBLE, cur.findViewById(R.id.plan_state).getVisibility());
        assertEquals(View.GONE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.plan_state).getVisibility());
    }

    /**
     * Clicks plan_open on a row made by the adapter and builds add_planning from the intent it
     * started.
     */
    private static add_planning open(my_all_planning list, int row) {
        ListView lv = (ListView) list.findViewById(R.id.list_plan);
        lv.getAdapter().getView(row, null, lv).findViewById(R.id.plan_open).performClick();
        return Robolectric.buildActivity(add_planning.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /**
     * imageButton4 leaves add_planning by starting my_all_planning again, so the list is a new
     * instance rather than a resumed one.
     */
    private static my_all_planning back(add_planning ap) {
        ap.findViewById(R.id.imageButton4).performClick();
        return Robolectric.buildActivity(my_all_planning.class, shadowOf(ap).getNextStartedActivity()).setup().get();
    }

    /**
     * Finds the day column by its tag and opens add_rev from its add_time button. It picks both
     * hours, selects spinner entry 1 and saves. add_rev then starts add_planning again, which is
     * returned so calls can chain.
     */
    private static add_planning addSlot(add_planning ap, int day, int h1, int h2) {
        LinearLayout week = (LinearLayout) ap.findViewById(R.id.planning);
        week.findViewWithTag(day).findViewById(R.id.add_time).performClick();
        add_rev ar = Robolectric.buildActivity(add_rev.class, shadowOf(ap).getNextStartedActivity()).setup().get();
        pick(ar, R.id.editText, h1);
        pick(ar, R.id.editText2, h2);
        ((Spinner) ar.findViewById(R.id.spinner)).setSelection(1);
        ar.findViewById(R.id.add_rev).performClick();
        return Robolectric.buildActivity(add_planning.class, shadowOf(ar).getNextStartedActivity()).setup().get();
    }

    /**
     * Opens a field's time picker, sets the hour with minute 0, confirms and idles so the field is
     * filled before the next pick.
     */
    private static void pick(add_rev ar, int field, int hour) {
        ar.findViewById(field).performClick();
        TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
        t.updateTime(hour, 0);
        t.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
