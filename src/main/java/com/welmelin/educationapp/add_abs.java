/*
 * A screen for recording an absence: the user picks a date, a time and one of three absence types,
 * and the absence is saved through DBConnection before returning to the absence screen. The two
 * picker dialogs write their results into the fields day/mo/yea and h/m and set the date_chooser
 * and time_chooser flags, which Add_this_abs checks before it saves. An ad banner is shown or
 * hidden on each start, restart and resume, depending on whether mobile or Wi-Fi is connected. Ads
 * are actually loaded only after the consent status comes back, and are personalized or
 * non-personalized according to that status or the consent form's result.
 */
package com.welmelin.educationapp;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class add_abs extends AppCompatActivity {
/**
 * Date of the chosen absence; mo is kept 1-based (January = 1), unlike Calendar.MONTH. These are
 * meaningful only once date_chooser is true.
 */
int day = 0;
    int mo = 0;
    int yea = 0;


    /**
     * Hour (0–23) and minute from the time picker, valid only once time_chooser is true.
     */
    int h;
    int m;
    Calendar myCalendar;
    /**
     * These flags become true only after a picker callback has filled its text field, and they
     * gate saving in Add_this_abs.
     */
    boolean date_chooser =false;
    boolean time_chooser =false;
    /**
     * Assigned in showPersonalizedAds/showNonPersonalizedAds, so it stays null until a consent
     * callback has run.
     */
    private AdView mAdView;
    private static final String TAG = add_abs.class.getSimpleName();
    /**
     * Kept as a field so that showForm, which runs from the form's load callback, can reach the
     * form built in requestConsent.
     */
    private ConsentForm form;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_abs);
        try {
            // getSupportActionBar() can return null, so any exception from hiding the bar is
            // swallowed and the screen still opens.
            getSupportActionBar().hide();
        }catch(Exception e ){}

        try {
            // The consent lookup runs asynchronously, so ads load later from its callback; a
            // synchronous failure only shows its message in a toast.
            checkForConsent();
        }catch (Exception et){Toast.makeText(add_abs.this , ""+ et.getMessage(),Toast.LENGTH_SHORT).show();}
        ImageButton prec = (ImageButton)findViewById(R.id.imageButton17);
        LinearLayout add = (LinearLayout) findViewById(R.id.add_abss);
        EditText edit_date = (EditText) findViewById(R.id.editText8);
        EditText edit_time = (EditText) findViewById(R.id.editText12);



        // Fills the type spinner before any save can read its selected position.
        ini_sp_type();



        edit_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_datepicker();

            }
        });

        edit_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_timepicker();
            }
        });






        // Button that goes back to the absence list without saving.
        prec.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(add_abs.this , absence.class);
                startActivity(intent);
            }
        });


        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Add_this_abs();

            }
        });






        }




    /**
     * Saves only when both a date and a time have been picked; otherwise a toast asks for
     * whichever is missing, checking the date first. After a save, it opens the absence screen.
     */
    public void Add_this_abs(){
        Spinner sp1 = (Spinner)findViewById(R.id.spinner8);
        // Spinner positions 0..2 map to stored types 1..3, in the order ini_sp_type adds them,
        // e.g. the second type is stored as 2.
        int tp = sp1.getSelectedItemPosition() + 1;
        if(date_chooser){
            if(time_chooser){
                EditText edit = (EditText)findViewById(R.id.editText11);
                String D_w = edit.getText().toString().trim();
                abs a = new abs(1 ,yea ,mo ,day ,tp ,h,m);
                DBConnection bdd = new DBConnection(add_abs.this);
                save_abs(bdd, a);

                Intent intent = new Intent(this , absence.class);
                startActivity(intent);


            }else{
                Toast.makeText(this , ""+getString(R.string.choos_time) , Toast.LENGTH_SHORT).show();
            }

        }else {
            Toast.makeText(this, "" + getString(R.string.choos_date), Toast.LENGTH_SHORT).show();
        }}

    // update_abs rewrites the stored row instead.
    void save_abs(DBConnection bdd, abs a){
        bdd.add_abs(a);
    }





    /**
     * Builds the three type labels from string resources, and their order fixes the type numbers
     * that Add_this_abs stores. Any failure is shown as a toast prefixed "Et : ".
     */
    public void ini_sp_type(){
        try {

            ArrayList<String> tp = new ArrayList<String>();
            Spinner sp1 = (Spinner) findViewById(R.id.spinner8);
            tp.add(getString(R.string.abs_tp1));
            tp.add(getString(R.string.abs_tp2));
            tp.add(getString(R.string.abs_tp3));
            listresource_sp ad = new listresource_sp(add_abs.this, tp);
            sp1.setAdapter(ad);


        }catch(Exception Ec){Toast.makeText(this , "Et : " + Ec.getMessage() , Toast.LENGTH_SHORT).show();}
    }



    /**
     * Opens the date dialog on today's date, or on the previously picked date if there is one. The
     * chosen values are copied into yea/mo/day and into the text field.
     */
    public void show_datepicker(){
        myCalendar = Calendar.getInstance();
        if(date_chooser){
            // Converts the stored 1-based month back to Calendar's 0-based month, e.g. a stored
            // March (mo = 3) sets MONTH to 2.
            int mmm = mo -1;
            myCalendar.set(Calendar.YEAR, yea);
            myCalendar.set(Calendar.MONTH,mmm );
            myCalendar.set(Calendar.DAY_OF_MONTH,day);
        }

        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // myCalendar is also updated because update_date_text formats the text from it
                // rather than from the int fields.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                yea = year;
                // The picker reports 0-based months, so March arrives as 2 and is stored as 3.
                mo = monthOfYear+1;
                day = dayOfMonth;
                update_date_text();
            }

        };
        new DatePickerDialog(add_abs.this, date, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }



    /**
     * Opens the time dialog on the previously chosen time, or on the current time if none has been
     * picked yet. The result goes into h and m and then into the text field.
     */
    public void show_timepicker(){
        Calendar mcurrentTime = Calendar.getInstance();
        int hour,minute;
        if(time_chooser){
            hour = h;
            minute= m;
        }else{
            hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
            minute = mcurrentTime.get(Calendar.MINUTE);
        }
        TimePickerDialog timePickerDialog;
        timePickerDialog = new TimePickerDialog(add_abs.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minutes) {
                h = hourOfDay;
                m = minutes ;
                update_time_text();
            }
        }, hour, minute, true);//Yes 24 hour time
        timePickerDialog.show();
    }


    /**
     * Zero-pads both parts to two digits, e.g. h = 7 and m = 5 give "07:05", then marks the time
     * as chosen.
     */
    void update_time_text() {
        EditText edit_tim = (EditText) findViewById(R.id.editText12);
        String hh;
        if (h < 10) {
            hh = "0" + h;
        } else {
            hh = "" + h;
        }
        String mm;
        if (m < 10) {
            mm = "0" + m;
        } else {
            mm = "" + m;
        }
        edit_tim.setText(hh + ":" + mm);
        time_chooser = true;
    }
    /**
     * Formats myCalendar as day/month/year, e.g. "05/03/2024" for 5 March. Locale.US keeps the
     * digits ASCII whatever the device language is.
     */
    void update_date_text() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        EditText edit_date = (EditText) findViewById(R.id.editText8);
        edit_date.setText(sdf.format(myCalendar.getTime()));
        date_chooser = true;
    }

    /**
     * Spinner adapter over a list of label strings, where each item's ID is its position.
     */
    class listresource_sp extends BaseAdapter {
        ArrayList<String> lstp;
        Context contx;

        public listresource_sp(Context cntx, ArrayList<String> ex) {
            contx = cntx;
            lstp = ex;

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
            LayoutInflater inflater = getLayoutInflater();
            // A fresh row_sp2 view is inflated on every call, and convertView is not reused.
            View rowView = inflater.inflate(R.layout.row_sp2, parent, false);
            TextView T1 = (TextView) rowView.findViewById(R.id.cust_view);
            String temp = lstp.get(position);
            T1.setText(temp);
            return rowView;

        }


    }


    @Override
    public void onBackPressed() {
        Intent ittx = new Intent(add_abs.this, absence.class);
        startActivity(ittx);
    }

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
     * Reports a connection when either the mobile or Wi-Fi network is in the
     * CONNECTED state; any other network type counts as disconnected.
     */
    public boolean iscon() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = false;
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) {
            connected = true;
            return connected;
        } else if (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED) {
            connected = true;
            return connected;
        } else {
            connected = false;
            return connected;
        }

    }

    /**
     * Only toggles the banner's visibility; it is hidden when neither mobile nor Wi-Fi is
     * connected. Loading an ad into the banner happens in the consent callbacks.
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
     * Asks the consent SDK for the current status of the listed publisher ID and then loads ads to
     * match. If the update fails, nothing is loaded and the banner stays empty.
     */
    private void checkForConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {"pub-XXXXXXXXXXXXXXXX"};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.

                switch (consentStatus){

                    case PERSONALIZED:
                        showPersonalizedAds();

                        break;
                    case NON_PERSONALIZED:
                        showNonPersonalizedAds();

                        break;
                    // With no recorded status, the form is shown only when the request looks like
                    // it comes from the EEA or from an unknown location; everywhere else,
                    // personalized ads are loaded directly.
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
     * Builds a consent form that offers personalized, non-personalized and ad-free options, then
     * loads it; showForm displays it once loading finishes.
     */
    private void requestConsent() {
        URL privacyUrl = null;
        try {
            // If the URL cannot be parsed, privacyUrl stays null and is still passed to the
            // builder.
            privacyUrl = new URL("https://privacy-policy.example/");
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
                        // If the user chooses ad-free, no ad request is made at all.
                        if (!userPrefersAdFree ) {
                            switch (consentStatus){

                                case PERSONALIZED:
                                    showPersonalizedAds();

                                    break;
                                case NON_PERSONALIZED:
                                    showNonPersonalizedAds();

                                    break;
                                // A status still unknown after the form closes is treated as
                                // non-personalized.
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

    private void showPersonalizedAds(){
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }


    private void showNonPersonalizedAds(){
        Bundle extras = new Bundle();
        // The AdMob "npa" = "1" network extra asks for non-personalized ads only.
        extras.putString("npa", "1");
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        mAdView.loadAd(adRequest);

    }

    private void showForm() {
        // form is null until requestConsent has built it, so this guards any call that comes
        // before that.
        if (form != null) {
            form.show();
        }
    }




}
