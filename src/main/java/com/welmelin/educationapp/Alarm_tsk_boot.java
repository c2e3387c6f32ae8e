/*
 * Reloads every task from DBConnection and either schedules or cancels its reminder. restart_alarm
 * sends repeating tasks (getEnd not 0), and one-off tasks that is_retard finds not yet due, to
 * start_alarm; every other task goes to delete_alarm. start_alarm turns the stored date, time and
 * repeat code into a delay and sets a single or repeating wakeup alarm. That alarm sends the task
 * name to AlarmReceiver_tsk under the task id.
 */
package com.welmelin.educationapp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * After a reboot, reschedules the alarms of repeating tasks and of one-off tasks not yet due, and
 * cancels those of one-off tasks already past due.
 */
public class Alarm_tsk_boot extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        restart_alarm(context);
    }
    public void restart_alarm(Context pc){
        DBConnection bdd =new DBConnection(pc);
        ArrayList<cls_task> all_tsk=bdd.get_all_tasks();
        for(int i=0;i<all_tsk.size();i++){
            // Example: a one-off task (end 0) dated yesterday is overdue and goes to delete_alarm;
            // the same task with end 4 is rescheduled weekly.
            if (all_tsk.get(i).getEnd()!=0 || !is_retard(all_tsk.get(i))){
                start_alarm(all_tsk.get(i) ,pc);
            }
            else{
                try {
                    delete_alarm(all_tsk.get(i).getId(), pc);
                }
                catch (Exception ex){}
            }
        }
    }
    public  void delete_alarm(int id,Context pc) {
        // Receiver class and request code must be the ones start_alarm used for cancel to find the
        // alarm; the absent "nm" extra plays no part in the match.
        Intent intent = new Intent(pc, AlarmReceiver_tsk.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(pc.getApplicationContext(),id, intent,0);
        AlarmManager alarmManager = (AlarmManager)pc.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
    public boolean is_retard(cls_task temp) {
        boolean is=false;
        Date today = Calendar.getInstance().getTime();
        // Both dates pass through the same dd/MM/yyyy pattern, so the comparison below is by
        // calendar day only and the time of day is checked separately.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String day = sdf.format(today);
        // The task string is built without zero padding, which the numeric pattern still parses.
        String tsk=(temp.getJ())+"/"+(temp.getMoi())+"/"+(temp.getYears());
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        // If either string fails to parse, is stays false, so the task counts as not overdue and
        // restart_alarm schedules it.
        try {
            Date date =sdf.parse(day);
            Date date1 =sdf.parse(tsk);
            if (date.after(date1)){
                is=true;
            }
            // On the task's own day it is overdue once the hour is later, or the hour is equal and
            // the minute is reached: for a task at 14:20, now 14:20 is overdue and 14:19 is not.
            if (date.equals(date1)){
                if (hour<=temp.getH()){
                    if (hour==temp.getH() &&  minute>=temp.getM()){
                        is=true;
                    }
                }
                else {
                    is=true;
                }
            }

        }
        catch(Exception ex){
        }
        return is;
    }
    public  void start_alarm(cls_task obj, Context pc){

        Calendar cal =Calendar.getInstance();
        Calendar cal2 =Calendar.getInstance();
        cal2.setTimeInMillis(System.currentTimeMillis());
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.clear();
        // Months are stored from 1 and Calendar counts from 0, hence the decrement.
        int mm=obj.getMoi();
        mm--;
        int mo=mm;
        long y;
        int rep=obj.getEnd();
        cal.set(Calendar.YEAR,obj.getYears());
        cal.set(Calendar.MONTH,mo);
        cal.set(Calendar.DAY_OF_MONTH,obj.getJ());
        cal.set(Calendar.HOUR_OF_DAY,obj.getH());
        cal.set(Calendar.MINUTE,obj.getM());
        cal.set(Calendar.SECOND,0);
        long plus=0;
        // Codes 1 to 5 give 1, 2, 4, 7 and 30 days in milliseconds; code 0 leaves plus at 0, the
        // one-off case.
        if (rep==1){
            plus=86400000;
        }
        else if (rep==2){
            plus=172800000;
        }
        else if (rep==3){
            plus=345600000;
        }
        else if (rep==4){
            plus=604800000;
        }
        else if (rep==5){
            plus=2592000000L;
        }
        y=cal.getTimeInMillis()-cal2.getTimeInMillis();
        // With code 0, plus is 0 and y is left as it is: a one-off task that fell due after
        // is_retard ran rings at once.
        while(y<0 && plus>0){
            y=y+plus;
        }

        Intent intent;
        AlarmManager alarmManager;
        PendingIntent pendingIntent;
        intent = new Intent(pc.getApplicationContext(), AlarmReceiver_tsk.class);
        intent.putExtra("nm",obj.getName());
        // The task id as request code gives one alarm per task and is the key delete_alarm cancels
        // by.
        pendingIntent = PendingIntent.getBroadcast(pc.getApplicationContext(),obj.getId(), intent,0);
        alarmManager = (AlarmManager) pc.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        // Code 0 sets a single alarm, and codes 1 to 5 repeat with the same interval as plus; any
        // other code matches no branch and sets nothing.
        if(rep==0){
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime()+y
                    ,pendingIntent);
        }
        else if(rep==1){
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime()+y,
                    86400000,pendingIntent);
        }
        else if(rep==2){
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime()+y,
                    172800000,pendingIntent);
        }
        else if(rep==3){
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime()+y,
                    345600000,pendingIntent);
        }
        else if(rep==4){
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime()+y,
                    604800000,pendingIntent);
        }
        else if(rep==5){
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime()+y,
                    2592000000L,pendingIntent);
        }

    }
}
