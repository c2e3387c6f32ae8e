/*
 * Edits an absence from the absence list's row menu under Robolectric. One absence is seeded, and
 * the row's menu opens update_abs, whose fields start from the stored date, time and type. After
 * all three are changed and saved, the record shows with the new values in a rebuilt absence list.
 * The row helper lays out the list so a real child row can be clicked.
 */
package com.welmelin.educationapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class update_absTest {

    /**
     * Measures and lays out the list at 1080 by 1920 so getChildAt returns a real row; idling
     * first lets a pending refresh land.
     */
    static View row(ListView lv, int i) {
        shadowOf(Looper.getMainLooper()).idle();
        lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 1080, 1920);
        return lv.getChildAt(i);
    }

    @Test
    public void editFromRowMenuChangesTheList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        new DBConnection(main).add_abs(new abs(1, 2024, 3, 5, 1, 9, 30));
        main.findViewById(R.id.btn_etude).performClick();
        Mes_etude hub = Robolectric.buildActivity(Mes_etude.class, shadowOf(main).getNextStartedActivity()).setup().get();
        hub.findViewById(R.id.btn_sett_etude).performClick();
        settings_etude sett = Robolectric.buildActivity(settings_etude.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        sett.findViewById(R.id.btn_absence).performClick();
        absence ab = Robolectric.buildActivity(absence.class, shadowOf(sett).getNextStartedActivity()).setup().get();

        row((ListView) ab.findViewById(R.id.listView4), 0).findViewById(R.id.imageButton14).performClick();
        // The row button opens a popup window whose content is a ListView; clicking item 0 starts
        // update_abs, as the intent check below shows.
        ListView menu = (ListView) shadowOf(ab.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 0, 0);
        Intent edit = shadowOf(ab).getNextStartedActivity();
        assertEquals(update_abs.class.getName(), edit.getComponent().getClassName());

        update_abs up = Robolectric.buildActivity(update_abs.class, edit).setup().get();
        // The form starts from the seeded absence: the date as day/month/year, the time
        // zero-padded as 09:30, and the type spinner at position 0.
        assertEquals("05/03/2024", ((EditText) up.findViewById(R.id.editText8)).getText().toString());
        assertEquals("09:30", ((EditText) up.findViewById(R.id.editText12)).getText().toString());
        assertEquals(0, ((Spinner) up.findViewById(R.id.spinner8)).getSelectedItemPosition());

        ((Spinner) up.findViewById(R.id.spinner8)).setSelection(2);
        up.findViewById(R.id.editText8).performClick();
        DatePickerDialog dd = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 9 shows as 10 in the field.
        dd.updateDate(2024, 9, 17);
        dd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        up.findViewById(R.id.editText12).performClick();
        TimePickerDialog td = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // A minute of 5 checks that the list pads it to two digits, as 14:05.
        td.updateTime(14, 5);
        td.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("17/10/2024", ((EditText) up.findViewById(R.id.editText8)).getText().toString());
        // add_abss saves and starts absence again, so the list below is a new screen built from
        // that intent.
        up.findViewById(R.id.add_abss).performClick();

        Intent back = shadowOf(up).getNextStartedActivity();
        assertEquals(absence.class.getName(), back.getComponent().getClassName());
        absence ab2 = Robolectric.buildActivity(absence.class, back).setup().get();
        ListView lv = (ListView) ab2.findViewById(R.id.listView4);
        assertEquals(1, lv.getAdapter().getCount());
        View r = row(lv, 0);
        // Spinner position 2 shows in the list row as the a3 string.
        assertEquals(ab2.getString(R.string.a3), ((TextView) r.findViewById(R.id.textView23)).getText().toString());
        // The list writes the date as day, the m10 string and the year, unlike the form's numeric
        // dd/MM/yyyy.
        assertEquals("17 " + ab2.getString(R.string.m10) + " 2024", ((TextView) r.findViewById(R.id.textView24)).getText().toString());
        assertEquals("14:05", ((TextView) r.findViewById(R.id.textView25)).getText().toString());
    }
}
