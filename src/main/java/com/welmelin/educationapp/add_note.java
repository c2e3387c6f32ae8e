/*
 * Provides the screen where a user enters a value, a coefficient, an observation, a date and a
 * type for a subject chosen from the database, and saves them through DBConnection.add_note.
 * onCreate reads the semester extras and fills both spinners. The date picker stores the chosen
 * date in the day, mo and yea fields. add_this_note then reads those fields, the spinners and the
 * text boxes, checks them in a fixed order and opens the notes screen with the same "sem"
 * position. It also starts a consent check for ads and shows or hides the ad view depending on
 * network connectivity.
 */
package com.welmelin.educationapp;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import java.util.Locale;

/**
 * The fields below carry state between onCreate, the date picker, the spinner setup and
 * add_this_note, so the screen works only after onCreate has filled them.
 */
public class add_note extends AppCompatActivity {
    private AdView mAdView;
    /**
     * Set from the id of the selected subject just before saving, and never read elsewhere.
     */
    int idm = 0;
    /**
     * Comes from the "idsem" extra and stays 0 when the intent has no extras.
     */
    int ids = 0;
    /**
     * Holds the picked date with mo in the range 1..12. All three stay 0 until a date is chosen,
     * and add_this_note treats any zero as no date. typ is written as the type spinner position
     * plus one.
     */
    int day=0, mo=0, yea=0, typ=0;
    boolean date_chooser = false; // true once the user has picked a date
    /**
     * Kept in the same order as the subject spinner entries after its first, placeholder entry, so
     * spinner position p maps to All_mat index p - 1.
     */
    ArrayList<mada> All_mat = new ArrayList<mada>();
    Calendar myCalendar;
    /**
     * Passed back to the notes screen as "sem" on every way out of this activity.
     */
    int pos_sem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_note);
        try {
            // getSupportActionBar can return null, so the hide call is wrapped and any exception
            // is ignored.
            getSupportActionBar().hide();
        }catch (Exception e){}

        try{
            // The consent request finishes later through its listener. Only exceptions thrown
            // while starting it reach this catch.
            checkForConsent();
        }catch(Exception et){
          Toast.makeText(this, ""+ et.getMessage(), Toast.LENGTH_SHORT).show();
        }

        ImageButton prec = (ImageButton) findViewById(R.id.imageButton16);
        ImageButton info = (ImageButton) findViewById(R.id.imageButton29);
        LinearLayout add = (LinearLayout) findViewById(R.id.btn_add);
        final EditText edit_date = (EditText) findViewById(R.id.editText4);

        Bundle b = getIntent().getExtras();
        // With no extras, ids and pos_sem both keep their default of 0.
        if (b != null) {
            ids = b.getInt("idsem");
            pos_sem = b.getInt("sem");
        }
        ini_sp();ini_sp_type(); // fill the subject and type spinners

        prec.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(add_note.this, notes.class);
                intent.putExtra("sem",pos_sem); //o idata dialna la position sta3 semestre ..
                startActivity(intent);
            }
        });

        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                show_alert(""+getString(R.string.cof_exp));
            }
        });

        add.setOnClickListener(new View.OnClickListener() {// boutton ajouter..
            public void onClick(View v) {
                add_this_note();
            }
        });

        edit_date.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                show_datepicker();
            }
        });

    }

    /**
     * The single neutral button has an empty listener, so pressing it only dismisses the dialog.
     */
    public void show_alert(String h){
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("");
        alertDialog.setMessage(""+h);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.show();
    }

    /**
     * The checks run in this order: value not empty, subject chosen, date set, value parses as a
     * float, coefficient parses as an int, coefficient above zero, value inside the notation
     * range. The first one that fails shows its own toast and nothing is saved. For example, value
     * "15.5", coefficient "2" and a range of 0..20 pass every check.
     */
    public void add_this_note(){
        EditText edit_val = (EditText) findViewById(R.id.editText2);
        EditText edit_note = (EditText) findViewById(R.id.editText7);
        EditText edit_cof = (EditText) findViewById(R.id.editText15);

        Spinner sp_m = (Spinner) findViewById(R.id.spinner3);
        Spinner sp_t = (Spinner) findViewById(R.id.spinner4);

        int pos_m = sp_m.getSelectedItemPosition();int pos_t = sp_t.getSelectedItemPosition();

        if(edit_val.getText().toString().trim().equals("")){Toast.makeText(this, ""+getString(R.string.enter_val), Toast.LENGTH_SHORT).show();}
        else {
            if(pos_m > 0){ // position 0 is the "choose a subject" entry
                    if(mo == 0 || day == 0 ||  yea == 0){ Toast.makeText(this, ""+getString(R.string.choos_date), Toast.LENGTH_SHORT).show(); }
                    else{
                        try{
                            // Only a failure to parse the value reaches the outermost catch
                            // (err_val), because the inner try blocks catch their own exceptions.
                            float val = Float.parseFloat(edit_val.getText().toString().trim());
                            try{
                                // parseInt rejects input such as "2.5" (toast cof_err), while "0"
                                // or a negative number parses and then fails the check below
                                // (toast cof_err2).
                                int cof = Integer.parseInt(edit_cof.getText().toString().trim());
                                if (cof > 0){
                                    try{
                                         DBConnection bdd = new DBConnection(this);
                                         cls_notation nottation = bdd.get_current_Notation();
                                         // Both bounds are inclusive: with V1 = 0 and V2 = 20, the
                                         // value 20 is accepted and 20.5 is rejected.
                                         if (nottation.getV1() <= val  &&   nottation.getV2() >= val){
                                             // Type spinner positions 0..2 become typ values 1..3.
                                             typ = pos_t+ 1;
                                             String obs = ""+ edit_note.getText().toString().trim();
                                             // The offset skips the placeholder entry, so spinner
                                             // position 3 reads All_mat.get(2).
                                             idm = All_mat.get(pos_m - 1).id;
                                             note ntt = new note(1, idm, ids , val , yea , mo , day, typ,obs , cof);
                                             bdd.add_note(ntt);
                                             Intent intent = new Intent(this, notes.class);
                                             intent.putExtra("sem",pos_sem); //o idata dialna la position sta3 semestre ..
                                             startActivity(intent);
                                         } else{Toast.makeText(this, ""+ getString(R.string.syst_val), Toast.LENGTH_SHORT).show(); }
                                         // Reached after both the save branch and the out-of-range
                                         // branch, so the connection is closed in either case.
                                         bdd.close();
                                    }catch (Exception ex){Toast.makeText(this, ""+ ex.getMessage(), Toast.LENGTH_SHORT).show();  }
                                }else{
                                    Toast.makeText(this, ""+getString(R.string.cof_err2), Toast.LENGTH_SHORT).show();
                                }
                            }catch(Exception e){
                                Toast.makeText(this, ""+getString(R.string.cof_err), Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            Toast.makeText(this, ""+getString(R.string.err_val), Toast.LENGTH_SHORT).show();
                        }

                    }
            } else {
                Toast.makeText(this, ""+getString(R.string.choos_mat), Toast.LENGTH_SHORT).show();
            }
        }

    }


    /**
     * Opens the picker on the previously chosen date once one exists, otherwise on the current
     * date.
     */
    public void show_datepicker(){
        myCalendar = Calendar.getInstance();

        if (date_chooser)
        {
            // Calendar months count from 0 while mo counts from 1, so mo = 3 becomes
            // Calendar.MONTH = 2.
            int mmm = mo - 1 ;
            myCalendar.set(Calendar.YEAR, yea); myCalendar.set(Calendar.MONTH, mmm); myCalendar.set(Calendar.DAY_OF_MONTH, day);
        }

        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Converts the picker's 0-based month back to 1..12 before storing it in mo.
                yea = year; mo = monthOfYear + 1; day = dayOfMonth;
                // This call also sets date_chooser, so the next opening of the picker starts on
                // this date.
                update_date_text();
            }
        };
        new DatePickerDialog(this, date, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void update_date_text() {
        String myFormat = "dd/MM/yyyy";
        // A fixed Locale.US keeps the day/month/year text the same whatever the device language
        // is.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        EditText edit_date = (EditText) findViewById(R.id.editText4);
        edit_date.setText(sdf.format(myCalendar.getTime()));
        date_chooser = true;
    }

    /**
     * Rebuilds All_mat from the database and gives the spinner one extra leading entry, so the
     * spinner size is always All_mat.size() + 1.
     */
    public void ini_sp(){
        try {
            All_mat = new ArrayList<mada>();
            ArrayList<String> tp = new ArrayList<String>();

            final Spinner sp1 = (Spinner) findViewById(R.id.spinner3); // spinneer sta3 maada //

            DBConnection bd = new DBConnection(this);
            All_mat = bd.get_all_mat();

            // This placeholder takes position 0, which add_this_note rejects as no subject chosen.
            tp.add(getString(R.string.choos_mat));
            for (int i=0; i < All_mat.size(); i++) {
                tp.add(All_mat.get(i).nom);
            }

            listresource_sp ad = new listresource_sp(this,tp);
            sp1.setAdapter(ad);
            bd.close();
        }catch (Exception Ec){ Toast.makeText(this, "Et : "+ Ec.getMessage(), Toast.LENGTH_SHORT).show(); }
    }

    /**
     * The order of these three labels sets the stored typ: first entry 1, second 2, third 3.
     */
    public void ini_sp_type(){
        try {
            ArrayList<String> tp = new ArrayList<String>();
            final Spinner sp1 = (Spinner) findViewById(R.id.spinner4); // spinneer sta3 alé type de notes ..//
            tp.add(getString(R.string.note_tp1));
            tp.add(getString(R.string.note_tp2));
            tp.add(getString(R.string.note_tp3));

            listresource_sp ad = new listresource_sp(this,tp);
            sp1.setAdapter(ad);

        }catch (Exception Ec){ Toast.makeText(this, "Et : "+ Ec.getMessage(), Toast.LENGTH_SHORT).show(); }
    }


    /**
     * A list adapter for both spinners. Each item is its string, and each item id is simply its
     * position.
     */
    class listresource_sp extends BaseAdapter {
        Context contx;
        ArrayList<String> lstp;

        public listresource_sp(Context cntx,ArrayList<String> ex){
            this.contx = cntx;
            this.lstp  = ex;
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
            // A new row_sp2 row is inflated on every call, and convertView is not reused.
            View rowView    = getLayoutInflater().inflate(R.layout.row_sp2, parent, false);
            TextView T1     = (TextView) rowView.findViewById(R.id.cust_view);

            String temp     = lstp.get(position);
            T1.setText(temp);

            return rowView;
        }
    }

    /**
     * Starts the notes screen with the same semester position instead of running the default back
     * behaviour.
     */
    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent(this, notes.class);
        intent.putExtra("sem",pos_sem); //o idata dialna la position sta3 semestre ..
        startActivity(intent);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // ADS runs again here and in onStart and onResume, so the ad view follows the connectivity
        // state each time the screen returns.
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

    // true when mobile data or wifi is connected
    public boolean iscon(){
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // This asks only for the mobile and wifi networks; getNetworkInfo may return null where a
        // network type is absent, so each is checked before its state is read.
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean connected = (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) ||
                (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED);
        return connected;
    }

    /**
     * Only toggles visibility. Ads are loaded by the consent path, so a connected device with no
     * consent result shows an empty ad view.
     */
    public void ADS(){
        AdView m = (AdView) findViewById(R.id.adView);
        if (iscon()){ m.setVisibility(View.VISIBLE); }else{ m.setVisibility(View.GONE); }
    }

private ConsentForm form;
    private static final String TAG = add_note.class.getSimpleName();

    /**
     * Asks for the stored consent status. PERSONALIZED loads a standard ad request and
     * NON_PERSONALIZED loads a request with the npa extra. UNKNOWN shows the consent form when the
     * location is in the EEA or unknown, and loads personalized ads otherwise. When the update
     * fails, no ad is loaded.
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
     * Builds a form with personalized, non-personalized and ad-free options. If the URL cannot be
     * parsed, privacyUrl stays null when passed to the builder.
     */
    private void requestConsent() {

        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://privacy-policy.example/accueil"); // privacy policy link
        } catch (MalformedURLException e) {
        }
        form = new ConsentForm.Builder(add_note.this, privacyUrl)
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
                        // Consent form error.
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build();

        // form is assigned before load starts, so showForm can find it when onConsentFormLoaded
        // fires.
        form.load();
    }

    /**
     * An ad request with no extras, used when personalized ads are allowed.
     */
    private void showPersonalizedAds() {
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void showNonPersonalizedAds() {
        Bundle extras = new Bundle();
        // AdMob reads the "npa" extra set to "1" as a request for non-personalized ads.
        extras.putString("npa", "1");
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        mAdView.loadAd(adRequest);
    }

    private void showForm() {
        // Guards against the load callback arriving while form is unset.
        if (form != null) {
            form.show();
        }
    }


}
