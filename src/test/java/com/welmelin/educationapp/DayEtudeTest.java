/*
 * Checks, under Robolectric, the day-of-study screen reached from MainActivity through Mes_etude.
 * It must list only today's slots of the current planning, ordered by start time, each with its
 * subject's first unread syllabus entry. It also checks that confirming an entry and following the
 * syllabus link both work. The database is seeded straight through DBConnection before any screen
 * opens, so every view reads the seeded rows.
 */
package com.welmelin.educationapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static com.welmelin.educationapp.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DayEtudeTest {

    @Test
    public void today_lists_current_planning_slots_with_first_unread_entry() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DBConnection bd = new DBConnection(main);
        bd.add_mat(new mada(1, "Physics", 3));
        bd.add_mat(new mada(1, "Maths", 2));
        // Both subjects are built with id 1, so the real ids are read back from the DB in
        // insertion order: Physics at index 0, Maths at index 1.
        int physics = ((mada) bd.get_all_mat().get(0)).id, maths = ((mada) bd.get_all_mat().get(1)).id;
        // Only Maths gets syllabus entries. After one confirmation the read count is 2, so Chapter
        // 1 already counts as read here and Chapter 2 is the first unread one.
        bd.add_syllab(new syllab(1, maths, "Chapter 1", "Sets", 2));
        bd.add_syllab(new syllab(1, maths, "Chapter 2", "Limits", 1));
        bd.add_syllab(new syllab(1, maths, "Chapter 3", "Series", 1));
        Calendar now = Calendar.getInstance();
        // tomorrow wraps the week: for Saturday (7) it gives 7 % 7 + 1 = 1, and for Monday (2) it
        // gives 3.
        int today = now.get(Calendar.DAY_OF_WEEK), tomorrow = today % 7 + 1;
        bd.add_planning(new cls_plan(50, "Exams"));
        // Times in the order add_rev passes them: h1, m1, h2, m2.
        bd.add_rev(new cls_rev(10, maths, today, 14, 0, 15, 30, 1));
        bd.add_rev(new cls_rev(11, physics, today, 9, 5, 10, 0, 1));
        bd.add_rev(new cls_rev(12, maths, tomorrow, 8, 0, 9, 0, 1));
        // This slot falls today but belongs to planning 50, and the two expected rows show it is
        // left out. Slot 12 is left out for being tomorrow.
        bd.add_rev(new cls_rev(13, maths, today, 7, 0, 8, 0, 50));

        main.findViewById(R.id.btn_etude).performClick();
        Mes_etude etude = next(main, Mes_etude.class);
        etude.findViewById(R.id.btn_day).performClick();
        Day_etude day = next(etude, Day_etude.class);

        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(now.getTime()), text(day.getWindow().getDecorView(), R.id.textView47));
        LinearLayout content = (LinearLayout) day.findViewById(R.id.content_day);
        // Physics comes first though its slot was added after Maths' one, since 09:05 starts
        // before 14:00.
        assertEquals(2, content.getChildCount());
        View ph = content.getChildAt(0), ma = content.getChildAt(1);
        assertEquals("Physics", text(ph, R.id.textView28));
        assertEquals("09:05\n10:00", text(ph, R.id.textView23));
        // Physics has no syllabus entries, so its details block is hidden.
        assertEquals(View.GONE, ph.findViewById(R.id.detaills).getVisibility());
        assertEquals("Maths", text(ma, R.id.textView28));
        assertEquals("14:00\n15:30", text(ma, R.id.textView23));
        assertEquals(View.VISIBLE, ma.findViewById(R.id.detaills).getVisibility());
        assertEquals("Chapter 2", text(ma, R.id.textView24));
        assertEquals("Limits", text(ma, R.id.textView26));

        // Confirming marks Chapter 2 read; the row moves on to Chapter 3.
        ma.findViewById(R.id.btn_ok).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idle the main looper so work posted by the dialog click runs before the DB and the row
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, bd.get_all_syllabus_read(maths).size());
        // The row is read again rather than reusing ma, so the check sees whatever view now sits
        // at index 1.
        ma = content.getChildAt(1);
        assertEquals("Chapter 3", text(ma, R.id.textView24));

        // The link opens Maths' syllabus, which comes back here.
        ma.findViewById(R.id.list_cours).performClick();
        // Robolectric records the started intent instead of launching it, so the syllabus screen
        // is built from it by hand.
        Intent i = shadowOf(day).getNextStartedActivity();
        assertEquals("day", i.getStringExtra("from"));
        assertEquals(maths, i.getIntExtra("id", 0));
        syllabus s = Robolectric.buildActivity(syllabus.class, i).setup().get();
        assertEquals(syllabus.class.getName(), i.getComponent().getClassName());
        assertEquals(1, ((Spinner) s.findViewById(R.id.spinner)).getSelectedItemPosition());
        // The three rows are Maths' three chapters, whose id came in the intent.
        assertEquals(3, ((ListView) s.findViewById(R.id.listView2)).getAdapter().getCount());
        s.findViewById(R.id.imageButton4).performClick();
        // With "from" set to "day", the syllabus back button must lead to Day_etude.
        next(s, Day_etude.class);
    }


    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
