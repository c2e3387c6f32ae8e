/*
 * Drives the weekly planning screens end to end under Robolectric. It walks from MainActivity to a
 * planning, then adds, edits and deletes revision slots through add_rev and update_rev. Each test
 * checks the database rows, the slot list shown under the weekday and the alarms held by the
 * shadow AlarmManager. Every step clicks a view and then builds the activity that click started
 * with Screens.next, so the steps must follow the app's own navigation order. Time fields are
 * filled through their TimePickerDialog by pick, and refused saves are checked by refused, which
 * also asserts that no screen was started.
 */
package com.welmelin.educationapp;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import static com.welmelin.educationapp.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlanningTest {

    /**
     * Weekday used for every slot. It is compared with Calendar.DAY_OF_WEEK in at, where 3 is
     * Calendar.TUESDAY, and it is also the tag of that weekday's row.
     */
    static final int DAY = 3;
    /**
     * One week in milliseconds, 604,800,000, the repeat interval expected for a slot reminder.
     */
    static final long WEEK = 7L * 24 * 60 * 60 * 1000;

    @Test
    public void add_rev_refuses_incomplete_slots_then_adds_it_under_its_day_and_arms_it() {
        MainActivity main = start();
        add_planning ap = planning(main, 0);
        week(ap, DAY).findViewById(R.id.add_time).performClick();
        add_rev ar = next(ap, add_rev.class);

        // The save is refused step by step: with nothing picked it gives er2, and with only a
        // start it gives er3. An end equal to the start (9:00) or before it (8:45) gives er4, and
        // valid times with the spinner still at position 0 give er1.
        refused(ar, R.id.add_rev, R.string.er2);
        pick(ar, R.id.editText, 9, 0);
        refused(ar, R.id.add_rev, R.string.er3);
        pick(ar, R.id.editText2, 9, 0);
        refused(ar, R.id.add_rev, R.string.er4);
        pick(ar, R.id.editText2, 8, 45);
        refused(ar, R.id.add_rev, R.string.er4);
        pick(ar, R.id.editText2, 10, 30);
        refused(ar, R.id.add_rev, R.string.er1);
        // The refused attempts keep the last picked values in the fields.
        assertEquals("09:00", ((EditText) ar.findViewById(R.id.editText)).getText().toString());
        assertEquals("10:30", ((EditText) ar.findViewById(R.id.editText2)).getText().toString());
        DBConnection bd = new DBConnection(main);
        // Nothing reaches the database or the AlarmManager while the save is refused; the test
        // expects planning 1 behind list row 0.
        assertEquals(0, bd.get_all_rev_by_pl(1).size());
        assertEquals(0, alarms(main).size());

        ((Spinner) ar.findViewById(R.id.spinner)).setSelection(1);
        // before, after and el bracket the save click so that reminder can map the alarm's
        // elapsed-clock trigger back to a wall-clock time.
        Calendar before = Calendar.getInstance();
        long el = SystemClock.elapsedRealtime();
        ar.findViewById(R.id.add_rev).performClick();
        Calendar after = Calendar.getInstance();
        ap = next(ar, add_planning.class);

        assertEquals(1, bd.get_all_rev_by_pl(1).size());
        // The slot's database id is later matched against the alarm's request code.
        int idr = ((cls_rev) bd.get_all_rev_by_pl(1).get(0)).id;
        LinearLayout day = slots(ap, DAY);
        assertEquals(1, day.getChildCount());
        // The slot appears only under its own day; the next day's list stays empty.
        assertEquals(0, slots(ap, DAY + 1).getChildCount());
        assertEquals("Maths", text(day.getChildAt(0), R.id.name_rev));
        assertEquals("09:00 - 10:30", text(day.getChildAt(0), R.id.time_rev));
        reminder(main, idr, before, after, el, 9, 0);
    }

    @Test
    public void update_rev_changes_times_and_rearms_then_delete_cancels() {
        MainActivity main = start();
        add_planning ap = addSlot(planning(main, 0), 9, 0, 10, 30);
        // The reminder's PendingIntent request code is the slot id, so the id is read from the
        // single armed alarm.
        int idr = shadowOf(alarms(main).get(0).operation).getRequestCode();
        View slot = slots(ap, DAY).getChildAt(0);
        // Clicking ln_hide reveals the edit section that holds the edit and delete buttons.
        slot.findViewById(R.id.ln_hide).performClick();
        assertEquals(View.VISIBLE, slot.findViewById(R.id.edit_section).getVisibility());
        slot.findViewById(R.id.imageButton6).performClick();
        update_rev ur = next(ap, update_rev.class);
        assertEquals("Maths", ((TextView) ur.findViewById(R.id.textView99)).getText().toString());
        assertEquals("09:00", ((EditText) ur.findViewById(R.id.editText)).getText().toString());
        assertEquals("10:30", ((EditText) ur.findViewById(R.id.editText2)).getText().toString());

        // An end of 8:00 is before the stored 9:00 start, so the update is refused with er4, as an
        // add would be.
        pick(ur, R.id.editText2, 8, 0);
        refused(ur, R.id.update_rev, R.string.er4);
        pick(ur, R.id.editText, 14, 15);
        pick(ur, R.id.editText2, 15, 45);
        Calendar before = Calendar.getInstance();
        long el = SystemClock.elapsedRealtime();
        ur.findViewById(R.id.update_rev).performClick();
        Calendar after = Calendar.getInstance();
        ap = next(ur, add_planning.class);

        // The update keeps the slot's day; getH1 and getM2 return the start hour and end minute
        // set by the picks.
        cls_rev r = new DBConnection(main).get_rev_id(idr);
        assertEquals(DAY, r.j);
        assertEquals(14, r.getH1());
        assertEquals(45, r.getM2());
        assertEquals("14:15 - 15:45", text(slots(ap, DAY).getChildAt(0), R.id.time_rev));
        // The reminder is rearmed for the new start, and because reminder requires exactly one
        // alarm, it also proves the old one is gone.
        reminder(main, idr, before, after, el, 14, 15);

        // Deleting asks for confirmation, and the positive button's handler runs only once the
        // main looper is idled.
        slots(ap, DAY).getChildAt(0).findViewById(R.id.imageButton5).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, alarms(main).size());
        assertEquals(0, new DBConnection(main).get_all_rev_by_pl(1).size());
        // After the delete the screen restarts add_planning, and the fresh instance lists no slot
        // for the day.
        ap = next(ap, add_planning.class);
        assertEquals(0, slots(ap, DAY).getChildCount());
    }

    @Test
    public void slots_of_another_planning_get_no_reminder() {
        MainActivity main = start();
        DBConnection bd = new DBConnection(main);
        // A second planning with id 50 is expected in list row 1.
        bd.add_planning(new cls_plan(50, "Exams"));
        add_planning ap = addSlot(planning(main, 1), 9, 0, 10, 30);
        assertEquals(1, bd.get_all_rev_by_pl(50).size());
        assertEquals("09:00 - 10:30", text(slots(ap, DAY).getChildAt(0), R.id.time_rev));
        // The slot is saved under planning 50 and shown, yet no alarm is armed for it.
        assertEquals(0, alarms(main).size());

        slots(ap, DAY).getChildAt(0).findViewById(R.id.imageButton6).performClick();
        update_rev ur = next(ap, update_rev.class);
        // Only the start changes, to 8:00, while the end stays 10:30, so the update is accepted.
        pick(ur, R.id.editText, 8, 0);
        ur.findViewById(R.id.update_rev).performClick();
        next(ur, add_planning.class);
        assertEquals(8, ((cls_rev) bd.get_all_rev_by_pl(50).get(0)).getH1());
        // Even after an update, no alarm is armed for this planning's slot.
        assertEquals(0, alarms(main).size());
    }

    private static MainActivity start() {
        // setup runs the activity through create, start and resume; the subject added next is the
        // one the saved slots are later shown with, Maths.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        new DBConnection(main).add_mat(new mada(1, "Maths", 2));
        return main;
    }

    /** MainActivity → Mes_etude → my_all_planning → the planning in list row. */
    private static add_planning planning(MainActivity main, int row) {
        main.findViewById(R.id.btn_etude).performClick();
        Mes_etude etude = next(main, Mes_etude.class);
        etude.findViewById(R.id.btn_planning).performClick();
        my_all_planning list = next(etude, my_all_planning.class);
        ListView lv = (ListView) list.findViewById(R.id.list_plan);
        // The row view is built directly from the adapter rather than taken from a laid-out list,
        // and then its plan_open button is clicked.
        lv.getAdapter().getView(row, null, lv).findViewById(R.id.plan_open).performClick();
        return next(list, add_planning.class);
    }

    /**
     * Adds one slot under DAY with the given start and end times and returns the add_planning
     * screen the save goes back to.
     */
    private static add_planning addSlot(add_planning ap, int h1, int m1, int h2, int m2) {
        week(ap, DAY).findViewById(R.id.add_time).performClick();
        add_rev ar = next(ap, add_rev.class);
        pick(ar, R.id.editText, h1, m1);
        pick(ar, R.id.editText2, h2, m2);
        ((Spinner) ar.findViewById(R.id.spinner)).setSelection(1);
        ar.findViewById(R.id.add_rev).performClick();
        return next(ar, add_planning.class);
    }


    /** Weekday day's row (rows are tagged with their day) and its slot list. */
    private static View week(add_planning ap, int day) {
        // findViewWithTag compares with equals, so the int day is boxed to an Integer and matches
        // only a row tagged with an equal Integer.
        return ap.findViewById(R.id.planning).findViewWithTag(day);
    }

    private static LinearLayout slots(add_planning ap, int day) {
        return (LinearLayout) week(ap, day).findViewById(R.id.All_rev);
    }

    /**
     * Clicks a time field, sets its TimePickerDialog to h:m and confirms. It then idles the main
     * looper so the posted time listener fills the field.
     */
    private static void pick(Activity a, int field, int h, int m) {
        a.findViewById(field).performClick();
        TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
        t.updateTime(h, m);
        t.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the save button, checks that the dialog text is the given string resource and
     * dismisses it. A null from getNextStartedActivity then shows the click opened no screen.
     */
    private static void refused(Activity a, int button, int message) {
        a.findViewById(button).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(message), text(d.getWindow().getDecorView(), android.R.id.message));
        d.dismiss();
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    private static List<ScheduledAlarm> alarms(Context c) {
        // Returns every alarm still scheduled in Robolectric's shadow AlarmManager, whatever its
        // receiver.
        return shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * The only alarm is slot idr's weekly reminder at DAY h:m; the clicks ran between before and
     * after (wall clock), with the elapsed clock at el.
     */
    private static void reminder(Context c, int idr, Calendar before, Calendar after, long el, int h, int m) {
        List<ScheduledAlarm> all = alarms(c);
        assertEquals(1, all.size());
        ScheduledAlarm a = all.get(0);
        assertEquals(idr, shadowOf(a.operation).getRequestCode());
        // The reminder uses the elapsed clock with wakeup and repeats every WEEK.
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, a.type);
        assertEquals(WEEK, a.interval);
        // triggerAtTime - el is the delay from the click, and adding it to before or after gives
        // the wall-clock ring time. Either anchor is accepted because the click may straddle a
        // minute boundary.
        assertTrue(at(before, a.triggerAtTime - el, h, m) || at(after, a.triggerAtTime - el, h, m));
    }

    private static boolean at(Calendar from, long delay, int h, int m) {
        Calendar c = (Calendar) from.clone();
        // The delay is cast to int, which holds about 24.8 days of milliseconds, well above one
        // WEEK of 604,800,000.
        c.add(Calendar.MILLISECOND, (int) delay);
        return c.get(Calendar.DAY_OF_WEEK) == DAY && c.get(Calendar.HOUR_OF_DAY) == h && c.get(Calendar.MINUTE) == m;
    }

    private static String text(View v, int id) {
        // Reads the text of the TextView with the given id under v.
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
