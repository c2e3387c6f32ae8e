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
 * Broadcast receiver that rebuilds every task alarm from the database each time it fires, so
 * alarms can be re-registered after they were lost.
 */
public class Alarm_tsk_time extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        restart_alarm(context);
    }

    public void restart_alarm(Context pc)
    {

        // get all tasks
        DBConnection bdd=new DBConnection(pc);
        // Every task is visited. Repeating tasks and one-off tasks still in the future get a
        // fresh alarm. One-off tasks already past get their pending alarm cancelled.
        ArrayList<cls_task> all_tsk=bdd.get_all_tasks();
        // reschedule each task that is not late, cancel the others
        for(int i=0; i<all_tsk.size(); i++)
        {
            boolean tr=all_tsk.get(i).getEnd()==0 && is_retard(all_tsk.get(i));
            if(tr==false)
            {
                start_alarm(all_tsk.get(i), pc);
            }
            else
            {
                // delete alarm
                try {
                    // Cancelling matches on the task id used as the request code in start_alarm,
                    // so both methods must build the same receiver intent and id.
                    delete_alarm(all_tsk.get(i).getId(), pc);
                }catch (Exception et){}
            }
        }
    }

    /**
     * Returns true when the task's day and time, to the minute, are now or already past. A task
     * set for the current minute counts as late.
     */
    public boolean is_retard(cls_task temp)
    {

        // get curr date
        boolean is=false;
        Date today = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String day= sdf.format(today);
        // Built without zero padding, e.g. "5/3/2024". The same dd/MM/yyyy parser still reads it.
        String tsk=temp.getJ()+"/"+temp.getMoi()+"/"+temp.getYears();
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);

        try {

            // Today is formatted and then parsed back so that it holds midnight. That lets
            // equals() compare whole days against the task date.
            Date date = sdf.parse(day);
            // If parsing fails, the catch below returns false, so the task is treated as not late
            // and gets rescheduled.
            Date date1 = sdf.parse(tsk);

            if(date.after(date1))//today is after task
            {
                is=true;
            }
            if(date.equals(date1))// the same day
            {

                if(hour>temp.getH())
                {
                    is=true;
                }
                else if(hour==temp.getH())//the same hour
                {
                    // Using >= means a task due in the current minute is already late.
                    if(minute>=temp.getM())
                    {
                        is=true;
                    }
                }
            }

        } catch (Exception e) {}

        return is;
    }

    /**
     * Schedules the task's alarm. getEnd() selects repetition: 0 fires once, 1 to 5 repeat every
     * 1, 2, 4, 7 or 30 days. Any other value schedules nothing.
     */
    public void start_alarm(cls_task obj, Context pc)//obj task
    {
        Calendar cal = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();

        cal2.setTimeInMillis(System.currentTimeMillis());

        cal.setTimeInMillis(System.currentTimeMillis());
        // Clear any configured data from cal
        cal.clear();

        int mm=obj.getMoi();
        // Calendar months are zero-based, so a stored March (3) becomes 2.
        mm--;
        // get the plus

        long plus=0;
        int mo=mm;
        int rep=obj.getEnd();
        // Milliseconds stay 0 after clear().
        cal.set(Calendar.YEAR, obj.getYears());
        cal.set(Calendar.MONTH,mo);
        cal.set(Calendar.DAY_OF_MONTH, obj.getJ());
        cal.set(Calendar.HOUR_OF_DAY, obj.getH());
        cal.set(Calendar.MINUTE, obj.getM());
        cal.set(Calendar.SECOND,0);

        if(rep==1)//quotidienne
        {
            plus=86400000;// 1jours
        }
        else if(rep==2)//bi-quotidienne
        {
            plus=86400000*2;// 2jours
        }
        else if(rep==3)//tri-quotidienne
        {
            // Option 3 uses 4 days, matching the INTERVAL_DAY*4 repeat below.
            plus=86400000*4;// 4jours
        }
        else if(rep==4)//hebdo
        {
            plus=86400000*7;// 7jours
        }
        else if(rep==5)//mensuelle
        {
            // The L suffix is needed: 86400000*30 = 2,592,000,000 overflows int.
            plus=86400000L*30;// 30jours
        }
        //calcul diff
        long y=cal.getTimeInMillis()-cal2.getTimeInMillis();

        if(y<0)// dans le passe
        {
            // Steps a past start forward by whole periods until it lands in the future. Example:
            // start 2.5 days ago, daily period gives -2.5 + 3 = 0.5 days. With rep 0, plus stays
            // 0 and y is left negative, so a one-off task that fell due after is_retard ran rings
            // at once.
            while(y<0 && plus>0)
            {
                y=y+plus;
            }
        }
        Intent intent = new Intent(pc.getApplicationContext(), AlarmReceiver_tsk.class);
        intent.putExtra("nm",obj.getName());
        // The task id is the request code, so each task owns one alarm slot and rescheduling
        // replaces the previous alarm; FLAG_UPDATE_CURRENT puts this name in it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(pc.getApplicationContext(), obj.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager)pc.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        if(rep==0)//non_repeted
        {
            // ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device. The delay is added
            // to elapsedRealtime() because y is relative.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + y,  pendingIntent);
        }
        else if (rep==1)// repeted alarme
        {


            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime()+y,
                    AlarmManager.INTERVAL_DAY*1 , pendingIntent);

        }
        else if (rep==2)// repeted alarme
        {


            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime()+y,
                    AlarmManager.INTERVAL_DAY*2 , pendingIntent);

        }
        else if (rep==3)// repeted alarme
        {


            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime()+y,
                    AlarmManager.INTERVAL_DAY*4 , pendingIntent);

        }
        else if (rep==4)// repeted alarme hebdo
        {


            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime()+y,
                    AlarmManager.INTERVAL_DAY*7 , pendingIntent);

        }
        else if (rep==5)// repeted alarme mensuelle
        {


            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime()+y,
                    AlarmManager.INTERVAL_DAY*30 , pendingIntent);

        }
    }



    /**
     * Cancels the alarm of task id. The intent must match the one in start_alarm, with the same
     * receiver class and request code, for cancel to find it.
     */
    public void delete_alarm(int id, Context pc)
    {
        Intent intent = new Intent(pc, AlarmReceiver_tsk.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(pc.getApplicationContext(), id, intent, 0);
        AlarmManager alarmManager = (AlarmManager)pc.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

}
