/*
 * Exercises the reading log under Robolectric. Three books are seeded, their reminders armed, and
 * read_day is opened from mes_books to log pages for the two it lists. The helpers lay out a list
 * so real child rows can be clicked, drive the log dialog, and read the message of any dialog it
 * leaves. Once one book is finished, the test checks its reminder is gone, then goes back to
 * mes_books and on to progress_book to see the new counts and percentages.
 */
package com.welmelin.educationapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class read_dayTest {

    /**
     * getChildAt returns only rows the list has laid out, so the list is measured and laid out at
     * a fixed 1080 by 1920 first; idling before that lets a pending adapter refresh land.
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

    /** Types pages into a row's dialog, confirms, and returns the dialog shown after, if any. */
    static AlertDialog log(ListView lv, int i, String pages) {
        row(lv, i).findViewById(R.id.read_log).performClick();
        AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dlg.findViewById(R.id.read_pages)).setText(pages);
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog after = (AlertDialog) ShadowDialog.getLatestDialog();
        // If the confirm showed no new dialog, the latest is still the log dialog itself and null
        // is returned; a refusal shows an error dialog, returned so its message can be read.
        return after == dlg ? null : after;
    }

    static String message(AlertDialog d) {
        // android.R.id.message is the platform id of an AlertDialog's message text.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void logPagesForTwoBooks() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DBConnection bd = new DBConnection(main);
        bd.add_book(new cls_book(1, "Alpha", "A", 100, 5, 2030, 2, 1, 9, 0, 10));
        bd.add_book(new cls_book(2, "Beta", "B", 50, 5, 2030, 1, 1, 9, 0, 40));
        bd.add_book(new cls_book(3, "Gamma", "C", 30, 5, 2030, 3, 1, 9, 0, 30));
        new Alarm_book_time().restart_alarm(main);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        // Three books but two alarms: Gamma, later left out of read_day as finished, has none,
        // while Alpha and Beta do.
        assertEquals(2, alarms.getScheduledAlarms().size());

        main.findViewById(R.id.btn_books).performClick();
        mes_books books = Robolectric.buildActivity(mes_books.class, shadowOf(main).getNextStartedActivity()).setup().get();
        books.findViewById(R.id.button8).performClick();
        read_day rd = Robolectric.buildActivity(read_day.class, shadowOf(books).getNextStartedActivity()).setup().get();

        // the finished Gamma is not listed; Alpha (newer date) comes first
        ListView lv = (ListView) rd.findViewById(R.id.read_list);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("Alpha", text(row(lv, 0), R.id.read_name));
        // Row 1 is Beta, read 40 of 50.
        assertEquals("40 of 50 pages read", text(row(lv, 1), R.id.read_count));

        // refused: not a whole number, then past the last page
        assertEquals(rd.getString(R.string.err3), message(log(lv, 1, "2.5")));
        // 40 read plus 11 would pass Beta's 50 pages, so er44 is shown; the count is then checked
        // still at 40.
        assertEquals(rd.getString(R.string.er44), message(log(lv, 1, "11")));
        assertEquals(40, bd.get_book(2).getRead());

        // Beta reaches its last page: it leaves the list and its reminder is cancelled
        assertEquals(null, log(lv, 1, "10"));
        assertEquals(null, log(lv, 0, "15"));
        assertEquals(50, bd.get_book(2).getRead());
        assertEquals(25, bd.get_book(1).getRead());
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("25 of 100 pages read", text(row(lv, 0), R.id.read_count));
        List<ShadowAlarmManager.ScheduledAlarm> left = alarms.getScheduledAlarms();
        assertEquals(1, left.size());
        // The one alarm left has request code 1, Alpha's id, so Beta's reminder is the one
        // cancelled.
        assertEquals(1, shadowOf(left.get(0).operation).getRequestCode());

        // back to mes_books, which shows the new counts, and on to progress_book
        rd.onBackPressed();
        // Back from read_day starts mes_books anew, so a fresh instance is built from that intent.
        mes_books books2 = Robolectric.buildActivity(mes_books.class, shadowOf(rd).getNextStartedActivity()).setup().get();
        ListView bl = (ListView) books2.findViewById(R.id.listView9);
        // rows by date: Gamma, Alpha, Beta
        assertEquals("25", text(row(bl, 1), R.id.textView103));
        assertEquals("50", text(row(bl, 2), R.id.textView103));
        // Beta, at 50 of 50, shows the trmm string in its task_catt field.
        assertEquals(books2.getString(R.string.trmm), text(row(bl, 2), R.id.task_catt));
        books2.findViewById(R.id.button7).performClick();
        progress_book pb = Robolectric.buildActivity(progress_book.class, shadowOf(books2).getNextStartedActivity()).setup().get();
        ListView pl = (ListView) pb.findViewById(R.id.listView10);
        // Rows keep the mes_books order: Alpha at 25 of 100 shows 25%, Beta at 50 of 50 shows
        // 100%.
        assertEquals("25%", text(row(pl, 1), R.id.textView113));
        assertEquals("100%", text(row(pl, 2), R.id.textView113));
    }
}
