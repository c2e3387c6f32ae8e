/*
 * Checks that the first MainActivity start creates the database file with three marking scales, "0
 * - 20" being current. It also checks that each of its three buttons starts the matching screen,
 * which is then built so it is shown to start.
 */
package com.welmelin.educationapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstStartInstallsTheDatabaseAndOpensTheThreeParts() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(main.getDatabasePath(DBConnection.BDname).exists());
        DBConnection bd = new DBConnection(main);
        assertEquals(3, bd.get_all_Notation().size());
        assertEquals("0 - 20", bd.get_current_Notation().getName());

        int[] buttons = {R.id.btn_etude, R.id.btn_tasks, R.id.btn_books};
        Class<?>[] screens = {Mes_etude.class, mes_tasks.class, mes_books.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // setup() runs create, start and resume, so a screen that throws while starting fails
            // the test.
            Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class), next).setup();
        }
    }
}
