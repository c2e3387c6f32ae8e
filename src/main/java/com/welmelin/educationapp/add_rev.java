/*
 * Shows a screen for adding a weekly revision slot, for a subject chosen from the database, to the
 * planning whose id and weekday arrive as intent extras. Two time pickers fill the shared start
 * fields (h1, m1) and end fields (h2, m2) and set the choose_t1 and choose_t2 flags. add_rev then
 * checks those fields, stores a cls_rev through DBConnection and returns to add_planning. If the
 * planning is the current one, start_alarm uses get_time_mile_s to schedule a weekly reminder
 * broadcast. The ad banner is shown or hidden by connectivity on each start or resume, and ads are
 * loaded only after the consent status is resolved.
 */
package com.welmelin.educationapp;

import android.app.AlarmManager;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import java.util.ArrayList;
import java.util.Calendar;

public class add_rev extends AppCompatActivity {

    /**
     * Both keep their default of 0 when the launching intent carries no extras; jour is passed
     * into each cls_rev as its day.
     */
    int planning_courant, jour;
    /**
     * Start time h1:m1 and end time h2:m2 on a 24-hour clock, written only by the time-picker
     * callbacks.
     */
    int h1, m1, h2, m2;
    /**
     * Each flag turns true after its first pick and stays true, so that picker reopens at the last
     * chosen time and add_rev accepts that time as set.
     */
    boolean choose_t1 = false,
            choose_t2 = false;

    /**
     * Entry i matches spinner position i + 1, because position 0 holds the prompt text.
     */
    ArrayList<mada> All_mawade = new ArrayList<>();

