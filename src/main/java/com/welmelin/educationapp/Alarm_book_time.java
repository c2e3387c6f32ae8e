/*
 * Resets every book reminder. restart_alarm loads all books, cancels each book's alarm by its id,
 * and schedules a new alarm only for books whose read count is not yet their total. start_alarm
 * works out the delay to the next repeat of the stored start and sets a repeating wakeup alarm
 * that carries the book name to AlarmReceiver_book. delete_alarm rebuilds a matching PendingIntent
 * and cancels it.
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

public class Alarm_book_time extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        restart_alarm(context);
    }
    public void restart_alarm(Context pc){
        DBConnection bdd =new DBConnection(pc);
        ArrayList<cls_book> all_book=bdd.get_all_books();
        for(int i=0;i<all_book.size();i++){
            // The cancel runs for every book, finished or not, so a finished book is left with no
            // alarm; the catch keeps one failing cancel from stopping the loop.
            try {
                delete_alarm(all_book.get(i).getId(), pc);
            }
            catch (Exception ex){}
            if (!is_finished(all_book.get(i))){
                start_alarm(all_book.get(i) ,pc);
            }
        }
    }
    public boolean is_finished(cls_book temp) {
        boolean is=false;
        if (temp.getNbr()==temp.getRead()) {
            is=true;
        }
        return is;
    }
    public  void start_alarm(cls_book obj, Context pc){
        
        // cal starts at now and only the fields set below are replaced, so its milliseconds stay
        // those of now.
        Calendar cal =Calendar.getInstance();
        Calendar cal2 =Calendar.getInstance();
        cal2.setTimeInMillis(System.currentTimeMillis());
        int mm=obj.getMoi();
        // Calendar months start at 0, so the stored month is lowered by one: 12 becomes 11,
        // December.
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
        // Each repeat code picks the step that moves a past start forward, and it must equal the
        // interval given to setRepeating for the same code. Code 5 is 86,400,000 ms, one day.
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
        // Example with code 5: a start 30 h ago gives y of -30 h, then -6 h, then +18 h, so the
        // first ring is 18 h from now and later rings are daily.
        y=cal.getTimeInMillis()-cal2.getTimeInMillis();
        while(y<0){
            y=y+plus;
        }

        Intent intent;
        AlarmManager alarmManager;
        PendingIntent pendingIntent;
        intent = new Intent(pc.getApplicationContext(), AlarmReceiver_book.class);
        intent.putExtra("nm",obj.getName());
        // The book id is the request code, and it must match delete_alarm so that cancel finds
        // this alarm; FLAG_UPDATE_CURRENT puts this name in it.
        pendingIntent = PendingIntent.getBroadcast(pc.getApplicationContext(),obj.getId(), intent,PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager = (AlarmManager) pc.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        // The first ring comes y from now on the elapsed-realtime clock, then again every interval
        // until the alarm is cancelled.
        if(rep==1){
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
    /**
     * Cancel matches on receiver class and request code but ignores extras, so this bare intent
     * finds the alarm that start_alarm made for the same id.
     */
    public void delete_alarm(int id,Context pc) {
        Intent intent = new Intent(pc, AlarmReceiver_book.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(pc.getApplicationContext(),id, intent,0);
        AlarmManager alarmManager = (AlarmManager)pc.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
}
