/*
 * Reschedules book reminders from the database whenever this receiver gets a broadcast.
 * restart_alarm loads every book through DBConnection, skips those whose read count has reached
 * their total, and hands the rest to start_alarm. start_alarm turns the stored start date and
 * repeat code into the delay to the next occurrence. It then registers a repeating wakeup alarm,
 * keyed by the book id, that fires AlarmReceiver_book with the book name.
 */
package com.welmelin.educationapp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Calendar;

public class Alarm_book_boot extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        restart_alarm(context);
    }
    public void restart_alarm(Context pc){
        DBConnection bdd =new DBConnection(pc);
        ArrayList<cls_book> all_book=bdd.get_all_books();
        for(int i=0;i<all_book.size();i++){
            if (!is_finished(all_book.get(i))){
                start_alarm(all_book.get(i) ,pc);
            }
        }
    }
    /**
     * A book counts as finished only when getRead equals getNbr exactly; any other pair of counts
     * leaves it unfinished, so it keeps its alarm.
     */
    public boolean is_finished(cls_book temp) {
        boolean is=false;
        if (temp.getNbr()==temp.getRead()) {
            is=true;
        }
        return is;
    }
    public  void start_alarm(cls_book obj,Context pc){

        Calendar cal =Calendar.getInstance();
        Calendar cal2 =Calendar.getInstance();
        cal2.setTimeInMillis(System.currentTimeMillis());

        cal.setTimeInMillis(System.currentTimeMillis());
        // clear() zeroes every field, milliseconds included, so the start built below is exact to
        // the minute and no field of now stays in it.
        cal.clear();
        int mm=obj.getMoi();
        // Stored months run from 1 but Calendar.MONTH runs from 0: a stored 3 becomes 2, March.
        mm--;
        int mo=mm;
        long y;
        int rep=obj.getTp();
        cal.set(Calendar.YEAR,obj.getYears());
        cal.set(Calendar.MONTH,mo);
        cal.set(Calendar.DAY_OF_MONTH,obj.getJ());
        cal.set(Calendar.HOUR_OF_DAY,obj.getH());
        cal.set(Calendar.MINUTE,obj.getM());
        cal.set(Calendar.SECOND,0);
        long plus=0;
        // Repeat codes 1 to 9 give intervals in milliseconds of 2 h, 4 h, 6 h, 12 h, 1 day, 2
        // days, 4 days, 7 days and 30 days.
        if (rep==1){
            plus=7200000;
        }
        else if (rep==2){
            plus=14400000;
        }
        else if (rep==3){
            plus=21600000;
        }
        else if (rep==4){
            plus=43200000;
        }
        else if (rep==5){
            plus=86400000;
        }
        else if (rep==6){
            plus=172800000;
        }
        else if (rep==7){
            plus=345600000;
        }
        else if (rep==8){
            plus=604800000;
        }
        else if (rep==9){
            plus=2592000000L;
        }
        // y is the wait from now to the stored start; a start already past moves forward one
        // interval at a time until it is no longer behind now. Example: a start 5 h ago with code
        // 1 goes -5 h, -3 h, -1 h, +1 h, so the first ring comes in 1 h.
        y=cal.getTimeInMillis()-cal2.getTimeInMillis();
        while(y<0){
            y=y+plus;
        }

        Intent intent;
        AlarmManager alarmManager;
        PendingIntent pendingIntent;
        intent = new Intent(pc.getApplicationContext(), AlarmReceiver_book.class);
        intent.putExtra("nm",obj.getName());
        // The book id as request code gives each book its own alarm and is the key a later cancel
        // must use.
        pendingIntent = PendingIntent.getBroadcast(pc.getApplicationContext(),obj.getId(), intent,0);
        alarmManager = (AlarmManager) pc.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        // The wait is measured on the wall clock but added to elapsedRealtime, the clock these
        // alarms run on; each branch repeats with the same interval that plus used for that code.
        if(rep==1){
            // Elapsed-realtime wakeup alarms wake the device, so a reminder due while it is asleep
            // rings on time.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime()+y,
                    7200000,pendingIntent);
        }
        else if(rep==2){
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime()+y,
                    14400000,pendingIntent);
        }
        else if(rep==3){
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime()+y,
                    21600000,pendingIntent);
        }
        else if(rep==4){
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime()+y,
                    43200000,pendingIntent);
        }

        else if(rep==5){
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime()+y,
                    86400000,pendingIntent);
        }
        else if(rep==6){
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime()+y,
                    172800000,pendingIntent);
        }
        else if(rep==7){
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime()+y,
                    345600000,pendingIntent);
        }
        else if(rep==8){
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime()+y,
                    604800000,pendingIntent);
        }
        else if(rep==9){
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime()+y,
                    2592000000L,pendingIntent);
        }


    }
}
