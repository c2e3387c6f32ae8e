/*
 * Robolectric tests for the books feature, started from MainActivity's books button. They cover
 * add_book's refusals as fields are filled, the saved book's list row, and the repeating reminder
 * scheduled for AlarmReceiver_book, with the book id as request code and the name in the "nm"
 * extra. They then check that update_book re-arms the reminder with a new interval or drops it
 * once every page is read, that deletion removes book and alarm, and that progress_book shows each
 * book's read percentage. The static helpers drive the date and time pickers, the save button and
 * the list rows, and next obtains each screen the previous click started.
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
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BooksTest {

    /**
     * One hour in milliseconds, 3,600,000, for comparing alarm intervals.
     */
    static final long HOUR = 60L * 60 * 1000;


    /**
     * Screens.wifiOnly runs before MainActivity is built; next then returns the mes_books screen
     * started by the books button.
     */
    static mes_books openBooks() {
        Screens.wifiOnly();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_books).performClick();
        return next(main, mes_books.class);
    }

    /**
     * Today shifted by offset days, keeping the current time of day; day(1) is tomorrow.
     */
    static Calendar day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, offset);
        return c;
    }

    /**
     * Calendar.MONTH already starts at 0, as DatePickerDialog expects, so it is passed without
     * adjustment.
     */
    static void pickDate(Activity a, Calendar c) {
        a.findViewById(R.id.editText21).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pickTime(Activity a, int h, int m) {
        a.findViewById(R.id.editText22).performClick();
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(h, m);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void set(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Presses save and returns the refusal shown. */
    static String refusal(Activity a) {
        a.findViewById(R.id.button).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // android.R.id.message is the message view of the AlertDialog holding the refusal text.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Same layout pass as in the absence tests, so the row exists and its buttons can be clicked.
     */
    static View row(ListView lv, int i) {
        shadowOf(Looper.getMainLooper()).idle();
        lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 1080, 1920);
        return lv.getChildAt(i);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Keeps only alarms whose PendingIntent targets AlarmReceiver_book, so any other alarms the
     * app schedules are not counted.
     */
    static List<ScheduledAlarm> alarms(Context c) {
        List<ScheduledAlarm> out = new ArrayList<>();
        for (ScheduledAlarm a : shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(AlarmReceiver_book.class.getName()))
                out.add(a);
        return out;
    }

    static String nm(ScheduledAlarm a) {
        return shadowOf(a.operation).getSavedIntent().getStringExtra("nm");
    }

    /** From the book list, adds "Dune" (412 pages, daily reminder) through add_book; returns the list it goes back to. */
    static mes_books addDune(mes_books list, Calendar date) {
        list.findViewById(R.id.imageButton45).performClick();
        add_book add = next(list, add_book.class);
        set(add, R.id.editText20, "Dune");
        set(add, R.id.editText23, "Herbert");
        set(add, R.id.editText24, "412");
        pickDate(add, date);
        pickTime(add, 9, 0);
        ((Spinner) add.findViewById(R.id.spinner13)).setSelection(4);
        add.findViewById(R.id.button).performClick();
        return next(add, mes_books.class);
    }

    @Test
    public void addBookRefusesThenSavesListsAndArmsItsReminder() {
        mes_books list = openBooks();
        list.findViewById(R.id.imageButton45).performClick();
        add_book add = next(list, add_book.class);
        // Each refusal appears in turn as fields are filled: err1 with nothing entered, then err2
        // once a name is set.
        assertEquals(add.getString(R.string.err1), refusal(add));
        set(add, R.id.editText20, "Dune");
        assertEquals(add.getString(R.string.err2), refusal(add));
        set(add, R.id.editText24, "99999999999");
        assertEquals(add.getString(R.string.err3), refusal(add));
        set(add, R.id.editText24, "412");
        // With the page count valid, the missing date and time give er22.
        assertEquals(add.getString(R.string.er22), refusal(add));
        pickDate(add, day(0));
        // Today at 00:00 has already passed, so the time is refused with er11.
        pickTime(add, 0, 0);
        assertEquals(add.getString(R.string.er11), refusal(add));
        // No refusal stored anything.
        assertEquals(0, new DBConnection(add).get_all_books().size());

        Calendar tomorrow = day(1);
        list = addDune(list, tomorrow);
        cls_book b = (cls_book) new DBConnection(list).get_all_books().get(0);
        assertEquals(5, b.getTp());
        assertEquals(0, b.getRead());
        List<ScheduledAlarm> al = alarms(list);
        assertEquals(1, al.size());
        assertEquals(24 * HOUR, al.get(0).interval);
        // The PendingIntent's request code is the book id, so a later update or delete can address
        // the same alarm.
        assertEquals(b.getId(), shadowOf(al.get(0).operation).getRequestCode());
        assertEquals("Dune", nm(al.get(0)));

        ListView lv = (ListView) list.findViewById(R.id.listView9);
        assertEquals(1, lv.getAdapter().getCount());
        View r = row(lv, 0);
        assertEquals("Dune", text(r, R.id.task_nm));
        assertEquals("Herbert", text(r, R.id.book_autr));
        assertEquals("412", text(r, R.id.book_nbr));
        // A new book shows 0 pages read in textView103.
        assertEquals("0", text(r, R.id.textView103));
        assertEquals(list.getString(R.string.read5), text(r, R.id.task_catt));
        // The date column is day and month zero-padded, month from 1, then the year and the time,
        // e.g. 05/03/2025 , 09:00.
        assertEquals(String.format(Locale.US, "%02d/%02d/%d , 09:00", tomorrow.get(Calendar.DAY_OF_MONTH),
                tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.YEAR)), text(r, R.id.task_date));
    }

    @Test
    public void updateBookRefusesTooManyPagesThenRearmsOrEndsItsReminder() {
        mes_books list = addDune(openBooks(), day(1));
        row((ListView) list.findViewById(R.id.listView9), 0).findViewById(R.id.edit_tsk).performClick();
        update_book up = next(list, update_book.class);
        assertEquals("Dune", ((EditText) up.findViewById(R.id.editText20)).getText().toString());
        // The update screen shows the read count in editText26 and restores spinner position 4.
        assertEquals("0", ((EditText) up.findViewById(R.id.editText26)).getText().toString());
        assertEquals(4, ((Spinner) up.findViewById(R.id.spinner13)).getSelectedItemPosition());
        set(up, R.id.editText26, "413");
        assertEquals(up.getString(R.string.er44), refusal(up));

        set(up, R.id.editText20, "Dune II");
        set(up, R.id.editText26, "100");
        ((Spinner) up.findViewById(R.id.spinner13)).setSelection(7);
        up.findViewById(R.id.button).performClick();
        list = next(up, mes_books.class);
        View r = row((ListView) list.findViewById(R.id.listView9), 0);
        assertEquals("Dune II", text(r, R.id.task_nm));
        assertEquals("100", text(r, R.id.textView103));
        assertEquals(list.getString(R.string.read8), text(r, R.id.task_catt));
        List<ScheduledAlarm> al = alarms(list);
        assertEquals(1, al.size());
        assertEquals(7 * 24 * HOUR, al.get(0).interval);
        assertEquals("Dune II", nm(al.get(0)));

        r.findViewById(R.id.edit_tsk).performClick();
        up = next(list, update_book.class);
        set(up, R.id.editText26, "412");
        up.findViewById(R.id.button).performClick();
        list = next(up, mes_books.class);
        TextView status = (TextView) row((ListView) list.findViewById(R.id.listView9), 0).findViewById(R.id.task_catt);
        assertEquals(list.getString(R.string.trmm), status.getText().toString());
        assertEquals(list.getResources().getColor(R.color.color_red), status.getCurrentTextColor());
        assertEquals(0, alarms(list).size());
    }

    @Test
    public void deleteRemovesTheBookAndItsReminder() {
        mes_books list = addDune(openBooks(), day(1));
        // sup_tsk asks for confirmation; pressing yes removes the book from the list, the database
        // and the alarms.
        row((ListView) list.findViewById(R.id.listView9), 0).findViewById(R.id.sup_tsk).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, ((ListView) list.findViewById(R.id.listView9)).getAdapter().getCount());
        assertEquals(0, new DBConnection(list).get_all_books().size());
        assertEquals(0, alarms(list).size());
    }

    @Test
    public void progressShowsEachBooksReadPercentage() {
        mes_books list = openBooks();
        // button7 opens progress_book; with no books it shows textView112 and hides the list.
        list.findViewById(R.id.button7).performClick();
        progress_book pr = next(list, progress_book.class);
        assertEquals(View.VISIBLE, pr.findViewById(R.id.textView112).getVisibility());
        assertEquals(View.GONE, pr.findViewById(R.id.listView10).getVisibility());

        DBConnection bd = new DBConnection(list);
        // As rows 0 and 790 show, "Half" has 200 pages with 50 read, so 25%.
        bd.add_book(new cls_book(21, "Half", "A", 200, 5, 2033, 1, 1, 9, 0, 50));
        bd.add_book(new cls_book(22, "Third", "B", 3, 5, 2032, 1, 1, 9, 0, 1));
        bd.add_book(new cls_book(23, "Done", "C", 100, 5, 2031, 1, 1, 9, 0, 100));
        // A new progress_book is built so it reads the books just added.
        list.findViewById(R.id.button7).performClick();
        pr = next(list, progress_book.class);
        ListView lv = (ListView) pr.findViewById(R.id.listView10);
        assertEquals(View.GONE, pr.findViewById(R.id.textView112).getVisibility());
        assertEquals(3, lv.getAdapter().getCount());
        String[] names = {"Half", "Third", "Done"};
        // Percentages truncate: 50/200 is 25, 1/3 is 33, 100/100 is 100; the bar matches the text.
        int[] pct = {25, 33, 100};
        for (int i = 0; i < 3; i++) {
            View r = row(lv, i);
            assertEquals(names[i], text(r, R.id.task_nm));
            assertEquals(pct[i] + "%", text(r, R.id.textView113));
            assertEquals(pct[i], ((ProgressBar) r.findViewById(R.id.progressBar7)).getProgress());
        }
        assertTrue(text(row(lv, 0), R.id.book_nbr).equals("200") && text(row(lv, 0), R.id.textView103).equals("50"));
    }
}
