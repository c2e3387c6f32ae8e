/*
 * Screen for creating a task. The user enters a name, picks a date and a 24-hour time in dialogs,
 * and picks a repeat option. The task is then stored through DBConnection, and an alarm is
 * scheduled that broadcasts the task name to AlarmReceiver_tsk. Each pick writes its result into
 * the fields and the shared state (h, m, date_chooser, time_chooser) and reruns validation, which
 * recolours the texts and sets date_valide, time_valide and day_test; add_task rechecks that state
 * before saving. Separately, the consent status requested on create decides which kind of ad is
 * loaded, and the ad view is shown only while a mobile or Wi-Fi network is connected.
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

public class add_task extends AppCompatActivity {

    /**
     * Holds the date being picked; show_datepicker rebuilds it each time and update_date_text
     * reads it, so it must be set before the date text is written.
     */
    Calendar myCalendar;

    /**
     * Set once a date has been picked; from then on show_datepicker reopens at the date in the
     * text field instead of today.
     */
    boolean date_chooser = false;
    /**
     * True when the picked date is today or later, as set by test_date_valide.
     */
    boolean date_valide = false;
    /**
     * Set once a time has been picked, so h and m hold a real choice rather than their initial
     * zeros.
     */
    boolean time_chooser = false;
    /**
     * True when the picked time is still ahead of now for the current day_test; it stays false
     * until a time is picked.
     */
    boolean time_valide = false;
    /**
     * Result of the last date comparison: 0 means before today, 1 today, 2 a later day;
     * test_time_valide branches on it.
     */
    int day_test = 0;
    boolean b1 = false;

    /**
     * Chosen hour (0 to 23) and minute, saved into the task and used for the alarm.
     */
    int h, m;

    private static final String TAG = add_task.class.getSimpleName();
    /**
     * Consent form built by requestConsent; showForm shows it only once it is set.
     */
    private ConsentForm form;

    private AdView mAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_task);

        // Hiding the action bar is attempted, and any failure, such as a null bar, is ignored.
        try {
            getSupportActionBar().hide();
        } catch (Exception r) {
        }

        // The consent lookup answers in a callback; a failure thrown while starting it is only
        // shown in a toast, and the screen keeps loading.
        try {
            checkForConsent();

        } catch (Exception et) {
            Toast.makeText(this, "" + et.getMessage(), Toast.LENGTH_SHORT).show();
        }

        EditText edit_date = (EditText) findViewById(R.id.editText18);
        EditText edit_time = (EditText) findViewById(R.id.editText19);

        final ImageButton btn_date = (ImageButton) findViewById(R.id.imageButton39);
        final ImageButton btn_time = (ImageButton) findViewById(R.id.imageButton40);

        ImageButton img_add = (ImageButton) findViewById(R.id.imageButton41);
        ImageButton img_pre = (ImageButton) findViewById(R.id.imageButton43);

        Button btn_add = (Button) findViewById(R.id.button10);


        // Tapping the date field and tapping its button open the same picker; the time field and
        // its button work the same way.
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

        // Both add controls run the same validation and save.
        img_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                add_task();

            }
        });

        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                add_task();
            }
        });

        // The back control reuses onBackPressed, which opens the task list.
        img_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();

            }
        });


        ini_sp();


    }

    /**
     * Fills the repeat spinner. The order of the six strings fixes the positions 0 to 5 that
     * start_alarm maps to a one-shot alarm or a repeat interval, so reordering them changes the
     * schedule of new tasks.
     */
    public void ini_sp() {

        Spinner sp = (Spinner) findViewById(R.id.spinner12);

        DBConnection bd = new DBConnection(this);

        ArrayList<String> All_repeat = new ArrayList<String>();


        All_repeat.add(getString(R.string.r0));
        All_repeat.add(getString(R.string.r1));
        All_repeat.add(getString(R.string.r2));
        All_repeat.add(getString(R.string.r3));
        All_repeat.add(getString(R.string.r4));
        All_repeat.add(getString(R.string.r5));


        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, All_repeat);
        dataAdapter.setDropDownViewResource(R.layout.row_sp);
        sp.setAdapter(dataAdapter);

    }


    /**
     * Opens a date picker at today, or at the date already in the field once one has been chosen;
     * the picked date goes into myCalendar and then through update_date_text.
     */
    public void show_datepicker() {


        myCalendar = Calendar.getInstance();

        if (date_chooser) {
            EditText dte = (EditText) findViewById(R.id.editText18);
            String s = dte.getText().toString().trim();
            // The field holds dd/MM/yyyy as written by update_date_text, so the parts are day,
            // month and year in that order.
            String[] separated = s.split("/");

            int j = Integer.parseInt(separated[0].trim());
            int m_m = Integer.parseInt(separated[1].trim());
            int y = Integer.parseInt(separated[2].trim());

            // The text month is 1-based and Calendar months are 0-based, so a text month of 3
            // becomes index 2.
            m_m--;
            int mmm = m_m;

            myCalendar.set(Calendar.YEAR, y);
            myCalendar.set(Calendar.MONTH, mmm);
            myCalendar.set(Calendar.DAY_OF_MONTH, j);
        }

        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                update_date_text();
            }

        };

        new DatePickerDialog(this, date, myCalendar.get(Calendar.YEAR),
                myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }


    /**
     * Opens a 24-hour time picker; the chosen hour and minute go into h and m before
     * update_time_text formats and validates them.
     */
    public void show_timepicker() {

        // Start from the chosen time, or the current time if none was chosen
        int hour;
        int minute;
        Calendar mcurrentTime = Calendar.getInstance();

        if (time_chooser) {
            hour = h;
            minute = m;
        } else {
            hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
            minute = mcurrentTime.get(Calendar.MINUTE);
        }

        TimePickerDialog timePickerDialog;
        timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minutes) {

                h = hourOfDay;
                m = minutes;
                update_time_text();

            }
        }, hour, minute, true);
        timePickerDialog.show();


    }


    /**
     * Writes myCalendar into the date field as dd/MM/yyyy with Locale.US, which keeps the digits
     * ASCII for the later split and parseInt, then marks a date as chosen and revalidates it.
     */
    private void update_date_text() {

        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        EditText edit_date = (EditText) findViewById(R.id.editText18);
        edit_date.setText(sdf.format(myCalendar.getTime()));

        date_chooser = true;
        test_date_valide();


    }

    /**
     * Writes h and m with zero padding, so 9 and 5 become "09:05", then marks a time as chosen and
     * checks it against the date.
     */
    private void update_time_text() {


        EditText edit_tim = (EditText) findViewById(R.id.editText19);

        String hhh;
        String mmm;

        if (h < 10) {
            hhh = "0" + h;
        } else {
            hhh = h + "";
        }
        if (m < 10) {
            mmm = "0" + m;
        } else {
            mmm = m + "";
        }
        edit_tim.setText(hhh + ":" + mmm);

        time_chooser = true;
        test_time_valide();
    }

    /**
     * Compares the field's date with today at day precision and sets day_test, date_valide and the
     * text colours. A past date marks any chosen time invalid, a later date marks it valid, and on
     * the same day test_time_valide decides.
     */
    public void test_date_valide() {

        // A parse error, such as an empty field before any date is picked, lands in the catch and
        // leaves every flag as it was.
        try {
            EditText edit_date = (EditText) findViewById(R.id.editText18);
            EditText edit_time = (EditText) findViewById(R.id.editText19);

            String dt = edit_date.getText().toString();

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Date strDate = sdf.parse(dt);


            // Formatting now and parsing it back drops the time of day, so today at midnight is
            // compared with the picked date.
            Date c = Calendar.getInstance().getTime();


            String formattedDate = sdf.format(c);
            Date day = sdf.parse(formattedDate);

            if (day.after(strDate)) {
                //  aujourdhui aprés la date donnée
                day_test = 0;
                date_valide = false;
                edit_date.setTextColor(this.getResources().getColor(R.color.color_red));

                if (time_chooser) {
                    edit_time.setTextColor(this.getResources().getColor(R.color.color_red));
                    time_valide = false;
                }

            } else if (day.equals(strDate)) {
                //  meme jour
                day_test = 1;
                date_valide = true;
                edit_date.setTextColor(this.getResources().getColor(R.color.colorfont));

                if (time_chooser) {
                    test_time_valide();
                }

            } else if (day.before(strDate)) {
                //  date future

                day_test = 2;
                date_valide = true;
                edit_date.setTextColor(this.getResources().getColor(R.color.colorfont));

                if (time_chooser) {
                    edit_time.setTextColor(this.getResources().getColor(R.color.colorfont));
                    time_valide = true;
                }

            }

        } catch (Exception r) {

        }


    }

    /**
     * Checks the chosen time against the clock, using day_test from the last date check. On the
     * same day the time must be at least one minute ahead: at 14:30 now, 14:30 is invalid and
     * 14:31 is valid. A past date makes the time invalid and a later day makes it valid.
     */
    public void test_time_valide() {


        EditText edit_time = (EditText) findViewById(R.id.editText19);
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);


        if (day_test == 2) {
            edit_time.setTextColor(this.getResources().getColor(R.color.colorfont));
            time_valide = true;

        } else if (day_test == 0) {
            edit_time.setTextColor(this.getResources().getColor(R.color.color_red));
            time_valide = false;

        } else if (day_test == 1) {

            if (hour > h) {
                edit_time.setTextColor(this.getResources().getColor(R.color.color_red));
                time_valide = false;

            } else if (hour < h) {
                edit_time.setTextColor(this.getResources().getColor(R.color.colorfont));
                time_valide = true;
            } else if (hour == h) {

                // Equal minutes count as passed, so a task can't be set for the current minute.
                if (minute >= m) {
                    edit_time.setTextColor(this.getResources().getColor(R.color.color_red));
                    time_valide = false;

                } else {
                    edit_time.setTextColor(this.getResources().getColor(R.color.colorfont));
                    time_valide = true;
                }
            }


        }


    }


    /**
     * Validation runs in this order: name, then date, then time. Only the first failure is
     * reported. The date and time are checked again first, as a time picked earlier may have
     * passed since.
     */
    public void add_task() {
        // If the date field is still empty, the parse fails inside test_date_valide, date_valide
        // stays false and the date message is shown.
        test_date_valide();

        EditText name = (EditText) findViewById(R.id.editText17);
        EditText date = (EditText) findViewById(R.id.editText18);

        String nm = name.getText().toString().trim();
        String dt = date.getText().toString().trim();

        if (!nm.equals("")) {

            if (date_valide) {
                if (time_valide) {

                    DBConnection bd = new DBConnection(this);

                    // dt passed validation, so it splits into day, month and year; the month stays
                    // 1-based here and start_alarm converts it.
                    String[] separated = dt.split("/");

                    int j = Integer.parseInt(separated[0].trim());
                    int m_m = Integer.parseInt(separated[1].trim());
                    int y = Integer.parseInt(separated[2].trim());

                    Spinner sp = (Spinner) findViewById(R.id.spinner12);
                    int rp = sp.getSelectedItemPosition();

                    // The value from get_next_id plus one becomes the task id. It is written back
                    // with update_next_id only after the task is stored, and it also serves as the
                    // alarm's request code.
                    int id_add = bd.get_next_id("revision");

                    id_add = id_add + 1;


                    cls_task obj_tsk = new cls_task(id_add, nm, y, m_m, j, h, m, rp);

                    bd.add_task(obj_tsk);
                    bd.update_next_id(id_add);

                    // The alarm is scheduled after the save, with the same spinner position as the
                    // stored repeat value.
                    start_alarm(obj_tsk, rp);

                    // This screen isn't finished here; the task list is started on top of it.
                    Intent intent = new Intent(this, mes_tasks.class);
                    startActivity(intent);
                } else {
                    show_alert(getString(R.string.er11));                }
            } else {
                show_alert(getString(R.string.er22));            }
        } else {
            show_alert(getString(R.string.er33));
        }

    }


    /**
     * Schedules a wakeup broadcast to AlarmReceiver_tsk carrying the task name under "nm". The
     * delay is the task's wall-clock time minus now, added to elapsedRealtime because
     * ELAPSED_REALTIME_WAKEUP counts from boot; a task at 14:30 set at 14:00:15 gives y =
     * 1,785,000 ms.
     */
    public void start_alarm(cls_task obj, int rep) {

        Calendar cal = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(System.currentTimeMillis());

        cal.setTimeInMillis(System.currentTimeMillis());
        // clear() zeroes every field, so the unset milliseconds are 0 and the target falls exactly
        // on the minute.
        cal.clear();

        int mm = obj.getMoi();
        // The stored month is 1-based, and Calendar needs it 0-based.
        mm--;
        int mo = mm;

        cal.set(Calendar.YEAR, obj.getYears());
        cal.set(Calendar.MONTH, mo);
        cal.set(Calendar.DAY_OF_MONTH, obj.getJ());
        cal.set(Calendar.HOUR_OF_DAY, obj.getH());
        cal.set(Calendar.MINUTE, obj.getM());
        cal.set(Calendar.SECOND, 0);

        long y = cal.getTimeInMillis() - cal2.getTimeInMillis();

        Intent intent = new Intent(getApplicationContext(),
                AlarmReceiver_tsk.class);

        intent.putExtra("nm", obj.getName());


        // Using the task id as request code keeps each task's PendingIntent distinct, so one
        // task's alarm doesn't replace another's.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                obj.getId(), intent, 0);

        AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);


        // rep is the spinner position: 0 fires once, and 1, 2, 3, 4 and 5 repeat every 1, 2, 4, 7
        // and 30 days.
        if (rep == 0) {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime()
                            + y,
                    pendingIntent);

        } else if (rep == 1) {
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime()
                            + y,
                    24 * 60 * 60 * 1000, pendingIntent);

        } else if (rep == 2) {
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime()
                            + y,
                    2 * 24 * 60 * 60 * 1000, pendingIntent);

        } else if (rep == 3) {
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime()
                            + y,
                    4 * 24 * 60 * 60 * 1000, pendingIntent);

        } else if (rep == 4) {
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime()
                            + y,
                    7 * 24 * 60 * 60 * 1000, pendingIntent);

        } else if (rep == 5) {
            // Thirty days in milliseconds is 2,592,000,000, above the int maximum, so the long
            // literal keeps the product from overflowing; the shorter intervals fit in an int.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime()
                            + y,
                    30L * 24 * 60 * 60 * 1000, pendingIntent);

        }


    }


    /**
     * Shows the message with an empty title and one neutral button whose handler does nothing, so
     * tapping it just closes the dialog.
     */
    public void show_alert(String h) {

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("");
        alertDialog.setMessage("" + h);


        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });


        alertDialog.show();
    }


    @Override
    public void onBackPressed() {

        Intent intent = new Intent(this, mes_tasks.class);
        startActivity(intent);
    }

    /**
     * ADS runs on start, restart and resume, so the ad view's visibility follows the connection
     * each time the screen returns.
     */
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
    public void onStart() {
        super.onStart();

        ADS();
    }


    /**
     * Returns true if either the mobile or the Wi-Fi network reports CONNECTED; no other network
     * type is checked.
     */
    public boolean iscon() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        boolean connected = false;

        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) ||
                (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)) {
            //we are connected to a network
            connected = true;
        } else {
            connected = false;
        }

        return connected;
    }

    /**
     * Shows the ad view while connected and sets it to GONE otherwise; it loads no ad, because the
     * consent path does that.
     */
    public void ADS() {

        AdView m = (AdView) findViewById(R.id.adView);

        if (iscon()) {

            m.setVisibility(View.VISIBLE);
        } else {

            m.setVisibility(View.GONE);
        }

    }

    /**
     * Asks the consent SDK for the user's status. The callback loads a personalized or
     * non-personalized ad or asks for consent; if the update fails, no ad is loaded.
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
                    // With an unknown status, the form is needed only when the location is in the
                    // EEA or can't be determined; elsewhere personalized ads are loaded.
                    case UNKNOWN:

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
                // User's consent status failed to update.
            }
        });
    }

    /**
     * Builds the consent form with personalized, non-personalized and ad-free choices and starts
     * loading it; the form is shown from the loaded callback.
     */
    private void requestConsent() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://privacy.example/accueil");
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
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Consent form was closed.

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


        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);
    }

    /**
     * The "npa" extra set to "1" marks the request as non-personalized for the AdMob adapter.
     */
    private void showNonPersonalizedAds() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");


        mAdView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest =
                new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();

        mAdView.loadAd(adRequest);


    }

    private void showForm() {
        if (form != null) {
            form.show();
        }
    }
}
