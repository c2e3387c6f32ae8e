/*
 * Shows every saved task in a list with its date, time and a status label, and lets the user add,
 * edit or delete tasks. onCreate clears notification 1, starts the ad consent check, wires the
 * back and add buttons and calls Aff_all_task, which loads the tasks from DBConnection into the
 * inner adapter. The adapter builds each row and, for an open task, compares its date and time
 * with the current clock. On delete it removes the database row, cancels the task's alarm and
 * reloads the list. Ads load according to the consent status, while the lifecycle callbacks only
 * show or hide the ad view based on connectivity.
 */
package com.welmelin.educationapp;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class mes_tasks extends AppCompatActivity {
    private static final String TAG = mes_tasks.class.getSimpleName();

    /**
     * Kept in a field because the form is built in requestConsent but shown later from showForm,
     * after the form reports it has loaded.
     */
    private ConsentForm form;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // construction de ma fenetre
        setContentView(R.layout.activity_mes_tasks);
         // cacher barre
        try {
            // getSupportActionBar can return null when the theme has no action bar; the resulting
            // exception is swallowed so the screen still builds.
            getSupportActionBar().hide();
        }catch (Exception ex )
        {

        }

        // Runs on every creation of this screen, so opening the task list dismisses the
        // notification posted under id 1.
        try
        {
            // vyder la notif
            deleteNotification();
        }catch (Exception err_not)
        {

        }
        // Only exceptions thrown while starting the request reach this toast; the consent result
        // itself arrives later in the listener callbacks.
        try {
            checkForConsent();
        }
        catch (Exception et)
        {
            Toast.makeText(this,""+et.getMessage(),Toast.LENGTH_SHORT).show();
        }

        // declaration des controls
        ImageButton img_add=(ImageButton)findViewById(R.id.imageButton42);
        ImageButton img_pre=(ImageButton)findViewById(R.id.imageButton44);
        // bouton Retour
        img_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // bouton ajoute
        img_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mes_tasks.this, add_task.class);
                // Starts TargetActivity
                startActivity(intent);
            }
        });

        // Runs after the buttons are wired, so the list is filled from the database as the last
        // step of creation.
        Aff_all_task();

    }

    public void deleteNotification() {

        NotificationManager notificationManager =
                (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the notification with id 1 from this app is removed; notifications posted under
        // other ids stay visible.
        notificationManager.cancel(1);
    }


    public void Aff_all_task()
    {
        // Each call builds a new adapter from a fresh database read, which is how the list
        // refreshes after a delete. Any exception is swallowed and leaves the previously shown
        // list in place.
        ListView lv=(ListView)findViewById(R.id.listView8);
        DBConnection bd=new DBConnection(this);
        try
        {
            ArrayList<cls_task> li=bd.get_all_tasks();

            listresource_tsk ad=new listresource_tsk(this,li);
            lv.setAdapter(ad);
            bd.close();
        }catch (Exception et){}
    }


    /**
     * Adapter over the task list; item ids are simply the row positions, and each row's buttons
     * act on the task captured for that position.
     */
    class listresource_tsk extends BaseAdapter
    {
        Context contx;
        ArrayList<cls_task> lstp;

        public listresource_tsk(Context cntx, ArrayList<cls_task> ex) {
            this.contx = cntx;
            this.lstp = ex;
        }

        @Override
        public int getCount() {
            return lstp.size();
        }

        @Override
        public Object getItem(int h) {
            return lstp.get(h);
        }

        @Override
        public long getItemId(int h) {
            return h;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inf=getLayoutInflater();
            View rowView=inf.inflate(R.layout.item_task,parent,false);

            // set les item
            TextView tsk_nam=(TextView)rowView.findViewById(R.id.task_nm);
            TextView tsk_sts=(TextView)rowView.findViewById(R.id.task_catt);
            TextView tsk_dt=(TextView)rowView.findViewById(R.id.task_date);
            ImageButton img_edit=(ImageButton)rowView.findViewById(R.id.edit_tsk);
            ImageButton img_sup=(ImageButton)rowView.findViewById(R.id.sup_tsk);
          // remplire les data
            final cls_task temp=lstp.get(position);
            tsk_nam.setText(temp.getName());
            //affect

           String dttm="";
            // Day, month, hour and minute are zero-padded to two digits. For example, a day of 5
            // becomes "05", a month of 12 stays "12", and hour 9 with minute 7 becomes "09:07".
            // The year is appended as is, and " , " separates the date from the time.
            if (temp.getJ()<10)
                dttm+="0"+temp.getJ();
                else
                dttm+=""+temp.getJ();
                // mois
            if (temp.getMoi()<10)
                dttm+="/0"+temp.getMoi();
                else
                dttm+="/"+temp.getMoi();
            // Anees
              dttm+="/"+temp.getYears();
            dttm+=" , ";
            // heure
            if (temp.getH()<10)
                dttm+="0"+temp.getH();
                else
                dttm+=""+temp.getH();
            // mints
            if (temp.getM()<10)
                dttm+=":0"+temp.getM();
                else
                dttm+=":"+temp.getM();

            tsk_dt.setText(dttm);

            // test si termine ou non
            if (temp.getEnd()==0) {
                // test
                Date today = Calendar.getInstance().getTime();
                // convert date to string
                SimpleDateFormat sdf=new SimpleDateFormat("dd/MM/yyyy");
                // Formatting today and parsing it back drops the time of day, so the comparisons
                // below work on whole days.
                String day=sdf.format(today);
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                // Built without padding, for example "5/3/…". SimpleDateFormat parsing accepts
                // single-digit fields for dd and MM, so this still parses with the same pattern.
                String tsk=""+temp.getJ()+"/"+temp.getMoi()+"/"+temp.getYears();
                try {
                   Date date=sdf.parse(day);
                   Date date1=sdf.parse(tsk);
                    // A later day always counts as finished, whatever the hour and minute fields
                    // of the task are.
                    if (date.after(date1))
                    {
                        tsk_sts.setTextColor(getResources().getColor(R.color.color_red));
                        tsk_sts.setText(getString(R.string.trm));
                    }
                    else if (date.equals(date1))
                    {
                        if (hour>temp.getH())
                        {
                            tsk_sts.setTextColor(getResources().getColor(R.color.color_red));
                            tsk_sts.setText(getString(R.string.trm));
                        }
                        else if (hour==temp.getH())
                        {
                            // The comparison is >=, so a task whose minute equals the current
                            // minute already shows as finished.
                            if (minute>=temp.getM())
                            {
                                tsk_sts.setTextColor(getResources().getColor(R.color.color_red));
                                tsk_sts.setText(getString(R.string.trm));
                            }else
                            tsk_sts.setText(getString(R.string.r0));

                        }else
                            tsk_sts.setText(getString(R.string.r0));

                    }
                    else
                        tsk_sts.setText(getString(R.string.r0));

                }catch (Exception Exp) {
                    // A parse failure leaves the status text as it came from the layout and only
                    // reports the error.
                    Toast.makeText(mes_tasks.this, "Err " + Exp.getMessage(), Toast.LENGTH_SHORT).show();
                }
                // end test
            }
            else if (temp.getEnd()==1)
                tsk_sts.setText(getString(R.string.r1));
            else if (temp.getEnd()==2)
                tsk_sts.setText(getString(R.string.r2));
            else if (temp.getEnd()==3)
                tsk_sts.setText(getString(R.string.r3));
            else if (temp.getEnd()==4)
                tsk_sts.setText(getString(R.string.r4));
            else if (temp.getEnd()==5)
                tsk_sts.setText(getString(R.string.r5));
             // son click
            img_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The task is identified to the edit screen only by its id, sent under the key
                    // "id".
                    Intent intent = new Intent(mes_tasks.this, update_task.class);
                    // Starts TargetActivity
                    intent.putExtra("id",temp.getId());

                    startActivity(intent);
                }
            });
            // click de delete
            img_sup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Deletion happens only after the user confirms with the positive button.
                        // The negative button closes the dialog and changes nothing.
                        AlertDialog.Builder adb = new AlertDialog.Builder(mes_tasks.this);
                        adb.setMessage(getString(R.string.delete_tsk));
                        adb.setTitle(getString(R.string.delete_tsk_msg));
                        adb.setIcon(R.drawable.ic_remove);
                        adb.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Order of steps: remove the database row, cancel the alarm that
                                // uses the same id, then rebuild the list so the deleted row
                                // disappears.
                                DBConnection bd = new DBConnection(mes_tasks.this);
                                //delete task from db
                                bd.delete_task(temp.getId());
                                // end delete
                                delete_alarm(temp.getId());
                                Aff_all_task();
                            }
                        });
                        adb.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // left all as is
                            }
                        });
                        adb.show();
                    }catch (Exception Et)
                    {
                        Toast.makeText(mes_tasks.this,"Err re : "+Et.getMessage(),Toast.LENGTH_LONG).show();
                    }
                }
            });

            return rowView;
        }
    }


    public void delete_alarm(int id)
    {
        Intent intent = new Intent(mes_tasks.this, AlarmReceiver_tsk.class);
        // AlarmManager.cancel matches a PendingIntent that targets the same receiver with the same
        // request code. Here the task id is used as the request code, so only that task's alarm is
        // removed.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), id, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * super is not called, so the default finish does not happen. Back always opens MainActivity
     * as a new start, with no Intent flags set.
     */
    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }


    // partie de google AD
    @Override
    public void onRestart() {
        super.onRestart();
        ADS();
    }
    @Override
    public void onResume() {
        super.onResume();
        ADS();
    }
    @Override
    public void onStart(){
        super.onStart();
        ADS();
    }

    //testé connexion
    public boolean iscon()
    {
        boolean c = true;
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true only when the mobile or wifi network is CONNECTED. On a device that has no
        // network of one of these types, getNetworkInfo returns null and that type counts as off.
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Any other network type, or a network that is only connecting, makes this return false.
        if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) ||
                (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)) {

            c = true;
        }else{
            c=false;
        }return c;
    }
    // GG ADS
    public void ADS()
    {
        // google AD
        AdView m=(AdView)findViewById(R.id.adView);
        // Only the visibility is changed here; loading the ad is left to the consent path. GONE,
        // unlike INVISIBLE, also frees the space the banner took in the layout.
        if(iscon()){
            // Google ADs
            m.setVisibility(View.VISIBLE);
        }else{
            m.setVisibility(View.GONE);
        }
    }


    /**
     * The consent status is requested asynchronously, and the result decides which kind of ad
     * request is made. If the update fails, no ad request is sent at all.
     */
    private void checkForConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {"pub-0000000000000000"};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                switch (consentStatus) {
                    case PERSONALIZED:
                        showPersonalizedAds();
                        break;
                    case NON_PERSONALIZED:
                        showNonPersonalizedAds();
                        break;
                    // An unknown status leads to the consent form only when the request location
                    // is in the EEA or cannot be determined.
                    case UNKNOWN:
                        // getBaseContext is used here because, inside the anonymous listener, this
                        // refers to the listener and not to the activity.
                        if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {
                            requestConsent();
                        } else {
                            // Outside the EEA: show personalized ads
                            showPersonalizedAds();
                        }
                        break;
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
            }
        });
    }

    /**
     * The form offers personalized, non-personalized and ad-free choices. load() runs
     * asynchronously, and the form is shown only once onConsentFormLoaded fires.
     */
    private void requestConsent() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://privacy.example/policy");
        } catch (MalformedURLException e) {
        }
        form = new ConsentForm.Builder(this, privacyUrl).withListener(new ConsentFormListener() {
            @Override
            public void onConsentFormLoaded() {
                // Consent form loaded successfully.
                showForm();
            }

            @Override
            public void onConsentFormOpened() {
                // Consent form was displayed.
            }

            @Override
            public void onConsentFormClosed(
                    ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                // Choosing the ad-free option skips every ad request, so the banner stays empty
                // even when it is visible.
                if (userPrefersAdFree) {

                } else {
                    // Consent form was closed.
                    switch (consentStatus) {
                        case PERSONALIZED:
                            showPersonalizedAds();
                            break;
                        case NON_PERSONALIZED:
                            showNonPersonalizedAds();
                            break;
                        // A form closed without a clear choice falls back to non-personalized ads.
                        case UNKNOWN:
                            showNonPersonalizedAds();
                            break;
                    }
                }
            }

            @Override
            public void onConsentFormError(String errorDescription) {
                // Consent form error.
            }
        })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build();
        form.load();
    }

    private void showPersonalizedAds() {
        mAdView = (AdView) findViewById(R.id.adView);
        // A request with no extras asks for personalized ads. It reuses the same adView that ADS
        // shows or hides.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }

    private void showNonPersonalizedAds() {
        // "npa" = "1" asks AdMob for non-personalized ads
        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        // Same banner as showPersonalizedAds; only the extras bundle attached to the request
        // differs.
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        mAdView.loadAd(adRequest);
    }

    private void showForm() {
        // Guards the case where the form has not been built yet.
        if (form != null) {
            form.show();
        }
    }


}
