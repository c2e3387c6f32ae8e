/*
 * Checks that each of the study hub's six buttons starts its screen, with the extras some of them
 * need, and that the hub's back button starts MainActivity.
 */
package com.welmelin.educationapp;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Mes_etudeTest {

    @Test
    public void hub_opens_its_screens_and_goes_back_to_main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_etude).performClick();
        Intent in = shadowOf(main).getNextStartedActivity();
        assertEquals(Mes_etude.class.getName(), in.getComponent().getClassName());
        Mes_etude hub = Robolectric.buildActivity(Mes_etude.class, in).setup().get();

        int[] ids = {R.id.btn_day, R.id.btn_planning, R.id.btn_syllabus, R.id.btn_progress, R.id.btn_module, R.id.btn_sett_etude};
        Class[] to = {Day_etude.class, my_all_planning.class, syllabus.class, progress_etude.class, module.class, settings_etude.class};
        for (int i = 0; i < ids.length; i++) {
            ((Button) hub.findViewById(ids[i])).performClick();
            Intent next = shadowOf(hub).getNextStartedActivity();
            assertEquals(to[i].getName(), next.getComponent().getClassName());
            // No extras here, unlike Day_etude's link, which passes "from" and a subject id;
            // module instead must get "from" set to "etude".
            if (to[i] == syllabus.class) assertEquals(null, next.getExtras());
            if (to[i] == module.class) assertEquals("etude", next.getStringExtra("from"));
        }

        hub.findViewById(R.id.imageButton_etude_back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }
}
