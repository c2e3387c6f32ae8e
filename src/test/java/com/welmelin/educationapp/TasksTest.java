/*
 * Tests the task screens and their reminders under Robolectric. mes_tasks lists tasks, add_task
 * and update_task check and save them, and deleting from a list row removes the task. Helpers fill
 * the name, the date and time pickers and the repeat spinner, then follow the app's navigation
 * with Screens.next. Each test checks the saved cls_task, the row shown and the AlarmReceiver_tsk
 * alarms. Rows are read only after the list is idled, measured and laid out, and picker results
 * only after the main looper runs. Repeat position 1 gives status r1 and a one-day interval;
 * position 4 gives r4 and seven days.
 */
package com.welmelin.educationapp;

import static com.welmelin.educationapp.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {

    /**
     * One day in milliseconds, the interval expected for repeat setting 1.
     */
    static final long DAY = 24L * 60 * 60 * 1000;


    /**
     * wifiOnly is set before MainActivity is built; the tasks button then leads to mes_tasks.
     */
    static mes_tasks openTasks() {
        Screens.wifiOnly();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_tasks).performClick();
        return next(main, mes_tasks.class);
    }

    /**
     * Returns now shifted by offset days, keeping the current time of day.
     */
    static Calendar day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, offset);
        return c;
    }

    /**
     * Formats a date the way the task screens show it; Calendar.MONTH is zero-based, hence the +1.
     */
    static String text(Calendar c, int h, int m) {
        return text(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR), h, m);
    }

    static String text(int j, int mo, int y, int h, int m) {
        // For example, day 5, month 3 and 8:05 give "05/03/" followed by the year, then " ,
        // 08:05"; the year is not padded.
        return String.format(Locale.US, "%02d/%02d/%d , %02d:%02d", j, mo, y, h, m);
    }

    static void pickDate(Activity a, Calendar c) {
        a.findViewById(R.id.editText18).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes the zero-based month, so Calendar.MONTH is passed as is.
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The date listener is posted, so the field holds the date only after the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pickTime(Activity a, int h, int m) {
        a.findViewById(R.id.editText19).performClick();
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(h, m);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses save and returns the refusal shown. */
    static String refusal(Activity a) {
        a.findViewById(R.id.button10).performClick();
        // The refusal is read from the latest AlertDialog's message view, and the dialog is left
        // open.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    static View row(ListView lv, int i) {
        shadowOf(Looper.getMainLooper()).idle();
        // A ListView creates child views only during layout, so it is measured and laid out at
        // 1080 by 1920; a row that does not fit has no child, and getChildAt returns null for it.
        lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 1080, 1920);
        return lv.getChildAt(i);
    }

    static TextView tv(View v, int id) {
        return (TextView) v.findViewById(id);
    }

    static List<ScheduledAlarm> alarms(Context c) {
        List<ScheduledAlarm> out = new ArrayList<>();
        // Only alarms whose intent targets AlarmReceiver_tsk are kept, so alarms for books or
        // slots do not count.
        for (ScheduledAlarm a : shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(AlarmReceiver_tsk.class.getName()))
                out.add(a);
        return out;
    }

    /** From the task list, adds a task through add_task and returns the list it goes back to. */
    static mes_tasks add(mes_tasks list, String name, Calendar date, int h, int m, int repeat) {
        // imageButton42 opens add_task; editText17 holds the name and spinner12 the repeat
        // position.
        list.findViewById(R.id.imageButton42).performClick();
        add_task add = next(list, add_task.class);
        ((EditText) add.findViewById(R.id.editText17)).setText(name);
        pickDate(add, date);
        pickTime(add, h, m);
        ((Spinner) add.findViewById(R.id.spinner12)).setSelection(repeat);
        add.findViewById(R.id.button10).performClick();
        return next(add, mes_tasks.class);
    }

    @Test
    public void addTaskRefusesThenSavesListsAndArmsItsRepeatingReminder() {
        mes_tasks list = openTasks();
        list.findViewById(R.id.imageButton42).performClick();
        add_task add = next(list, add_task.class);
        // Refusals come in order: no name gives er33, and a name with no date or a past date gives
        // er22. Today at 00:00, which is not after now, gives er11. Nothing is saved meanwhile.
        assertEquals(add.getString(R.string.er33), refusal(add));
        ((EditText) add.findViewById(R.id.editText17)).setText("Essay");
        assertEquals(add.getString(R.string.er22), refusal(add));
        pickDate(add, day(-1));
        assertEquals(add.getString(R.string.er22), refusal(add));
        pickDate(add, day(0));
        pickTime(add, 0, 0);
        assertEquals(add.getString(R.string.er11), refusal(add));
        assertEquals(0, new DBConnection(add).get_all_tasks().size());

        Calendar tomorrow = day(1);
        pickDate(add, tomorrow);
        pickTime(add, 10, 30);
        ((Spinner) add.findViewById(R.id.spinner12)).setSelection(1);
        // Repeat position 1 is saved as getEnd 1 and armed with a one-day interval.
        add.findViewById(R.id.button10).performClick();
        list = next(add, mes_tasks.class);

        ArrayList<cls_task> all = new DBConnection(list).get_all_tasks();
        assertEquals(1, all.size());
        cls_task t = all.get(0);
        assertEquals("Essay", t.getName());
        assertEquals(1, t.getEnd());
        assertEquals(text(tomorrow, 10, 30), text(t.getJ(), t.getMoi(), t.getYears(), t.getH(), t.getM()));

        List<ScheduledAlarm> al = alarms(list);
        assertEquals(1, al.size());
        assertEquals(DAY, al.get(0).interval);
        // The alarm's request code is the task id, and its "nm" extra is the name.
        assertEquals(t.getId(), shadowOf(al.get(0).operation).getRequestCode());
        assertEquals("Essay", shadowOf(al.get(0).operation).getSavedIntent().getStringExtra("nm"));
        Calendar at = (Calendar) tomorrow.clone();
        at.set(Calendar.HOUR_OF_DAY, 10);
        at.set(Calendar.MINUTE, 30);
        at.set(Calendar.SECOND, 0);
        // Tomorrow at 10:30 on the wall clock is moved onto the elapsed clock; at keeps its
        // milliseconds, which stay within the one-minute tolerance.
        long expected = SystemClock.elapsedRealtime() + at.getTimeInMillis() - System.currentTimeMillis();
        assertTrue(Math.abs(al.get(0).triggerAtTime - expected) < 60000);

        ListView lv = (ListView) list.findViewById(R.id.listView8);
        assertEquals(1, lv.getAdapter().getCount());
        View r = row(lv, 0);
        assertEquals("Essay", tv(r, R.id.task_nm).getText().toString());
        // The row shows status r1 for the daily task and the same date text as the stored fields.
        assertEquals(list.getString(R.string.r1), tv(r, R.id.task_catt).getText().toString());
        assertEquals(text(tomorrow, 10, 30), tv(r, R.id.task_date).getText().toString());
    }

    @Test
    public void taskListShowsEachTasksStatus() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DBConnection bd = new DBConnection(main);
        Calendar now = Calendar.getInstance();
        int y = now.get(Calendar.YEAR);
        // Expected statuses: the one-off task next year shows r0, and the one dated the current
        // minute and the one two years ago show trm. The past task with repeat 4 shows r4.
        bd.add_task(new cls_task(11, "Future once", y + 1, 1, 1, 9, 0, 0));
        bd.add_task(new cls_task(12, "Due now", y, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), 0));
        bd.add_task(new cls_task(13, "Weekly", y - 1, 1, 1, 9, 0, 4));
        bd.add_task(new cls_task(14, "Past once", y - 2, 1, 1, 9, 0, 0));
        main.findViewById(R.id.btn_tasks).performClick();
        mes_tasks list = next(main, mes_tasks.class);

        ListView lv = (ListView) list.findViewById(R.id.listView8);
        assertEquals(4, lv.getAdapter().getCount());
        String[] names = {"Future once", "Due now", "Weekly", "Past once"};
        String[] status = {list.getString(R.string.r0), list.getString(R.string.trm),
                list.getString(R.string.r4), list.getString(R.string.trm)};
        // Only rows showing trm are drawn in color_red; the assertion checks this in both
        // directions.
        int red = list.getResources().getColor(R.color.color_red);
        for (int i = 0; i < 4; i++) {
            View r = row(lv, i);
            assertEquals(names[i], tv(r, R.id.task_nm).getText().toString());
            // Each assertion carries the task name as its message, and rows follow insertion
            // order.
            assertEquals(names[i], status[i], tv(r, R.id.task_catt).getText().toString());
            assertEquals(names[i], status[i].equals(list.getString(R.string.trm)),
                    tv(r, R.id.task_catt).getCurrentTextColor() == red);
        }
        // The first row's date is formatted with padded day, month, hour and minute.
        assertEquals(text(1, 1, y + 1, 9, 0),
                tv(row(lv, 0), R.id.task_date).getText().toString());
    }

    @Test
    public void updateTaskChangesItAndRearmsItsReminder() {
        Calendar tomorrow = day(1);
        mes_tasks list = add(openTasks(), "Essay", tomorrow, 10, 30, 0);
        // The id is kept so the same task can be read back after the update.
        int id = ((cls_task) new DBConnection(list).get_all_tasks().get(0)).getId();
        row((ListView) list.findViewById(R.id.listView8), 0).findViewById(R.id.edit_tsk).performClick();
        update_task up = next(list, update_task.class);
        assertEquals("Essay", ((EditText) up.findViewById(R.id.editText17)).getText().toString());
        // update_task splits date and time into two fields; joined with " , " they match the list
        // format, and spinner12 starts at the stored 0.
        assertEquals(text(tomorrow, 10, 30), ((EditText) up.findViewById(R.id.editText18)).getText().toString()
                + " , " + ((EditText) up.findViewById(R.id.editText19)).getText().toString());
        assertEquals(0, ((Spinner) up.findViewById(R.id.spinner12)).getSelectedItemPosition());

        ((EditText) up.findViewById(R.id.editText17)).setText("");
        // update_task refuses an empty name with er33 and a past date with er22, as add_task does.
        assertEquals(up.getString(R.string.er33), refusal(up));
        ((EditText) up.findViewById(R.id.editText17)).setText("Final essay");
        pickDate(up, day(-1));
        assertEquals(up.getString(R.string.er22), refusal(up));
        Calendar later = day(2);
        pickDate(up, later);
        pickTime(up, 8, 5);
        ((Spinner) up.findViewById(R.id.spinner12)).setSelection(4);
        // Repeat position 4 is saved as getEnd 4, shown as r4 and armed with a seven-day interval.
        up.findViewById(R.id.button10).performClick();
        list = next(up, mes_tasks.class);

        cls_task t = new DBConnection(list).get_task(id);
        assertEquals("Final essay", t.getName());
        assertEquals(4, t.getEnd());
        View r = row((ListView) list.findViewById(R.id.listView8), 0);
        assertEquals("Final essay", tv(r, R.id.task_nm).getText().toString());
        assertEquals(list.getString(R.string.r4), tv(r, R.id.task_catt).getText().toString());
        assertEquals(text(later, 8, 5), tv(r, R.id.task_date).getText().toString());
        List<ScheduledAlarm> al = alarms(list);
        // Exactly one task alarm remains, so the update replaces the reminder rather than adding
        // another.
        assertEquals(1, al.size());
        assertEquals(7 * DAY, al.get(0).interval);
        assertEquals("Final essay", shadowOf(al.get(0).operation).getSavedIntent().getStringExtra("nm"));
    }

    @Test
    public void deleteRemovesTheTaskAndItsReminder() {
        mes_tasks list = add(openTasks(), "Essay", day(1), 10, 30, 1);
        assertEquals(1, alarms(list).size());
        row((ListView) list.findViewById(R.id.listView8), 0).findViewById(R.id.sup_tsk).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation's positive button runs its handler once the main looper is idled.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After the delete, the list, the database and the task alarms are all empty.
        assertEquals(0, ((ListView) list.findViewById(R.id.listView8)).getAdapter().getCount());
        assertEquals(0, new DBConnection(list).get_all_tasks().size());
        assertEquals(0, alarms(list).size());
    }
}