    private AdView mAdView;
    private static final String TAG = add_rev.class.getSimpleName();
    private ConsentForm form;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_rev);

        // Any exception is ignored, for example a NullPointerException when there is no support
        // action bar, so the screen still opens.
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
        }

        // The consent request is asynchronous; only an exception thrown while starting it is
        // reported, as a short toast.
        try {
            checkForConsent();
        } catch (Exception et) {
            Toast.makeText(this, "" + et.getMessage(), Toast.LENGTH_SHORT).show();
        }

        Bundle b = getIntent().getExtras();
        if (b != null) {
            planning_courant = b.getInt("id");
            jour = b.getInt("j");
        }

        ImageButton prec = (ImageButton) findViewById(R.id.imageButton26);
        EditText edit_time1 = (EditText) findViewById(R.id.editText),
                edit_time2 = (EditText) findViewById(R.id.editText2);

        LinearLayout btn = (LinearLayout) findViewById(R.id.add_rev);
        // The spinner is filled before any click handler can run, so add_rev can read All_mawade.
        ini_sp();
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add_rev();
            }
        });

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

    }

    public void ini_sp() {
        Spinner sp = (Spinner) findViewById(R.id.spinner);

        DBConnection bd = new DBConnection(this);

        All_mawade = new ArrayList<>();

        ArrayList<String> tp = new ArrayList<>();

        // The list is replaced by the database result, which keeps All_mawade in the same order as
        // the spinner entries built below.
        All_mawade=bd.get_all_mat();
        // The prompt goes first so that selecting it gives position 0, which add_rev rejects.
        tp.add(getString(R.string.choos_mada));
        for (int i = 0; i < All_mawade.size(); i++) {
            tp.add(All_mawade.get(i).nom);
        }

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tp);
        dataAdapter.setDropDownViewResource(R.layout.row_sp);
        sp.setAdapter(dataAdapter);

    }

    /**
     * Opens a 24-hour picker at the last chosen start time, or at the current time before the
     * first pick; the callback stores the pick and refreshes the field.
     */
    public void show_timepicker1() {
        Calendar mcurrentTime = Calendar.getInstance();
        int hour, minute;
        if (choose_t1) {
            hour = h1;
            minute = m1;
        } else {
            hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
            minute = mcurrentTime.get(Calendar.MINUTE);
        }

        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minutes) {
                h1 = hourOfDay;
                m1 = minutes;
                update_time1_text();
            }
        }, hour, minute, true);
        timePickerDialog.show();
    }

    /**
     * Works like show_timepicker1 but for the end time, using h2, m2 and choose_t2.
     */
    public void show_timepicker2() {
        Calendar mcurrentTime = Calendar.getInstance();
        int hour, minute;
        if (choose_t2) {
            hour = h2;
            minute = m2;
        } else {
            hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
            minute = mcurrentTime.get(Calendar.MINUTE);
        }

        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minutes) {
                h2 = hourOfDay;
                m2 = minutes;
                update_time2_text();
            }
        }, hour, minute, true);
        timePickerDialog.show();
    }

    /**
     * Writes h1:m1 as zero-padded HH:mm, for example 9 and 5 become "09:05", then marks the start
     * time as chosen.
     */
    private void update_time1_text() {
        EditText edit_tim = (EditText) findViewById(R.id.editText);
        String hhh, mmm;
        if (h1 < 10) {
            hhh = "0" + h1;
        } else {
            hhh = "" + h1;
        }

        if (m1 < 10) {
            mmm = "0" + m1;
        } else {
            mmm = "" + m1;
        }

        edit_tim.setText(hhh + ":" + mmm);
        choose_t1 = true;
    }

    /**
     * Same formatting for the end time, written to the second field, and marks choose_t2.
     */
    private void update_time2_text() {
        EditText edit_tim = (EditText) findViewById(R.id.editText2);
        String hhh, mmm;
        if (h2 < 10) {
            hhh = "0" + h2;
        } else {
            hhh = "" + h2;
        }

        if (m2 < 10) {
            mmm = "0" + m2;
        } else {
            mmm = "" + m2;
        }

        edit_tim.setText(hhh + ":" + mmm);
        choose_t2 = true;
    }

    /**
     * Schedules a repeating wake-up broadcast to AlarmReceiver_rev that carries the subject name
     * under "nm". The request code obj.id keeps PendingIntents for different revisions apart.
     */
    public void start_alarm(cls_rev obj) {
        DBConnection bd = new DBConnection(this);
        String nm = bd.get_m_name(obj.idm);
        // y is the delay in milliseconds from now until the slot's next start, on the revision's
        // weekday at its start time.
        long y = get_time_mile_s(obj.j, obj.getH1(), obj.getM1());

        Intent intent = new Intent(getApplicationContext(), AlarmReceiver_rev.class);
        intent.putExtra("nm", nm);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), obj.id, intent, 0);

        AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP counts from boot, so the first trigger is now + y on that clock.
        // The interval of 604,800,000 ms fires the reminder every week on the same weekday and
        // time. The alarm wakes the device, and elapsed time is not adjusted for clock or
        // time-zone changes.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + y,
                7 * 24 * 60 * 60 * 1000, pendingIntent);


    }


    /**
     * day is compared with Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday.
     * The method returns the milliseconds from the current minute to the next occurrence of that
     * weekday at h1:m1, which is zero or more for day values from 1 to 7.
     */
    public long get_time_mile_s(int day, int h1, int m1) {
        Calendar cal = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();

        int aujourdhui = cal.get(Calendar.DAY_OF_WEEK);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        // These calls store back the values already held; the real effect is that seconds are
        // zeroed, so both calendars count from a whole minute.
        cal.set(Calendar.YEAR, cal.get(Calendar.YEAR));
        cal.set(Calendar.MONTH, cal.get(Calendar.MONTH));
        cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
        cal.set(Calendar.SECOND, 0);

        // target time: the next occurrence of the given weekday at h1:m1

        cal2.set(Calendar.YEAR, cal.get(Calendar.YEAR));
        cal2.set(Calendar.MONTH, cal.get(Calendar.MONTH));
        cal2.set(Calendar.HOUR_OF_DAY, h1);
        cal2.set(Calendar.MINUTE, m1);
        cal2.set(Calendar.SECOND, 0);

        // On the same weekday the slot is today unless its time has already passed, meaning a
        // later hour or the same hour with a later minute; then it moves one week ahead. An equal
        // hour and minute gives a delay near zero.
        if (aujourdhui == day) {
            if (hour > h1) {
                cal2.add(Calendar.DAY_OF_YEAR, 7);
            } else {
                if (hour == h1) {
                    if (minute > m1) {
                        cal2.add(Calendar.DAY_OF_YEAR, 7);
                    }
                }
            }
        } else {
            // Wraps around the week, for example from Tuesday (3) to Monday (2): def = 7 - 3 + 2 =
            // 6 days ahead.
            if (aujourdhui > day) {
                int def = 7 - aujourdhui + day;
                cal2.add(Calendar.DAY_OF_YEAR, def);
            } else {
                // A later weekday this week, for example from Monday (2) to Thursday (5): def = 3
                // days.
                if (aujourdhui < day) {
                    int def = day - aujourdhui;
                    cal2.add(Calendar.DAY_OF_YEAR, def);
                }
            }
        }

        // Example: on Tuesday at 10:00 with a slot on Monday at 09:00, cal2 falls 6 days minus 1
        // hour ahead, which is 143 h = 514,800,000 ms.
        return (cal2.getTimeInMillis() - cal.getTimeInMillis());
    }

    /**
     * Checks run in this order, and the first failure shows its message: start time set (er2), end
     * time set (er3), end after start (er4), subject chosen (er1). On success the slot is saved,
     * an alarm is set for the current planning only, and add_planning opens for this planning.
     */
    public void add_rev() {
        if (choose_t1) {
            if (choose_t2) {
                if (time_valide()) {
                    DBConnection bd = new DBConnection(this);
                    Spinner sp = (Spinner) findViewById(R.id.spinner);

                    int pos_cat = sp.getSelectedItemPosition();

                    if (pos_cat > 0) {
                        // Removes the prompt offset, so spinner position 1 maps to All_mawade
                        // index 0.
                        int pos_m = pos_cat - 1;
                        int id_m = All_mawade.get(pos_m).id;
                        // The new id is one more than what get_next_id returns for "revision"; the
                        // same id becomes the alarm's request code.
                        int idr = bd.get_next_id("revision") + 1;
                        cls_rev obj_rev = new cls_rev(idr, id_m, jour, h1, m1, h2, m2, planning_courant);
                        bd.add_rev(obj_rev);

                        int planning_c = bd.get_id_planning_courant();

                        // Slots added to a planning that is not the current one are stored without
                        // a reminder.
                        if (planning_courant == planning_c) {
                            start_alarm(obj_rev);
                        }

                        Intent intent = new Intent(this, add_planning.class);
                        intent.putExtra("id", planning_courant);
                        startActivity(intent);
                    } else {
                        show_alert(getString(R.string.er1));
                    }

                } else {
                    show_alert(getString(R.string.er4));
                }
            } else {
                show_alert(getString(R.string.er3));
            }
        } else {
            show_alert(getString(R.string.er2));
        }
    }

    /**
     * True only when the end is strictly later on the same day. For example, 10:30 to 10:30 gives
     * false, 10:30 to 11:00 gives true, and 23:00 to 01:00 gives false.
     */
    public boolean time_valide() {
        boolean t = false;

        if (h2 == h1) {
            if (m2 > m1) {
                t = true;
            }
        } else {
            if (h2 > h1) {
                t = true;
            }
        }

        return t;
    }

    /**
     * Shows h in a dialog with an empty title and an OK button whose handler does nothing except
     * close the dialog.
     */
    public void show_alert(String h) {
        // Initialize a new instance of AlertDialog.Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Initializing an AlertDialog
        final AlertDialog alertDialog = builder.create();
        alertDialog.setTitle("");
        alertDialog.setMessage("" + h);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        alertDialog.show();
    }


    /**
     * Replaces the default back action by opening add_planning for the same planning; the prec
     * button uses this path too.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, add_planning.class);
        intent.putExtra("id", planning_courant);
        startActivity(intent);
    }


    /**
     * onRestart, onResume and onStart all recompute the banner visibility, so it follows
     * connectivity changes whenever the screen returns.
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
     * Returns true only if the mobile or the Wi-Fi network reports CONNECTED; other network types
     * count as offline.
     */
    public boolean iscon() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = false;
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
            //we are connected to a network
            connected = true;
        }

        return connected;
    }

    /**
     * Only shows or hides the banner; loading an ad happens in the consent callbacks.
     */
    public void ADS() {
        AdView adView = (AdView) findViewById(R.id.adView);

        if (iscon()) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
    }


    /**
     * Maps the updated consent status to an ad request: personalized, non-personalized, or, when
     * unknown, a consent form for EEA or unknown locations and personalized ads elsewhere. If the
     * update fails, no ad is loaded.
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
     * Stores the form in a field so the loaded callback can reach it through showForm. The form
     * offers personalized, non-personalized and ad-free choices, and it is shown once it finishes
     * loading.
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
                                    // Requests personalized ads.
                                    showPersonalizedAds();
                                    break;
                                case NON_PERSONALIZED:
                                    // Requests non-personalized ads.
                                    showNonPersonalizedAds();
                                    break;
                                case UNKNOWN:
                                    // Requests non-personalized ads.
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
        AdRequest adRequest = new AdRequest.Builder().build();
        // Load ads.
        mAdView.loadAd(adRequest);
    }

    /**
     * The "npa" extra set to "1" asks the AdMob adapter for non-personalized ads only.
     */
    private void showNonPersonalizedAds() {

        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        // Load ads.

        mAdView.loadAd(adRequest);
    }

    private void showForm() {
        // Guards against showForm running before requestConsent has built the form.
        if (form != null) {
            form.show();
        }
    }


}
