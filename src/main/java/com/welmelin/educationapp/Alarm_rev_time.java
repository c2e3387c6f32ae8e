/*
 * Rebuilds the weekly revision reminders of the current planning. onReceive cancels first and then
 * schedules, and both steps rely on the same DBConnection query. delete_all_alarm and delete_alarm
 * cancel by entry id on AlarmReceiver_rev. start_all_alarm and start_alarm set a wakeup alarm
 * every 7 days carrying the name from get_m_name, with the first ring at the delay get_time_mile_s
 * returns.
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

public class Alarm_rev_time extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        delete_all_alarm(context);
        start_all_alarm(context);
    }
    public void delete_all_alarm(Context pc) {
        DBConnection bdd =new DBConnection(pc);
        int pl_cr=bdd.get_id_planning_courant();
        ArrayList<cls_rev> all_rev=bdd.get_all_rev_by_pl(pl_cr);
        for(int i=0;i<all_rev.size();i++){
            // Entries with an idm of 199 or more are not cancelled here, though start_all_alarm
            // still schedules them.
            if (all_rev.get(i).idm<199){
                delete_alarm(all_rev.get(i).id,pc);
            }
        }
    }
    public void delete_alarm(int idr,Context pc) {
        Intent intent = new Intent(pc, AlarmReceiver_rev.class);
        // This intent has no extras but still matches the one built in start_alarm, since matching
        // uses class and request code and ignores extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(pc.getApplicationContext(),idr, intent,0);
        AlarmManager alarmManager = (AlarmManager)pc.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
    public void start_all_alarm(Context pc) {
        DBConnection bdd =new DBConnection(pc);
        int pl_cr=bdd.get_id_planning_courant();
        ArrayList<cls_rev> all_rev=bdd.get_all_rev_by_pl(pl_cr);
        for(int i=0;i<all_rev.size();i++){
            start_alarm(all_rev.get(i),pc);
        }
    }
    public void start_alarm(cls_rev obj , Context pc){
        DBConnection bd =new DBConnection(pc);
        String nm=bd.get_m_name(obj.idm);
        long y=get_time_mile_s(obj.j,obj.getH1(),obj.getM1());
        Intent intent = new Intent(pc.getApplicationContext(), AlarmReceiver_rev.class);
        intent.putExtra("nm",nm);
        // With flag 0, an existing PendingIntent for this id is returned unchanged, extras
        // included.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(pc.getApplicationContext(),obj.getId(), intent, 0);
        AlarmManager alarmManager = (AlarmManager) pc.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        // 604,800,000 ms is 7 days, so each entry rings weekly on its weekday and at its time.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime()+y,
                604800000, pendingIntent);

    }
    public long get_time_mile_s(int day,int h1,int m1){
        Calendar cal =Calendar.getInstance();
        Calendar cal2 =Calendar.getInstance();
        int aujourdhui=cal.get(Calendar.DAY_OF_WEEK);
        int  hour = cal.get(Calendar.HOUR_OF_DAY);
        int  minute = cal.get(Calendar.MINUTE);
        cal.set(Calendar.YEAR,cal.get(Calendar.YEAR));
        cal.set(Calendar.MONTH,cal.get(Calendar.MONTH));
        cal.set(Calendar.HOUR_OF_DAY,cal.get(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE,cal.get(Calendar.MINUTE));
        cal.set(Calendar.SECOND,0);
        cal2.set(Calendar.YEAR,cal.get(Calendar.YEAR));
        cal2.set(Calendar.MONTH,cal.get(Calendar.MONTH));
        int jd=day;
        int j_auj=aujourdhui;
        cal2.set(Calendar.HOUR_OF_DAY,h1);
        cal2.set(Calendar.MINUTE,m1);
        cal2.set(Calendar.SECOND,0);
        if (j_auj==jd){ // le jour de tag=jour aujourdhui
            // Example: today is the target day, now is 10:30 and the target is 10:15; hour 10
            // equals h1 and 30 > 15, so 7 days are added.
            if (hour>h1){
                cal2.add(Calendar.DAY_OF_YEAR, 7);
            }
            else if(hour==h1 && minute>m1){
                cal2.add(Calendar.DAY_OF_YEAR, 7);
            }
        }
        else if(j_auj>jd){
            int def=(7-j_auj)+jd;
            cal2.add(Calendar.DAY_OF_YEAR,def);
        }
        else if(j_auj<jd){
            // The target is later this week: from Tuesday (3) to Thursday (5) is 5-3 = 2 days
            // ahead.
            int def=jd-j_auj;
            cal2.add(Calendar.DAY_OF_YEAR, def);
        }
        // cal holds now and cal2 the target, both with seconds set to 0, so their difference is
        // the wait in milliseconds.
        return cal2.getTimeInMillis()-cal.getTimeInMillis();
    }
}
