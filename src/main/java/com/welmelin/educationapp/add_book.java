/*
 * Screen for entering a book with a name, an author, a count, a start date and time and a repeat
 * choice. It checks that the start moment is not in the past, saves the book through DBConnection
 * and schedules a repeating AlarmManager broadcast for it. The date and time fields open picker
 * dialogs whose callbacks write the text and the fields myCalendar, h and m, then recompute the
 * validity flags that add_books reads before saving. day_test links the two checks:
 * test_date_valide sets it and test_time_valide branches on it. The ad banner is shown or hidden
 * by network state on each start, resume and restart, and ads load only after a consent status
 * lookup.
 */
package com.welmelin.educationapp;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class add_book extends AppCompatActivity {
    private static final String TAG = add_book.class.getSimpleName();
    private ConsentForm form;
    /**
     * Set once a date has been picked, so later openings of the date picker start from the date in
     * the field instead of today.
     */
    boolean date_chooser=false;
    /**
     * date_valide and time_valide are the flags add_books checks. Both start false, so saving is
     * refused until a date and a time are picked and found not to be in the past.
     */
    boolean date_valide=false;
    boolean time_chooser=false;
    boolean time_valide=false;
    /**
     * Result of comparing the picked date with today: 0 for a past day, 1 for today and 2 for a
     * later day. Only the value 1 makes test_time_valide compare the clock.
     */
    int day_test=0;
    /**
     * Picked hour (0-23) and minute, kept between dialogs so the time picker reopens on them and
     * add_books stores them.
     */
    int h,m;
    /**
     * Date shown by the date picker. The picker callback writes into it and update_date_text
     * formats it, so show_datepicker must set it first.
     */
    Calendar myCalendar;
    private AdView mAdView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_book);
        // getSupportActionBar returns null when the theme has no action bar, which is why this
        // call is wrapped.
        try {
            getSupportActionBar().hide();
        }catch (Exception e){}
        try {
            checkForConsent();// checks for consent, then loads the ad accordingly
        }
        catch (Exception et) {
            Toast.makeText(this, "" + et.getMessage(), Toast.LENGTH_SHORT).show();
        }
        EditText edit_date=(EditText)findViewById(R.id.editText21);
        EditText edit_time=(EditText)findViewById(R.id.editText22);
        ImageButton img_add=(ImageButton)findViewById(R.id.imageButton47);
        ImageButton img_pre=(ImageButton)findViewById(R.id.imageButton48);
        Button btn_add=(Button)findViewById(R.id.button);
        edit_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_datepicker();
            }
        });
        edit_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_timepicker();
            }
        });
        // The image button and the plain button both run the same save.
        img_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add_books();
            }
        });
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add_books();
            }
        });
        img_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ini_sp();
    }
    /**
     * Fills the repeat spinner with nine string resources in a fixed order. add_books turns the
     * selected position into a value from 1 to 9 and start_alarm maps that value to an interval,
     * so this order must match that mapping.
     */
    public void ini_sp(){
        Spinner sp  = (Spinner)findViewById(R.id.spinner13);
        DBConnection db = new DBConnection(this);
        ArrayList < String > All_repeat = new ArrayList < >();
        All_repeat.add(getString(R.string.read1));
        All_repeat.add(getString(R.string.read2));
        All_repeat.add(getString(R.string.read3));
        All_repeat.add(getString(R.string.read4));
        All_repeat.add(getString(R.string.read5));
        All_repeat.add(getString(R.string.read6));
        All_repeat.add(getString(R.string.read7));
        All_repeat.add(getString(R.string.read8));
        All_repeat.add(getString(R.string.read9));
        ArrayAdapter< String > dataAdapter = new ArrayAdapter < String > (this, android.R.layout.simple_spinner_item, All_repeat);
        dataAdapter.setDropDownViewResource(R.layout.row_sp);
        sp.setAdapter(dataAdapter);
    }
    /**
     * Opens a date picker on today, or on the date already in the field after a first pick. The
     * field holds dd/MM/yyyy, so the split gives day, month and year. The month is lowered by one
     * because Calendar months start at 0; for example, a month part of 03 sets MONTH to 2.
     */
    public void show_datepicker(){
        myCalendar = Calendar.getInstance();
        if(date_chooser) {
            EditText dte = (EditText) findViewById(R.id.editText21);
            String[] separated = dte.getText().toString().trim().split("/");
            int j = Integer.parseInt(separated[0].trim());
            int m_m = Integer.parseInt(separated[1].trim());
            int y = Integer.parseInt(separated[2].trim());
            m_m--;
            int mmm = m_m;
            myCalendar.set(Calendar.YEAR, y);
            myCalendar.set(Calendar.MONTH, mmm);
            myCalendar.set(Calendar.DAY_OF_MONTH, j);
        }
        // The callback writes the picked values into the shared myCalendar, then refreshes the
        // text and the validity flags.
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                update_date_text();
            }

        };
        new DatePickerDialog(this, date, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }
    /**
     * Opens a 24-hour time picker. It starts on the last picked h and m once a time has been
     * chosen, and on the current clock time otherwise. The callback stores the choice in h and m
     * before the text and the check are refreshed.
     */
    public void show_timepicker(){
        final Calendar mcurrentTime = Calendar.getInstance();
        int hour,minute;
        if(time_chooser) {
            hour = h;
            minute = m;
        }
        else {
            hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
            minute = mcurrentTime.get(Calendar.MINUTE);
        }
        TimePickerDialog timePickerDialog = new TimePickerDialog(this,new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minutes) {
                h=hourOfDay;
                m=minutes;
                update_time_text();
            }
        }, hour, minute, true);
        timePickerDialog.show();
    }
    /**
     * Writes myCalendar as dd/MM/yyyy with Locale.US, the pattern that show_datepicker and
     * add_books split on "/". It then marks a date as chosen and rechecks it.
     */
    private void update_date_text(){
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        EditText edit_date=(EditText)findViewById(R.id.editText21);
        edit_date.setText(sdf.format(myCalendar.getTime()));
        date_chooser=true;
        test_date_valide();
    }
    /**
     * Shows h and m as HH:mm, adding a leading zero below 10; for example, h=7 and m=5 give 07:05.
     * It then marks a time as chosen and checks it against the current time.
     */
    private void update_time_text(){
        EditText edit_tim=(EditText)findViewById(R.id.editText22);
        String hhh;
        if(h<10)
            hhh="0"+h;
        else
            hhh=""+h;
        String mmm;
        if(m<10)
            mmm="0"+m;
        else
            mmm=""+m;
        edit_tim.setText(hhh+":"+mmm);
        time_chooser=true;
        test_time_valide();
    }
    /**
     * Compares the picked date with today at day precision. Formatting the current time and
     * parsing it back with the same pattern drops the time of day, so a pick of today compares
     * equal. A past day turns the date red and marks it invalid, along with the time if one was
     * picked. Today leaves the decision to test_time_valide, and a later day makes any picked time
     * valid. Text that fails to parse lands in the empty catch before any flag or colour changes.
     */
    public void test_date_valide(){
        try {
            EditText edit_date=(EditText)findViewById(R.id.editText21);
            EditText edit_time=(EditText)findViewById(R.id.editText22);
            String dt = edit_date.getText().toString();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Date strDate = sdf.parse(dt);
            Date c = Calendar.getInstance().getTime();
            String formattedDate = sdf.format(c);
            Date day = sdf.parse(formattedDate);
            if(day.after(strDate)){
                day_test=0;
                date_valide=false;
                edit_date.setTextColor(getResources().getColor(R.color.color_red));
                if(time_chooser){
                    edit_time.setTextColor(getResources().getColor(R.color.color_red));
                    time_valide=false;
                }
            }
            else if(day.equals(strDate)){
                day_test=1;
                date_valide=true;
                edit_date.setTextColor(getResources().getColor(R.color.colorfont));
                if(time_chooser) {
                    test_time_valide();
                }
            }
            else if(day.before(strDate)){
                day_test=2;
                date_valide=true;
                edit_date.setTextColor(getResources().getColor(R.color.colorfont));
                if(time_chooser) {
                    edit_time.setTextColor(getResources().getColor(R.color.colorfont));
                    time_valide=true;
                }
            }
        }catch (Exception e){}
    }
    /**
     * Sets time_valide from day_test, reading the current time afresh on each call. For a picked
     * date of today, the picked time must be after the current minute: with the clock at 14:30, a
     * pick of 13:59 or 14:30 turns red and is invalid, while 14:31 or 15:00 is valid.
     */
    public void test_time_valide(){
        EditText edit_time=(EditText)findViewById(R.id.editText22);
        final Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        if(day_test==2){
            edit_time.setTextColor(getResources().getColor(R.color.colorfont));
            time_valide=true;
        }
        else if(day_test==0){
            edit_time.setTextColor(getResources().getColor(R.color.color_red));
            time_valide=false;
        }
        else if(day_test==1){
            if(hour>h) {
                edit_time.setTextColor(getResources().getColor(R.color.color_red));
                time_valide=false;
            }
            else if(hour<h) {
                edit_time.setTextColor(getResources().getColor(R.color.colorfont));
                time_valide=true;
            }
            else if(hour==h) {
                if(minute>=m) {
                    edit_time.setTextColor(getResources().getColor(R.color.color_red));
                    time_valide=false;
                }
                else {
                    edit_time.setTextColor(getResources().getColor(R.color.colorfont));
                    time_valide=true;
                }
            }
        }
    }
    /**
     * Validates in this order, showing the alert for the first failure: the name is not empty, the
     * count is not empty, the count parses as an integer, the date is valid and the time is valid.
     * The date and time checks return on their own, so only a count that fails to parse reaches
     * the err3 alert in the catch.
     */
    public void add_books(){
        EditText nme=(EditText)findViewById(R.id.editText20);
        EditText date=(EditText)findViewById(R.id.editText21);
        EditText aut=(EditText)findViewById(R.id.editText23);
        EditText nbr=(EditText)findViewById(R.id.editText24);
        String dt=date.getText().toString().trim();
        String name=nme.getText().toString().trim();
        String auteur=aut.getText().toString().trim();
        String count=nbr.getText().toString().trim();
        if(!name.equals("")){
            if(!count.equals("")){
                int nomber;
                try {
                    nomber=Integer.parseInt(count);
                    if(!date_valide){
                        show_alert(getString(R.string.er22));
                        return;
                    }
                    if(!time_valide){
                        show_alert(getString(R.string.er11));
                        return;
                    }
                }catch (Exception e){
                    show_alert(getString(R.string.err3));
                    return;
                }
                // Day, month and year come from the date text, and the repeat value is the spinner
                // position plus one. The new id is one above what get_next_id returns for
                // "revision", and update_next_id records it after add_book. Any exception in this
                // block is swallowed, so the screen stays open with no message.
                try {
                    DBConnection bd=new DBConnection(this);
                    String[] separated = dt.split("/");
                    int j = Integer.parseInt(separated[0].trim());
                    int m_m = Integer.parseInt(separated[1].trim());
                    int y = Integer.parseInt(separated[2].trim());
                    Spinner sp = (Spinner)findViewById(R.id.spinner13);
                    int rp=sp.getSelectedItemPosition()+1;
                    int id_add=bd.get_next_id("revision");
                    id_add++;
                    // The month is passed 1-based, as typed, and start_alarm subtracts one before
                    // using it with Calendar.
                    cls_book obj_book=new cls_book(id_add,name,auteur,nomber,rp,y,m_m,j,h,m,0);
                    bd.add_book(obj_book);
                    bd.update_next_id(id_add);
                    // The alarm is scheduled before the screen moves on to the book list.
                    start_alarm(obj_book,rp);
                    Intent intent=new Intent(this,mes_books.class);
                    startActivity(intent);
                }catch (Exception e){}
            }
            else {
                show_alert(getString(R.string.err2));
            }
        }
        else {
            show_alert(getString(R.string.err1));
        }
    }
    /**
     * Turns the stored date and time into a delay from now. It then schedules a repeating wakeup
     * broadcast to AlarmReceiver_book that carries the book name under the key nm.
     */
    public void start_alarm(cls_book obj,int rep){
        Calendar cal = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(System.currentTimeMillis());
        cal.setTimeInMillis(System.currentTimeMillis());
        // clear() zeroes the milliseconds as well. The set call below fixes the seconds at 0, so
        // the start time falls on a whole minute.
        cal.clear();
        int mm=obj.getMoi();
        mm--;
        int mo=mm;
        cal.set(obj.getYears(), mo, obj.getJ(), obj.getH(), obj.getM(), 0);
        // Delay in milliseconds from now to the start time. It is added to elapsedRealtime because
        // ELAPSED_REALTIME_WAKEUP counts from boot, not from the epoch; for example, a start 90
        // minutes away gives 5,400,000.
        long y=cal.getTimeInMillis()-cal2.getTimeInMillis();
        Intent intent=new Intent(getApplicationContext(),AlarmReceiver_book.class);
        intent.putExtra("nm",obj.getName());
        // The book id is the request code, so books with different ids get separate PendingIntents
        // rather than replacing one another.
        PendingIntent pendingIntent=PendingIntent.getBroadcast(getApplicationContext(),obj.getId(),intent,0);
        // Repeat values 1 to 9 give intervals of 2, 4, 6, 12, 24, 48, 96, 168 and 720 hours. The
        // 720 is a long because 720 × 3,600,000 exceeds the int range. Any other value schedules
        // nothing.
        AlarmManager alarmManager=(AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // repeat interval depends on the chosen spinner entry
        if(rep==1)
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime()+y,2*(1000*60*60),pendingIntent);
        else if(rep==2)
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime()+y,4*(1000*60*60),pendingIntent);
        else if(rep==3)
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime()+y,6*(1000*60*60),pendingIntent);
        else if(rep==4)
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime()+y,12*(1000*60*60),pendingIntent);
        else if(rep==5)
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime()+y,24*(1000*60*60),pendingIntent);
        else if(rep==6)
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime()+y,48*(1000*60*60),pendingIntent);
        else if(rep==7)
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime()+y,96*(1000*60*60),pendingIntent);
        else if(rep==8)
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime()+y,168*(1000*60*60),pendingIntent);
        else if(rep==9)
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime()+y,720L*(1000*60*60),pendingIntent);
    }
    /**
     * Shows the message with a single neutral button whose handler is empty, so pressing it only
     * dismisses the dialog.
     */
    public void show_alert(String h){
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("");
        alertDialog.setMessage(""+h);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.show();
    }
    @Override
    public void onBackPressed(){
        Intent intent=new Intent(this,mes_books.class);
        startActivity(intent);
    }
    /**
     * Each of restart, resume and start rechecks the network, so the banner is hidden while
     * offline.
     */
    public void onRestart() {
        super.onRestart();
        ADS();
    }
    public void onResume() {
        super.onResume();
        ADS();
    }
    public void onStart() {
        super.onStart();
        ADS();
    }
    /**
     * Returns true when either the mobile or the Wi-Fi network reports CONNECTED; no other network
     * type is checked.
     */
    public boolean iscon(){
        boolean con=false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing mobile or Wi-Fi network makes getNetworkInfo return null, so each is checked
        // before its state is read.
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if((mobile!=null && mobile.getState()==NetworkInfo.State.CONNECTED) || (wifi!=null && wifi.getState()==NetworkInfo.State.CONNECTED))
            con=true;
        return  con;
    }
    /**
     * Only switches the banner between VISIBLE and GONE; ad requests are made in the consent path.
     */
    public void ADS(){
        AdView m = (AdView) findViewById(R.id.adView);
        if(iscon()){
            m.setVisibility(View.VISIBLE);
        }
        else {
            m.setVisibility(View.GONE);
        }
    }
    /**
     * Asks the consent SDK for the stored status, then loads personalized or non-personalized ads
     * to match. An UNKNOWN status opens the consent form only when the request location is in the
     * EEA or unknown; anywhere else, personalized ads load. If the update fails, no ad request is
     * made.
     */
    private void checkForConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {"pub-XXXXXXXXXXXXXXXX"};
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
                    case UNKNOWN:
                        if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {
                            requestConsent();
                        } else {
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
     * Builds a consent form offering personalized, non-personalized and ad-free choices. Loading
     * is asynchronous and showForm runs from onConsentFormLoaded, so form must be assigned before
     * load is called.
     */
    private void requestConsent() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://privacy-policy.example/accueil");
        } catch (MalformedURLException e) {
        }
        form = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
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
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Choosing ad-free means no ad request is made. An UNKNOWN result falls
                        // back to non-personalized ads.
                        if (!userPrefersAdFree) {
                            switch (consentStatus) {
                                case PERSONALIZED:
                                    showPersonalizedAds();
                                    break;
                                case NON_PERSONALIZED:
                                    showNonPersonalizedAds();
                                    break;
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

    /**
     * A plain request with no network extras.
     */
    private void showPersonalizedAds() {
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * The extra npa set to "1" in the AdMobAdapter bundle asks for non-personalized ads.
     */
    private void showNonPersonalizedAds() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        mAdView.loadAd(adRequest);
    }

    /**
     * form stays null until requestConsent has built it.
     */
    private void showForm() {
        if (form != null) {
            form.show();
        }
    }
}
