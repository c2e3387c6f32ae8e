/*
 * Lets the user change the start and end time of one stored review slot and saves it, then returns
 * to the planning screen. onCreate reads the slot id and planning id from the Intent, and ini
 * loads the slot and fills both time fields. The two time pickers write into shared hour and
 * minute fields. update_rev checks those fields, writes the record through DBConnection, and
 * re-arms a weekly alarm when the slot's planning is the current one. Alongside this, the activity
 * asks for ad consent and shows or hides the banner according to network state.
 */
package com.welmelin.educationapp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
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
import java.util.Calendar;

public class update_rev extends AppCompatActivity {
    /**
     * Start time of the slot, hour in 0–23 as returned by the 24-hour picker; h2 and m2 below hold
     * the end time the same way.
     */
    int h1;
    int m1;
    int h2;
    int m2;
    /**
     * Id of the review record being edited, and the planning id that is passed back to
     * add_planning on save or back; both stay 0 if the Intent carries no extras.
     */
    int id_rev;
    int id_courant;

    /**
     * Set once a time has been loaded or picked; update_rev refuses to save until both are true,
     * and the pickers use them to open on the chosen time instead of the clock.
     */
    boolean  choose_t1 = false;
    boolean  choose_t2 = false;
    private AdView mAdView ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_rev);
        // getSupportActionBar can return null depending on the theme, so the exception is
        // swallowed rather than crashing the screen.
        try {getSupportActionBar().hide();}catch ( Exception e){};
        try {checkForConsent();}catch (Exception et){
            Toast.makeText(update_rev.this,""+et.getMessage(),Toast.LENGTH_SHORT).show();
        };
        EditText edit_time1= (EditText) findViewById(R.id.editText);
        EditText edit_time2= (EditText) findViewById(R.id.editText2);
        final LinearLayout btn= (LinearLayout)  findViewById(R.id.update_rev);
        ImageButton prec= (ImageButton)  findViewById(R.id.imageButton26);
        // Extras "idr" (record) and "id" (planning) must be read before ini, which looks up the
        // record by id_rev.
        Bundle b = getIntent().getExtras();
        if(b != null){
            id_rev =(b.getInt("idr"));
            id_courant=(b.getInt("id"));
        }
        prec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        edit_time1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_timepicker1();
            }
        });
        edit_time2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_timepicker2();
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update_rev();
            }
        });
        // Runs last so the record lookup uses the ids read above.
        ini();
    }
    /**
     * Looks up the record, shows its name from get_m_name(idm), and copies its four time values
     * into the fields; the text helpers then format them and mark both times as chosen.
     */
    public void ini(){
        DBConnection bd= new DBConnection(update_rev.this);
        cls_rev obj=bd.get_rev_id(id_rev);
        TextView t=(TextView)  findViewById(R.id.textView99);
        t.setText(bd.get_m_name(obj.idm));
        try {

            choose_t1 = true;
            choose_t2 = true;
            h1=obj.getH1();
            m1=obj.getM1();
            h2=obj.getH2();
            m2=obj.getM2();
            update_time1_text();
            update_time2_text();
        }
        catch (Exception Ex){
            Toast.makeText(update_rev.this,""+Ex.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Order of checks decides the message: no start time gives er2, no end time gives er3, and an
     * end not after the start gives er4.
     */
    public void update_rev(){
        if (choose_t1) {
            if(choose_t2){
                if(time_valide()){
                    DBConnection bd= new DBConnection(update_rev.this);
                    cls_rev obj=bd.get_rev_id(id_rev);
                    // Only the times change; the record's idm, day j and idp are copied from the
                    // stored row so the update keeps them.
                    cls_rev obj_rev=new cls_rev(id_rev,obj.idm,obj.j,h1,m1,h2,m2,obj.idp);
                    int y=bd.update_rev(obj_rev);
                    int planning_courant=bd.get_id_planning_courant();
                    // Alarms are touched only when exactly one row was updated and the edited slot
                    // belongs to the planning that get_id_planning_courant reports as current;
                    // other plannings keep no live alarms here.
                    if (y==1){
                        if (id_courant==planning_courant){
                            // The old alarm is cancelled first because it was armed for the
                            // previous start time under the same request code.
                            delete_alarm(id_rev);
                            start_alarm(obj_rev);
                        }
                    }
                    // Navigation to add_planning happens even when the update did not return 1, so
                    // the user always leaves the screen after a valid time pair.
                    Intent intent = new Intent(update_rev.this,add_planning.class);
                    intent.putExtra("id",id_courant);

                    startActivity(intent);
                    finish();

                }
                else {
                    show_alert(getString(R.string.er4));
                }
            }else
            {
                show_alert(getString(R.string.er3));
            }

        }else {
            show_alert(getString(R.string.er2));
        }
    }
    public void delete_alarm(int idr){
        Intent intent = new Intent(update_rev.this,AlarmReceiver_rev.class);
        // Request code idr and the AlarmReceiver_rev component match what start_alarm uses with
        // the record id; PendingIntent matching ignores extras, so this finds and cancels that
        // alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), idr, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
    public void start_alarm(cls_rev obj){
        DBConnection bd= new DBConnection(update_rev.this);
        String nm=bd.get_m_name(obj.idm);
        // Delay in milliseconds until the slot's next weekday j at its start time, from
        // get_time_mile_s.
        long y=get_time_mile_s(obj.j,obj.getH1(),obj.getM1());
        Intent intent = new Intent(getApplicationContext(), AlarmReceiver_rev.class);
        intent.putExtra("nm", nm);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), obj.id, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device; the first trigger is now
        // plus the computed delay, then every 7 days.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime()+y,AlarmManager.INTERVAL_DAY * 7, pendingIntent);

    }
    // Milliseconds from now until the next occurrence of the given weekday and time
    public long get_time_mile_s(int day,int h,int m){
        // cal holds now with seconds zeroed; cal2 starts from today's date with the target hour
        // and minute, and is then shifted forward by whole days.
        Calendar cal = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        int aujourdhui=cal.get(Calendar.DAY_OF_WEEK);
        int hour=cal.get(Calendar.HOUR_OF_DAY);
        int minute=cal.get(Calendar.MINUTE);
        cal.set(Calendar.YEAR,cal.get(Calendar.YEAR));
        cal.set(Calendar.MONTH,cal.get(Calendar.MONTH));
        cal.set(Calendar.HOUR_OF_DAY,cal.get(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
        cal.set(Calendar.SECOND, 0);

        cal2.set(Calendar.YEAR,cal.get(Calendar.YEAR));
        cal2.set(Calendar.MONTH,cal.get(Calendar.MONTH));
        cal2.set(Calendar.HOUR_OF_DAY,h);
        cal2.set(Calendar.MINUTE, m);
        cal2.set(Calendar.SECOND, 0);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). On the same weekday, a start time
        // already passed moves a week ahead; e.g. at 14:20 with target 14:10 the minute check adds
        // 7 days, while 14:10 exactly adds nothing and gives a delay near 0.
        if(aujourdhui==day){
            if (hour>h){cal2.add(Calendar.DAY_OF_YEAR,7);}
            else if (hour==h){
                if(minute>m){
                    cal2.add(Calendar.DAY_OF_YEAR,7);
                }
            }
        }
        else if(aujourdhui>day){
            // Wraps into next week: today Friday (6), target Monday (2) gives 7 − 6 + 2 = 3 days
            // ahead.
            int def=7-aujourdhui+day;
            cal2.add(Calendar.DAY_OF_YEAR,def);
        }else if(aujourdhui<day){
            // Later this week: today Monday (2), target Thursday (5) gives 3 days ahead.
            int def=day-aujourdhui;
            cal2.add(Calendar.DAY_OF_YEAR,def);
        }
        long timeTillAlert =cal2.getTimeInMillis()-cal.getTimeInMillis() ;
        return timeTillAlert;
    }

    /**
     * Shows h in a dialog with an empty title; the neutral button only closes it.
     */
    public void  show_alert(String h){
        AlertDialog alertDialog = new AlertDialog.Builder(update_rev.this).create();
        alertDialog.setTitle("");
        alertDialog.setMessage(""+h);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        alertDialog.show();
    }
    /**
     * True only when the end is strictly after the start on the same day: 10:30–10:45 passes,
     * 10:30–10:30 and 11:00–10:59 fail.
     */
    public boolean  time_valide(){
        boolean t=false;
        if(h2==h1){
            if (m2>m1){
                t=true;
            }
        }
        else if(h2>h1){
            t=true;
        }
        return t;
    }

    public void show_timepicker2(){
        Calendar mcurrentTime = Calendar.getInstance();
        int hour ;
        int minute;
        // Reopens on the stored or last picked end time, otherwise on the current clock time.
        if (choose_t2) {
            hour = h2;
            minute = m2;
        }else {
            hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
            minute = mcurrentTime.get(Calendar.MINUTE);
        }
        TimePickerDialog timePickerDialog;
        timePickerDialog = new TimePickerDialog(update_rev.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minutes) {
                h2=hourOfDay;
                m2=minutes;
                update_time2_text();
            }
        }, hour, minute, true);
        timePickerDialog.show();
    }
    public void show_timepicker1(){
        Calendar mcurrentTime = Calendar.getInstance();
        int hour ;
        int minute;
        // Same rule as show_timepicker2, applied to the start time.
        if (choose_t1) {
            hour = h1;
            minute = m1;
        }else {
            hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
            minute = mcurrentTime.get(Calendar.MINUTE);
        }
        TimePickerDialog timePickerDialog;
        timePickerDialog = new TimePickerDialog(update_rev.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minutes) {
                h1=hourOfDay;
                m1=minutes;
                update_time1_text();
            }
        }, hour, minute, true);
        timePickerDialog.show();
    }
    /**
     * Zero-pads each part, e.g. 9 and 5 become "09:05", and marks the start time as chosen.
     */
    private void update_time1_text(){
        EditText edit_tim= (EditText) findViewById(R.id.editText);
        String hhh;
        if(h1<10){
            hhh= "0" + h1;
        }else {
            hhh= "" + h1;
        }
        String mmm;
        if(m1<10){
            mmm= "0" + m1;
        }else {
            mmm= "" + m1;
        }
        edit_tim.setText(hhh+":"+mmm);
        choose_t1 = true;

    }
    /**
     * Same formatting for the end time; setting choose_t2 here is what lets update_rev save.
     */
    private void update_time2_text(){
        EditText edit_tim= (EditText) findViewById(R.id.editText2);

        String hhh;
        if(h2<10){
            hhh= "0" + h2;
        }else {
            hhh= "" + h2;
        }
        String mmm;
        if(m2<10){
            mmm= "0" + m2;
        }else {
            mmm= "" + m2;
        }
        edit_tim.setText(hhh+":"+mmm);
        choose_t2 = true;

    }

    /**
     * Back always opens add_planning for the current planning, and this screen is finished.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(update_rev.this,add_planning.class);
        intent.putExtra("id",id_courant);
        startActivity(intent);
        finish();
    }
    @Override
    public  void onRestart(){
        super.onRestart();
        ADS();
    }
    @Override
    public  void onResume(){
        super.onResume();
        ADS();
    }
    @Override
    public  void onStart(){
        super.onStart();
        ADS();
    }
    /**
     * Counts as connected only when the mobile or the Wi-Fi network reports CONNECTED; either may
     * be null on devices without that network type.
     */
    public boolean iscon(){
        boolean ok;
        ConnectivityManager connectivityManager= (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if((mobileInfo != null && mobileInfo.getState()==NetworkInfo.State.CONNECTED)
                || (wifiInfo != null && wifiInfo.getState()==NetworkInfo.State.CONNECTED))
        {ok=true;}
        else {ok=false;}

        return ok;
    }
    /**
     * Hides the banner with GONE when offline, so it takes no layout space; this does not load an
     * ad.
     */
    public void ADS(){
        AdView m=(AdView) findViewById(R.id.adView);
        if (iscon()){
            m.setVisibility(View.VISIBLE);
        }else {
            m.setVisibility(View.GONE);
        }
    }
    private static final String TAG = update_rev.class.getSimpleName();
    private ConsentForm form;
    private void checkForConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {"pub-0000000000000000"};
        // The answer arrives asynchronously; if the update fails, nothing is loaded and the banner
        // stays empty.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                switch (consentStatus) {
                    case PERSONALIZED:
                        showPersonalizedAds();
                        break;

                    case NON_PERSONALIZED:
                        showNonPersonalizedAds();
                        break;

                    case UNKNOWN:
                        // UNKNOWN status only needs the consent form when the request comes from
                        // the EEA or the location can't be determined; otherwise personalized ads
                        // are loaded directly.
                        if (ConsentInformation.getInstance(getBaseContext())
                                .isRequestLocationInEeaOrUnknown()) {
                            requestConsent();
                        } else {
                            showPersonalizedAds();
                        }
                        break;
                }
            }
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
            }
        });
    }

    /**
     * If the URL can't be parsed, privacyUrl stays null and is still passed to the builder.
     */
    private void requestConsent() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://privacy.example/accueil");
        } catch (MalformedURLException e) {
        }
        // The form is kept in a field because it is shown later from the onConsentFormLoaded
        // callback, after load finishes.
        form = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        showForm();
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Choosing the ad-free option loads no ad at all.
                        if (userPrefersAdFree) {

                        } else {
                            switch (consentStatus) {
                                case PERSONALIZED:
                                    showPersonalizedAds();
                                    break;
                                case NON_PERSONALIZED:
                                    showNonPersonalizedAds();
                                    break;
                                // A form closed without a clear choice falls back to
                                // non-personalized ads.
                                case UNKNOWN:
                                    showNonPersonalizedAds();
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build();

        form.load();
    }

    /**
     * Loads a plain request into the banner; the view is looked up again here because consent
     * callbacks can arrive before mAdView was ever set.
     */
    private void showPersonalizedAds() {
        mAdView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    private void showNonPersonalizedAds() {
        Bundle extras = new Bundle();
        // With the AdMob adapter, the "npa" extra set to "1" requests non-personalized ads.
        extras.putString("npa", "1");
        mAdView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        mAdView.loadAd(adRequest);


    }
    private void showForm() {
        // Guards against a call before requestConsent has built the form.
        if (form != null) {
            form.show();
        }

    }
}
