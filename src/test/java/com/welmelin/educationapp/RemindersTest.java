/*
 * Checks the three alarm receivers and the rearming of reminders under Robolectric. One test
 * broadcasts to each receiver and inspects the notification it posts. Others seed tasks, books, a
 * subject and revision slots into DBConnection, send a boot or clock-change broadcast, and use
 * assertRearmed to check which alarms the shadow AlarmManager then holds. A further test arms a
 * one-off task that is already due and expects it to ring at once.
 */
package com.welmelin.educationapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /**
     * One hour and one day in milliseconds, the repeat intervals the assertions expect.
     */
    static final long HOUR = 60L * 60 * 1000, DAY = 24 * HOUR;

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static AlarmManager am(Context c) {
        return (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void eachReceiverPostsItsReminderWithTheNameOpeningItsScreen() {
        MainActivity main = start();
        Class<?>[] receivers = {AlarmReceiver_book.class, AlarmReceiver_rev.class, AlarmReceiver_tsk.class};
        int[] titles = {R.string.book_t, R.string.revision_t, R.string.task_t};
        Class<?>[] screens = {mes_books.class, Day_etude.class, mes_tasks.class};
        String[] names = {"Dune", "Maths", "Essay"};
        for (int i = 0; i < 3; i++) {
            // Each receiver is reached through an explicit intent that carries the name in the
            // "nm" extra.
            main.sendBroadcast(new Intent(main, receivers[i]).putExtra("nm", names[i]));
            shadowOf(Looper.getMainLooper()).idle();
            // The notification is read back under id 1 on every pass, so each receiver's post
            // replaces the one before it.
            Notification n = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
            assertEquals(main.getString(titles[i]), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            // The text is trimmed before comparing, so padding around the name is tolerated.
            assertEquals(names[i], n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().trim());
            // Tapping the notification opens the matching screen: mes_books, Day_etude or
            // mes_tasks, in that order.
            assertEquals(screens[i].getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }
    }

    /** Tasks, books and revision slots, each kind with ones that must and must not ring. */
    static void seed(Context c) {
        DBConnection bd = new DBConnection(c);
        Calendar t = Calendar.getInstance();
        // t is tomorrow at the current time of day, and last is two years before tomorrow's year,
        // so items dated in it lie in the past.
        t.add(Calendar.DAY_OF_YEAR, 1);
        int last = t.get(Calendar.YEAR) - 2;
        // Task 31 is due tomorrow at 10:00 and does not repeat; 32 and 33 lie in the past, and
        // only 32 is set to repeat.
        bd.add_task(new cls_task(31, "Tomorrow once", t.get(Calendar.YEAR), t.get(Calendar.MONTH) + 1, t.get(Calendar.DAY_OF_MONTH), 10, 0, 0));
        bd.add_task(new cls_task(32, "Past daily", last, 1, 1, 9, 0, 1));
        bd.add_task(new cls_task(33, "Past once", last, 1, 1, 9, 0, 0));
        bd.add_book(new cls_book(41, "Reading", "A", 100, 1, last, 1, 1, 9, 0, 10));
        bd.add_book(new cls_book(42, "Finished", "B", 50, 5, last, 1, 1, 9, 0, 50));
        bd.add_mat(new mada(0, "Maths", 1));
        // Slot 51 falls on today's day of the week, while slot 52 uses a fixed day 2.
        bd.add_rev(new cls_rev(51, 1, Calendar.getInstance().get(Calendar.DAY_OF_WEEK), 0, 0, 0, 1, 1));
        bd.add_rev(new cls_rev(52, 1, 2, 9, 0, 0, 10, 2));
    }

    /** Exactly the still-due one-off task, the repeating past task, the unfinished book and the current planning's slot ring. */
    static void assertRearmed(Context c, long tomorrowAt10) {
        Map<String, ScheduledAlarm> al = new HashMap<>();
        // Alarms are keyed by the receiver's short class name plus the request code, for example
        // ".AlarmReceiver_tsk31"; a second alarm with the same receiver and code replaces the
        // first in the map.
        for (ScheduledAlarm a : shadowOf(am(c)).getScheduledAlarms())
            al.put(shadowOf(a.operation).getSavedIntent().getComponent().getShortClassName()
                    + shadowOf(a.operation).getRequestCode(), a);
        // The key set is the failure message, so an unexpected extra alarm shows up by name.
        assertEquals(al.keySet().toString(), 4, al.size());
        // Every remaining alarm must use the elapsed clock with wakeup.
        for (ScheduledAlarm a : al.values()) assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, a.type);
        long now = SystemClock.elapsedRealtime();
        ScheduledAlarm once = al.get(".AlarmReceiver_tsk31"), daily = al.get(".AlarmReceiver_tsk32");
        ScheduledAlarm book = al.get(".AlarmReceiver_book41"), rev = al.get(".AlarmReceiver_rev51");
        assertEquals(0, once.interval);
        // The wall-clock gap to tomorrow at 10:00 is moved onto the elapsed clock and compared
        // within one minute.
        assertTrue(Math.abs(once.triggerAtTime - now - (tomorrowAt10 - System.currentTimeMillis())) < 60000);
        assertEquals(DAY, daily.interval);
        // The repeating past task rings within the next day, with its name still in the extra.
        assertTrue(daily.triggerAtTime > now && daily.triggerAtTime <= now + DAY);
        assertEquals("Past daily", shadowOf(daily.operation).getSavedIntent().getStringExtra("nm"));
        assertEquals(2 * HOUR, book.interval);
        assertTrue(book.triggerAtTime > now && book.triggerAtTime <= now + 2 * HOUR);
        assertEquals(7 * DAY, rev.interval);
        // The slot's trigger may lie up to a minute before now and at most a week ahead.
        assertTrue(rev.triggerAtTime > now - 60000 && rev.triggerAtTime <= now + 7 * DAY);
        assertEquals("Maths", shadowOf(rev.operation).getSavedIntent().getStringExtra("nm"));
    }

    /**
     * Returns tomorrow at 10:00:00 in wall-clock milliseconds; the milliseconds keep their current
     * value, which the one-minute tolerance absorbs.
     */
    static long tomorrowAt10() {
        Calendar t = Calendar.getInstance();
        t.add(Calendar.DAY_OF_YEAR, 1);
        t.set(Calendar.HOUR_OF_DAY, 10);
        t.set(Calendar.MINUTE, 0);
        t.set(Calendar.SECOND, 0);
        return t.getTimeInMillis();
    }

    @Test
    public void aOneOffTaskThatFallsDueWhileBeingRearmedRingsAtOnce() throws InterruptedException {
        final MainActivity main = start();
        Calendar t = Calendar.getInstance();
        // The task is dated one minute ago, with repeat 0.
        t.add(Calendar.MINUTE, -1);
        final cls_task due = new cls_task(34, "Due", t.get(Calendar.YEAR), t.get(Calendar.MONTH) + 1, t.get(Calendar.DAY_OF_MONTH),
                t.get(Calendar.HOUR_OF_DAY), t.get(Calendar.MINUTE), 0);
        // Arming runs on its own daemon thread with a 10-second join, so arming that never ends
        // fails with "still arming" instead of hanging the run.
        Thread arm = new Thread(() -> {
            new Alarm_tsk_boot().start_alarm(due, main);
            new Alarm_tsk_time().start_alarm(due, main);
        });
        arm.setDaemon(true);
        arm.start();
        arm.join(10000);
        assertFalse("still arming", arm.isAlive());
        ScheduledAlarm a = shadowOf(am(main)).getNextScheduledAlarm();
        // A task that is already due is armed for now or earlier, so it rings at once.
        assertTrue(a.triggerAtTime <= SystemClock.elapsedRealtime());
    }

    @Test
    public void bootRearmsDueTasksRepeatingPastTasksUnfinishedBooksAndCurrentSlots() {
        MainActivity main = start();
        seed(main);
        // The boot broadcast reaches the app's receivers once the main looper is idled.
        main.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertRearmed(main, tomorrowAt10());
    }

    @Test
    public void clockChangeRearmsTheSameAndCancelsPastOneOffTasksAndFinishedBooks() {
        MainActivity main = start();
        seed(main);
        // alarms left from before the clock change, far off
        Class<?>[] receivers = {AlarmReceiver_tsk.class, AlarmReceiver_tsk.class, AlarmReceiver_tsk.class,
                AlarmReceiver_book.class, AlarmReceiver_book.class, AlarmReceiver_rev.class};
        int[] ids = {31, 32, 33, 41, 42, 51};
        String[] names = {"Tomorrow once", "Past daily", "Past once", "Reading", "Finished", "Maths"};
        // Each old alarm uses the plain elapsed clock, 1000 days ahead, with the receiver, request
        // code and name that assertRearmed looks for.
        for (int i = 0; i < ids.length; i++)
            am(main).set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000 * DAY, PendingIntent.getBroadcast(
                    main, ids[i], new Intent(main, receivers[i]).putExtra("nm", names[i]), 0));
        // assertRearmed then passes only if the alarms for 33 and 42 are gone and the other four
        // were rearmed with a wakeup type.
        main.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertRearmed(main, tomorrowAt10());
    }
}
