/*
 * Posts a task reminder. onReceive keeps the "nm" extra in n_m, and createNotification shows it
 * under the task_t title, with the bundled alarm sound and a vibration; a tap opens mes_tasks.
 */
package com.welmelin.educationapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class AlarmReceiver_tsk extends BroadcastReceiver {
    String n_m;
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle b=intent.getExtras();
        // Alarm_tsk_boot puts the task name under "nm"; without extras n_m stays unset and the
        // text shows " null".
        if (b!=null){
            n_m=b.getString("nm");
        }
        createNotification(context);
    }
    public void createNotification(Context context) {

        NotificationManager mNotification = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent launchNotifiactionIntent = new Intent(context, mes_tasks.class);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0, launchNotifiactionIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification.Builder builder = new Notification.Builder(context)
                .setWhen(System.currentTimeMillis())
                .setTicker("")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.task_t)).setContentText(" "+n_m)
                .setContentIntent(pendingIntent);
        try {
            Uri alarmSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.alarm);
            builder.setSound(alarmSound);
            builder.setVibrate(new long[]{500,1000});
        }
        catch (Exception ex){}
        // Id 1 is the same id the book and revision receivers use, so the latest reminder replaces
        // whatever reminder is showing.
        mNotification.notify(1, builder.build());
    }
}
