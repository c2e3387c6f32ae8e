/*
 * Lets the user edit a saved task. It loads the task whose id arrives in the launching intent and
 * fills a name, a dd/MM/yyyy date, an HH:mm time and a repeat choice. On save it writes the task
 * back and re-arms its reminder alarm. The pickers write into the text fields and into h and m,
 * and each change reruns the checks, which color past values red and set date_valide and
 * time_valide. test_date_valide must run before test_time_valide, because it sets day_test, which
 * the time check reads. An ad banner is shown only while mobile or Wi‑Fi is connected, and ads
 * load only once a consent status is known.
 */
package com.welmelin.educationapp;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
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

public class update_task extends AppCompatActivity {
    /**
     * Shared between show_datepicker, its date listener and update_date_text, so the date picked
     * in the dialog reaches the formatter. Each new dialog replaces it.
     */
    Calendar myCalendar;
    /**
     * The *_chooser flags mean the field already holds a value, so the picker opens on it and not
     * on now. The *_valide flags hold the last check results and gate saving.
     */
    boolean date_chooser=false,date_valide=false,time_chooser=false,time_valide=false;
    /**
     * id_tsk is the edited task's id and stays 0 without extras. h and m hold the chosen hour
     * (0–23) and minute. day_test is 0 for a past date, 1 for today and 2 for a future date.
     */
    int id_tsk,h,m,day_test=0;
    /**
     * Set only while loading a task whose end value is 0, to whether its time has already passed.
     * When true, re_start_alarm skips cancelling the old alarm.
     */
    boolean is_f=false;
    private AdView mAdView;
    private static final String TAG = update_task.class.getSimpleName();
    private ConsentForm form;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_task);
        // A missing action bar throws here, and the exception is ignored so the screen still
        // opens.
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {}
    // Any exception from the consent request is shown as a short toast instead of stopping the
    // screen.
    try {

        checkForConsent();
    }catch (Exception et) {Toast.makeText(this,""+et.getMessage(),Toast.LENGTH_SHORT).show();}
        Bundle b = getIntent().getExtras();
        if (b != null)
            id_tsk= b.getInt("id");
        final EditText edit_date=(EditText)findViewById(R.id.editText18);
        final EditText edit_time=(EditText)findViewById(R.id.editText19);
        ImageButton btn_date=(ImageButton)findViewById(R.id.imageButton39);
        ImageButton btn_time=(ImageButton)findViewById(R.id.imageButton40);
        ImageButton img_add=(ImageButton)findViewById(R.id.imageButton41);
        ImageButton img_pre=(ImageButton)findViewById(R.id.imageButton43);
        Button btn_add=(Button)findViewById(R.id.button10);


        // Tapping the date or time text opens the same picker as its icon button.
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
        btn_date.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                show_datepicker();
            }

        });
        btn_time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                show_timepicker();

            }
        });
        // Both the icon and the button save through update_task.
        img_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                update_task();
            }

        });
        btn_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                update_task();

            }
        });
        // Back navigation from the icon goes through the overridden onBackPressed, so it also
        // opens the task list.
        img_pre.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Runs after the listeners are set, and fills the fields from the stored task.
        ini_aff();
    }
    public void ini_aff()
    {
        DBConnection bd=new DBConnection(this);
        cls_task t= bd.get_task(id_tsk);
        EditText edit_nm=(EditText)findViewById(R.id.editText17);
        EditText edit_dt=(EditText)findViewById(R.id.editText18);
        EditText edit_tm=(EditText)findViewById(R.id.editText19);
        edit_nm.setText(t.getName());
        String dt="";
        String tm="";
        // Day, month, hour and minute are padded to two digits, so that show_datepicker can split
        // the text on "/". For example day 5, month 3, year 2024 become "05/03/2024", and 9 h 7
        // min becomes "09:07".
        if(t.getJ()<10)
        {
            dt=dt+"0"+t.getJ();
        }
        else
        {
            dt=dt+""+t.getJ();
        }
        if(t.getMoi()<10)
        {
            dt=dt+"/0"+t.getMoi();
        }
        else
        {
            dt=dt+"/"+t.getMoi();
        }
        dt=dt+"/"+t.getYears();
        if(t.getH()<10)
        {
            tm=tm+"0"+t.getH();
        }
        else
        {
            tm=tm+""+t.getH();
        }
        if(t.getM()<10)
        {
            tm=tm+":0"+t.getM();
        }
        else
        {
            tm=tm+":"+t.getM();
        }
        edit_dt.setText(dt);
        edit_tm.setText(tm);
        // Seeds h and m so that the time picker and test_time_valide use the stored time before
        // the user picks another.
        h=t.getH();
        m=t.getM();
        // The stored repeat index selects the matching spinner row.
        ini_sp(t.getEnd());
        // Marks both fields as filled, so the pickers open on the stored values and the checks
        // include the time.
        date_chooser=true;
        time_chooser=true;
        if(t.end==0)
        {
            is_f=is_retard(t);
        }
        // Date first: it sets day_test, which decides how the time is judged.
        test_date_valide();
        test_time_valide();
    }
    /**
     * Fills the repeat spinner with six options in a fixed order. A row's position is the repeat
     * index that re_start_alarm maps to an interval: 0 one-shot, 1 daily, 2 every 2 days, 3 every
     * 4 days, 4 weekly, 5 every 30 days.
     */
    public void ini_sp(int rp)
    {
        Spinner sp=(Spinner)findViewById(R.id.spinner12);
        DBConnection bd=new DBConnection(this);


        ArrayList<String> All_repeat = new ArrayList<String>();
        All_repeat.add(getString(R.string.r0));
        All_repeat.add(getString(R.string.r1));
        All_repeat.add(getString(R.string.r2));
        All_repeat.add(getString(R.string.r3));
        All_repeat.add(getString(R.string.r4));
        All_repeat.add(getString(R.string.r5));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, All_repeat);

        dataAdapter.setDropDownViewResource(R.layout.row_sp);

        sp.setAdapter(dataAdapter);

        sp.setSelection(rp);




    }
    /**
     * Opens a date dialog. It starts on the date already in the field, or on today when no date
     * was set.
     */
    public void show_datepicker()
    {
        myCalendar = Calendar.getInstance();
        if(date_chooser)
        {
            EditText dte=(EditText)findViewById(R.id.editText18);
            String[] separated = dte.getText().toString().trim().split("/");

            int j=Integer.parseInt(separated[0].trim());
            int m_m=Integer.parseInt(separated[1].trim());
            int y=Integer.parseInt(separated[2].trim());
            // The text holds a 1-based month while Calendar.MONTH is 0-based. For example
            // "05/03/2024" sets month 2, which is March.
            m_m--;
            int mmm=m_m;
            myCalendar.set(Calendar.YEAR, y);
            myCalendar.set(Calendar.MONTH, mmm);
            myCalendar.set(Calendar.DAY_OF_MONTH, j);
        }
        // The dialog already reports a 0-based month, so it goes into the calendar unchanged.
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

        new DatePickerDialog(update_task.this, date, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }
    /**
     * Opens a 24-hour time dialog. It starts on h and m once a time exists, otherwise on the
     * current time.
     */
    public void show_timepicker()
    {
        int hour,minute;
        Calendar mcurrentTime = Calendar.getInstance();
        if(time_chooser)
        {
            hour =h;
            minute = m;
        }
        else
        {
            hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
            minute = mcurrentTime.get(Calendar.MINUTE);
        }

        // The chosen time is kept in h and m, which update_task later saves and schedules.
        TimePickerDialog mTimePicker = new TimePickerDialog(update_task.this, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minutes) {
                h=hourOfDay;
                m=minutes;
                update_time_text();
            }
        }, hour, minute, true);//time true  = 24 time /false = 12 time  +(1:30 PM ,2:00 AM)
        mTimePicker.show();
    }
    /**
     * Formats the picked date as dd/MM/yyyy with a US locale. This keeps ASCII digits, so the
     * later split and parse read it back.
     */
    private void update_date_text() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        EditText edit_date=(EditText)findViewById(R.id.editText18);

        edit_date.setText(sdf.format(myCalendar.getTime()));

        date_chooser=true;
        test_date_valide();
    }


    /**
     * Writes h and m as zero-padded HH:mm, for example 8 and 5 become "08:05", then re-checks the
     * time.
     */
    private void update_time_text() {
        String hhh,mmm;
        EditText edit_tim=(EditText)findViewById(R.id.editText19);
        if(h<10)
        {hhh="0"+h;}
        else
            hhh=""+h;
        if(m<10)
        {mmm="0"+m;}
        else
            mmm=""+m;

        edit_tim.setText(hhh+":"+mmm);
        time_chooser=true;
        test_time_valide();
    }
    /**
     * Compares the field's date with today, both as midnight dates parsed through the same
     * dd/MM/yyyy pattern. It then sets day_test and date_valide and colors the field. If the text
     * does not parse, the exception is swallowed and every flag and color stays as it was.
     */
    public void test_date_valide()
    {
        try {
            EditText edit_date = (EditText) findViewById(R.id.editText18);
            EditText edit_time = (EditText) findViewById(R.id.editText19);

            String dt = edit_date.getText().toString();

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Date strDate = sdf.parse(dt);
            // Formatting now and parsing it back drops the time of day, so a task dated today
            // compares equal and not earlier.
            Date c = Calendar.getInstance().getTime();
            String formattedDate = sdf.format(c);
            Date day = sdf.parse(formattedDate);

            // A past date makes the time invalid too, but only when a time has been chosen.
            if (day.after(strDate)) {
                day_test = 0;
                date_valide = false;
                edit_date.setTextColor(getResources().getColor(R.color.color_red));

                if (time_chooser) {
                    edit_time.setTextColor(getResources().getColor(R.color.color_red));
                    time_valide = false;
                }

            } else {
                // For today, the time alone decides, so the time check runs.
                if (day.equals(strDate)) {
                    day_test = 1;
                    date_valide = true;
                    edit_date.setTextColor(getResources().getColor(R.color.colorfont));
                    if (time_chooser) {
                        test_time_valide();
                    }
                } else {
                    // Any future date makes any chosen time valid without comparing hours.
                    if (day.before(strDate)) {
                        day_test = 2;
                        date_valide = true;
                        edit_date.setTextColor(getResources().getColor(R.color.colorfont));
                        if (time_chooser) {
                            edit_time.setTextColor(getResources().getColor(R.color.colorfont));
                            time_valide = true;

                        }
                    }
                }
            }
        }catch (Exception e){}
        }

    /**
     * Judges h and m against the clock, according to day_test: a future date always passes and a
     * past date always fails. For today the time must be strictly later than now to the minute. At
     * 14:30, a time of 14:30 fails and 14:31 passes.
     */
    public void test_time_valide()
    {
        EditText edit_time=(EditText)findViewById(R.id.editText19);
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        if(day_test==2) {
            edit_time.setTextColor(getResources().getColor(R.color.colorfont));
            time_valide = true;
        }
        else
        {
            if(day_test==0) {
                edit_time.setTextColor(getResources().getColor(R.color.color_red));
                time_valide = false;
            }
            else
            {
                if(day_test==1) {
                    if (hour > h) {
                        edit_time.setTextColor(getResources().getColor(R.color.color_red));
                        time_valide = false;
                    } else {
                        if (hour < h) {
                            edit_time.setTextColor(getResources().getColor(R.color.colorfont));
                            time_valide = true;

                        } else {
                            if (hour == h) {
                                if (minute >= m) {
                                    edit_time.setTextColor(getResources().getColor(R.color.color_red));
                                    time_valide = false;
                                } else {
                                    edit_time.setTextColor(getResources().getColor(R.color.colorfont));
                                    time_valide = true;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Tells whether the stored task's moment has passed: its date is before today, or it is today
     * and now is at or after its hour and minute. With a task at 10:15 today, now 10:15 gives true
     * and 10:14 gives false. A parse error shows a toast and returns false.
     */
    public boolean is_retard(cls_task temp)
    {
        boolean is=false;
        Date today = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String day=sdf.format(today);
        // The parts are not padded here. SimpleDateFormat parsing reads "5/3/2024" against
        // dd/MM/yyyy the same as "05/03/2024".
        String tsk=temp.getJ()+"/"+temp.getMoi()+"/"+temp.getYears();
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        try {
            Date date =sdf.parse(day);
            Date date1 =sdf.parse(tsk);
            // A past date sets the result, but the checks below still run, which only matters when
            // the dates are equal.
            if (date.after(date1))
                is=true;
            // Same day: an earlier hour, or the same hour with an earlier minute, returns false
            // early. Every other case falls through to true.
            if(date.equals(date1)){
                if(hour<=temp.getH()){
                    if(hour!=temp.getH()){
                        return is;
                    }
                    else{
                        if(minute<temp.getM()){
                            return is;
                        }
                    }
                }
                is=true;
            }
        }
        catch (Exception Exp)
        {Toast.makeText(this,"Err "+Exp.getMessage(),Toast.LENGTH_SHORT).show();}
        return is;
    }
    public void update_task()
    {
        // A time picked earlier may have passed since, so the date and time are checked again.
        test_date_valide();
        EditText name=(EditText)findViewById(R.id.editText17);
        EditText date=(EditText)findViewById(R.id.editText18);
        String nm=name.getText().toString().trim();
        String dt=date.getText().toString().trim();
        // The checks go in order: non-empty name, then valid date, then valid time. Each failure
        // shows its own alert and nothing is saved.
        if((!nm.equals(""))){
            if(date_valide) {
                if (time_valide) {
                    DBConnection bd = new DBConnection(this);
                    // The month from the text is 1-based and is stored that way. re_start_alarm
                    // subtracts one when building the calendar.
                    String[] separated = dt.split("/");
                    int j = Integer.parseInt(separated[0].trim());
                    int m_m = Integer.parseInt(separated[1].trim());
                    int y = Integer.parseInt(separated[2].trim());

                    Spinner sp=(Spinner)findViewById(R.id.spinner12);
                    int rp=sp.getSelectedItemPosition();

                    // The spinner position is saved as the repeat index and reused below to pick
                    // the alarm interval.
                    cls_task obj_tsk=new cls_task(id_tsk,nm,y,m_m,j,h,m,rp);
                    bd.update_task(obj_tsk);

                    // Rescheduling follows the database write and uses the same object, so the
                    // alarm matches the stored values.
                    re_start_alarm(obj_tsk,rp,is_f);

                    Intent intent=new Intent(this,mes_tasks.class);
                    startActivity(intent);
                } else {
                    show_alert(getString(R.string.er11));
                }

            } else {
                show_alert(getString(R.string.er22));
            }


        }else{
            show_alert(getString(R.string.er33));
        }
    }
    /**
     * Schedules the task's reminder at its stored date and time. The wall-clock delay from now is
     * added to elapsedRealtime. For example, a task 90 minutes ahead gives y = 5,400,000 ms and
     * fires 90 minutes from now. A repeat index outside 0–5 cancels the old alarm without
     * scheduling a new one.
     */
    public void re_start_alarm(cls_task obj, int rep,boolean is_finished)
    {
        // Cancelling first drops the task's old schedule and repeat interval. It is skipped when
        // is_f marked a one-off task whose time had passed.
        if(!is_finished)
        {delete_alarm(obj.getId());}
        Calendar cal = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(System.currentTimeMillis());
        cal.setTimeInMillis(System.currentTimeMillis());
        // clear() resets every field, including milliseconds, so only the date, hour and minute
        // set below count, with seconds at 0.
        cal.clear();
        int mm=obj.getMoi();
        mm--;
        int mo=mm;
        cal.set(Calendar.YEAR,obj.getYears());
        cal.set(Calendar.MONTH,mo);
        cal.set(Calendar.DAY_OF_MONTH,obj.getJ());
        cal.set(Calendar.HOUR_OF_DAY, obj.getH());
        cal.set(Calendar.MINUTE, obj.getM());
        cal.set(Calendar.SECOND, 0);

        // Delay in milliseconds from now to the task time. It is negative when that time has
        // passed, and then the alarm is due at once.
        long y=(cal.getTimeInMillis()-cal2.getTimeInMillis());



        Intent intent = new Intent(this, AlarmReceiver_tsk.class);
        intent.putExtra("nm", obj.getName());

        // The task id is the request code, so each task has its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes the "nm" extra on an existing one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this.getApplicationContext(), obj.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (rep==0){
            // ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device, so the alarm is
            // delivered on time, and it does not survive a reboot.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + y, pendingIntent);}
        else{
            // Index 1 repeats daily, 2 every two days, 3 every four days, 4 weekly and 5 every 30
            // days, each starting at the task time.
            if(rep==1)
            {
                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime() + y,AlarmManager.INTERVAL_DAY,pendingIntent);
            }
            else{
                if(rep==2)
                {
                    alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime() + y,2*AlarmManager.INTERVAL_DAY,pendingIntent);
                }
                else
                {
                    if(rep==3)
                    {
                        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime() + y,4*AlarmManager.INTERVAL_DAY,pendingIntent);
                    }
                    else
                    {
                        if(rep==4)
                        {
                            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime() + y,AlarmManager.INTERVAL_DAY*7,pendingIntent);
                        }
                        else
                        {
                            if(rep==5)
                            {
                                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime() + y,30*AlarmManager.INTERVAL_DAY,pendingIntent);
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Cancels the task's alarm by rebuilding an equal PendingIntent. Intent matching ignores
     * extras, so the same receiver class and request code id are enough.
     */
    public void delete_alarm(int id)
    {
        Intent intent = new Intent(this, AlarmReceiver_tsk.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this.getApplicationContext(), id, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

    }
    /**
     * Shows the message h in a dialog whose single button only closes it.
     */
    public void show_alert(String h)
    {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("");
        alertDialog.setMessage(""+h);

        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alertDialog.show();
    }
    /**
     * Back opens the task list instead of the default back behavior.
     */
    @Override
    public void onBackPressed() {
        Intent intent=new Intent(this,mes_tasks.class);
        startActivity(intent);
    }
    /**
     * The banner's visibility is refreshed on restart, start and resume, so it follows
     * connectivity changes made while the screen was hidden.
     */
    public void onRestart()
    {
        super.onRestart();
        ADS();
    }

    /*
     * Called when activity become visible.
     */
    public void onResume()
    {
        super.onResume();
        ADS();
    }

    /*
     * Called when activity start.
     */
    public void onStart()
    {
        super.onStart();
        ADS();
    }
    /**
     * Returns true only when the mobile or the Wi‑Fi network reports CONNECTED.
     */
    public boolean iscon()
    {
        ConnectivityManager CM=(ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        boolean b=false;
        // a network type missing on the device yields null
        NetworkInfo mobile=CM.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi=CM.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) || (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)){
            b= true;
        }
        return b;
    }
    /**
     * Hides the banner with GONE while offline, so it takes no layout space, and shows it when
     * online.
     */
    public void ADS()
    {
        AdView m=(AdView)findViewById(R.id.adView);
        if(iscon())
        {
            m.setVisibility(View.VISIBLE);
        }
        else
        {
            m.setVisibility(View.GONE);
        }
    }
    /**
     * Asks the consent SDK for this publisher's consent status, and loads ads only from its
     * callback. When the update fails, nothing is loaded.
     */
    private void checkForConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {"pub-0000000000000000"};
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
                        // For an unknown status, the form is shown only when the user may be in
                        // the EEA or the location is unknown. Elsewhere, personalized ads load
                        // directly.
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

            }
        });
    }

    /**
     * Builds a consent form that offers personalized, non-personalized and ad-free choices. The
     * form is shown once it has loaded.
     */
    private void requestConsent() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://policy.example/privacy");
        } catch (MalformedURLException e) {
        }
        form = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        showForm();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {

                        // Choosing ad-free loads no ad. Otherwise an unknown status is treated as
                        // non-personalized.
                        if(!userPrefersAdFree) {
                            switch(consentStatus) {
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

                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build();

        // Loading runs asynchronously, and onConsentFormLoaded then calls showForm.
        form.load();
    }
    /**
     * Requests an ad with default, personalized targeting.
     */
    private void showPersonalizedAds() {
        mAdView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }
    private void showNonPersonalizedAds() {
        Bundle extras = new Bundle();
        // The "npa" extra set to "1" asks AdMob for non-personalized ads.
        extras.putString("npa", "1");
        mAdView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        mAdView.loadAd(adRequest);
    }
    /**
     * The guard covers a load callback arriving before form is assigned.
     */
    private void showForm() {
        if (form != null) {
            form.show();
        }
    }


}
