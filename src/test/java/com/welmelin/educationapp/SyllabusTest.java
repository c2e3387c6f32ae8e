/*
 * Tests the syllabus and progress screens reached from Mes_etude, with subjects and syllabus
 * entries stored through DBConnection. The first test adds, marks read, edits, marks unread and
 * deletes one entry through dialogs and a row popup menu. The second checks the totals and
 * percentage for a subject, and the third checks both screens with no subject at all. press and
 * row idle the main looper after dialog and popup clicks, so their handlers have run before the
 * database or list is read.
 */
package com.welmelin.educationapp;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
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

import static com.welmelin.educationapp.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyllabusTest {

    @Test
    public void syllabus_adds_marks_read_edits_and_deletes_an_entry() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DBConnection bd = new DBConnection(main);
        bd.add_mat(new mada(1, "Maths", 2));
        bd.add_mat(new mada(1, "Physics", 3));
        // The first subject returned is taken as Maths, and its id keys the syllabus entries.
        int maths = ((mada) bd.get_all_mat().get(0)).id;
        syllabus s = etude(main, R.id.btn_syllabus, syllabus.class);
        // textView19 is shown while the subject has no entries.
        assertEquals(View.VISIBLE, s.findViewById(R.id.textView19).getVisibility());

        // Add: the button waits for both fields.
        s.findViewById(R.id.imageButton3).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        Button ok = d.getButton(AlertDialog.BUTTON_POSITIVE);
        ((EditText) d.findViewById(R.id.editText9)).setText("Chapter 1");
        // The positive button stays disabled until both text fields are filled.
        assertFalse(ok.isEnabled());
        ((EditText) d.findViewById(R.id.editText)).setText("Limits");
        assertTrue(ok.isEnabled());
        press(ok);
        assertEquals(View.GONE, s.findViewById(R.id.textView19).getVisibility());
        assertEquals("Chapter 1", ((TextView) row(s).findViewById(R.id.textView7)).getText().toString());
        // A new entry is stored with status 1, and marking it read sets 2.
        assertEquals(1, entry(bd, maths).st);

        // Mark read, then edit: the edit keeps the read status.
        row(s).findViewById(R.id.imageButton9).performClick();
        confirm();
        assertEquals(2, entry(bd, maths).st);
        // Menu item 0 opens the edit dialog, prefilled with the entry's name.
        menu(s, 0);
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Chapter 1", ((EditText) d.findViewById(R.id.editText9)).getText().toString());
        ((EditText) d.findViewById(R.id.editText9)).setText("Chapter 1b");
        ((EditText) d.findViewById(R.id.editText)).setText("Limits and series");
        press(d.getButton(AlertDialog.BUTTON_POSITIVE));
        syllab e = entry(bd, maths);
        assertEquals("Chapter 1b", e.nom);
        assertEquals("Limits and series", e.cours);
        assertEquals(2, e.st);
        assertEquals("Chapter 1b", ((TextView) row(s).findViewById(R.id.textView7)).getText().toString());

        // Toggle back to unread, then delete.
        row(s).findViewById(R.id.imageButton9).performClick();
        confirm();
        assertEquals(1, entry(bd, maths).st);
        // Item 1 deletes after a confirmation; then the empty message returns and the list is
        // hidden.
        menu(s, 1);
        confirm();
        assertEquals(0, bd.get_all_syllab(maths).size());
        assertEquals(View.VISIBLE, s.findViewById(R.id.textView19).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.listView2).getVisibility());
    }

    @Test
    public void progress_shows_total_read_left_and_percent() {
        // wifiOnly runs before MainActivity is built, so the app sees a device with no mobile
        // network info.
        Screens.wifiOnly();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DBConnection bd = new DBConnection(main);
        bd.add_mat(new mada(1, "Maths", 2));
        bd.add_mat(new mada(1, "Physics", 3));
        int maths = ((mada) bd.get_all_mat().get(0)).id;
        // Of the three Maths entries, only the first has status 2, the read status.
        bd.add_syllab(new syllab(1, maths, "Chapter 1", "Sets", 2));
        bd.add_syllab(new syllab(1, maths, "Chapter 2", "Limits", 1));
        bd.add_syllab(new syllab(1, maths, "Chapter 3", "Series", 1));
        progress_etude p = etude(main, R.id.btn_progress, progress_etude.class);

        assertEquals(View.VISIBLE, p.findViewById(R.id.ln).getVisibility());
        // The expected figures are total 3, read 1 and left 2; 1 of 3 is 33.3 percent, shown as
        // "%33" and set as progress 33.
        assertEquals("3", text(p, R.id.tt1));
        assertEquals("1", text(p, R.id.tt2));
        assertEquals("2", text(p, R.id.tt3));
        assertEquals("%33", text(p, R.id.prc));
        assertEquals(33, ((ProgressBar) p.findViewById(R.id.progressBar4)).getProgress());

        // A subject without entries shows its message instead of the figures.
        ((Spinner) p.findViewById(R.id.spinner11)).setSelection(1);
        // The spinner's selection listener runs only after the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, p.findViewById(R.id.ln).getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.textView79).getVisibility());
    }

    @Test
    public void without_subjects_syllabus_refuses_adds_and_progress_says_so() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        syllabus s = etude(main, R.id.btn_syllabus, syllabus.class);
        // With no subject, textView45 is shown and the rr section is hidden.
        assertEquals(View.VISIBLE, s.findViewById(R.id.textView45).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.rr).getVisibility());
        s.findViewById(R.id.imageButton3).performClick();
        // The add button shows the slb toast instead of opening a dialog.
        assertEquals(s.getString(R.string.slb), ShadowToast.getTextOfLatestToast());

        progress_etude p = etude(main, R.id.btn_progress, progress_etude.class);
        // progress_etude shows textView78 and hides lnh when there is no subject.
        assertEquals(View.VISIBLE, p.findViewById(R.id.textView78).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.lnh).getVisibility());
    }

    /** MainActivity → Mes_etude → the screen behind button btn. */
    private static <T extends Activity> T etude(MainActivity main, int btn, Class<T> cls) {
        main.findViewById(R.id.btn_etude).performClick();
        Mes_etude etude = next(main, Mes_etude.class);
        etude.findViewById(btn).performClick();
        return next(etude, cls);
    }


    /**
     * Idles first so that adapter changes reach the list, then returns its first child, which is
     * the only entry in these tests.
     */
    private static View row(syllabus s) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((ListView) s.findViewById(R.id.listView2)).getChildAt(0);
    }

    /** The first row's popup menu: 0 edit, 1 delete. */
    private static void menu(syllabus s, int item) {
        row(s).findViewById(R.id.imageButton6).performClick();
        // The popup's content is a ListView, and clicking at position item with id item picks that
        // menu entry.
        ListView lv = (ListView) shadowOf(s.getApplication()).getLatestPopupWindow().getContentView();
        lv.performItemClick(null, item, item);
    }

    private static void confirm() {
        // Clicks the positive button of the latest dialog and runs its posted handler.
        press(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** Dialog buttons hand their click to the main looper. */
    private static void press(View b) {
        b.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the single syllabus entry of subject idm, failing if there are none or several.
     */
    private static syllab entry(DBConnection bd, int idm) {
        ArrayList<syllab> all = bd.get_all_syllab(idm);
        assertEquals(1, all.size());
        return all.get(0);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
