/*
 * Edits one stored note. It reads the note id and a semester position from the launching intent
 * and fills the value, comment, coefficient, date, subject and type widgets from the database. On
 * confirmation it validates the input, writes the changed note back and returns to the notes
 * screen with the same semester position. The date, subject id and type are kept in fields that
 * loading, the date picker and saving all share. A consent check started in onCreate decides
 * whether a personalized, non-personalized or no ad request is made, and the lifecycle hooks show
 * or hide the ad banner depending on network connectivity.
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

public class update_note extends AppCompatActivity {

    /**
     * Id of the note being edited and the semester position, both read from the intent extras;
     * pos_sem is only passed back to the notes screen.
     */
    int id_note, pos_sem;
    /**
     * Working copy of the note's subject id, other id, date parts and type. mo is 1-based, unlike
     * Calendar.MONTH. typ is the 0-based spinner index after ini but the 1-based stored type once
     * update runs.
     */
    int idm = 0, ids = 0, day = 0, mo = 0, yea = 0, typ = 0;
    /**
     * Set once a date is in the fields, so the picker opens on that date instead of today.
     */
    boolean date_chooser = false;
    /**
     * Subjects in the same order as the subject spinner, shifted by one because spinner row 0 is
     * the prompt.
     */
    ArrayList<mada> All_mat = new ArrayList<mada>();
    Calendar myCalendar;


    private AdView mAdView;
    /*for ads*/
    private static final String TAG = update_note.class.getSimpleName();
    /**
     * Kept in a field so showForm can display the form after it finishes loading asynchronously.
     */
    private ConsentForm form;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_note);
        try {
            // getSupportActionBar returns null when the theme has no action bar; the resulting
            // exception is ignored.
            getSupportActionBar().hide();
        } catch (Exception e) {
        }

        try {
            // Runs before the note is loaded. Ads are only requested later in the consent
            // callbacks, so a failure here just shows a toast.
            checkForConsent();
        } catch (Exception et) {
            Toast.makeText(this, et.getMessage() + "", Toast.LENGTH_SHORT).show();
        }
        Bundle b = getIntent().getExtras();
        // Without extras, id_note and pos_sem both stay 0.
        if (b != null) {
            id_note = b.getInt("id");
            pos_sem = b.getInt("sem");
        }
        ImageButton prec = (ImageButton) findViewById(R.id.imageButton15);
        ImageButton info = (ImageButton) findViewById(R.id.imageButton30);
        LinearLayout upd = (LinearLayout) findViewById(R.id.update);
        EditText edit_date = (EditText) findViewById(R.id.editText5);
        // Fills the fields that update and show_datepicker read, before any listener can fire.
        ini();
        upd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update();
            }
        });
        prec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the notes list with the same semester without finishing this activity,
                // unlike onBackPressed.
                Intent intent = new Intent(update_note.this, notes.class);
                intent.putExtra("sem", pos_sem);
                startActivity(intent);
            }
        });
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_alert(getString(R.string.cof_exp) + "");
            }
        });
        edit_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_datepicker();
            }
        });
    }


    public void show_alert(String  h) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("");
        alertDialog.setMessage(h + "");
        // The single neutral button only dismisses the dialog.
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // nothing more to do!
            }
        });
        alertDialog.show();
    }

    //* Update note
    public void update() {
        EditText edit_val = (EditText) findViewById(R.id.editText3);
        EditText edit_note = (EditText) findViewById(R.id.editText6);
        EditText edit_cof = (EditText) findViewById(R.id.editText16);

        Spinner sp_m = (Spinner) findViewById(R.id.spinner5);
        Spinner sp_t = (Spinner) findViewById(R.id.spinner6);

        int pos_m = sp_m.getSelectedItemPosition();
        int pos_t = sp_t.getSelectedItemPosition();


        // Checks run in this order: value present, subject chosen, value parses as float,
        // coefficient parses as int, coefficient positive, value within the notation range. The
        // first failing check shows its own message and nothing is saved.
        if (!edit_val.getText().toString().trim().equals("")) {
            // Position 0 of the subject spinner is the prompt row, so only positions above 0 are
            // subjects.
            if (pos_m > 0) {
                try {
                    float val = Float.parseFloat(edit_val.getText().toString().trim());
                    try {
                        int cof = Integer.parseInt(edit_cof.getText().toString().trim());
                        if (cof > 0) {
                            // Exceptions from the database work are caught here and show their own
                            // message, not the coefficient or value error of the outer handlers.
                            try {

                                // check the value against the current notation range
                                DBConnection bdd = new DBConnection(this);
                                cls_notation nottation = bdd.get_current_Notation();
                                // Both bounds are inclusive: with a range of 0 to 20, a value of
                                // 20 is saved and 20.5 is refused.
                                if (nottation.getV1() <= val && nottation.getV2() >= val) {
                                    // Converts the 0-based type spinner position to the stored
                                    // type, e.g. position 2 becomes type 3.
                                    typ = pos_t + 1;
                                    String obs = "" + edit_note.getText().toString().trim();

                                    // Undoes the prompt offset: spinner position 3 maps to All_mat
                                    // index 2.
                                    int pos = pos_m - 1;
                                    idm = All_mat.get(pos).id;

                                    // The date parts come from the loaded note unless the picker
                                    // changed them; ids is carried over unchanged from ini.
                                    note ntt = new note(id_note, idm, ids, val, yea, mo, day, typ, obs, cof);
                                    bdd.update_note(ntt);
                                    Intent intent = new Intent(this, notes.class);
                                    intent.putExtra("sem", pos_sem);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(this, "" + getString(R.string.syst_val), Toast.LENGTH_SHORT).show();
                                }
                                // Runs on both branches of the range check, but is skipped if an
                                // exception is thrown before it.
                                bdd.close();


                            } catch (Exception ex) {
                                Toast.makeText(this, ex.getMessage() + "", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(this, "" + getString(R.string.cof_err2), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        Toast.makeText(this, "" + getString(R.string.cof_err), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(this, "" + getString(R.string.err_val), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "" + getString(R.string.choos_mat), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "" + getString(R.string.enter_val), Toast.LENGTH_SHORT).show();
        }

    }

    //Load Data
    public void ini() {

        DBConnection bdd = new DBConnection(this);
        // The connection is closed right after reading; the widgets are filled from the returned
        // object.
        note n = bdd.get_note(id_note);
        bdd.close();

        EditText edit_val = (EditText) findViewById(R.id.editText3);
        EditText edit_dat = (EditText) findViewById(R.id.editText5);
        EditText edit_note = (EditText) findViewById(R.id.editText6);
        EditText edit_cof = (EditText) findViewById(R.id.editText16);


        //all values
        idm = n.getIdm();
        ids = n.getIds();
        yea = n.getYear();
        mo = n.getMo();
        day = n.getDay();
        // Stored types start at 1 and spinner positions at 0, so type 1 selects the first row.
        typ = n.getType() - 1;
        edit_val.setText("" + n.getVal());
        edit_note.setText(n.getNotes());
        edit_cof.setText(n.getCof() + "");

        //date
        edit_dat.setText(day + "/" + mo + "/" + yea);
        // Marks the loaded date so the picker opens on it.
        date_chooser = true;


        // Both spinners are built after the fields are set, since they select the rows matching
        // idm and typ.
        ini_sp();
        ini_sp_type();

    }


    //*Date
    public void show_datepicker() {
        myCalendar = Calendar.getInstance();

        if (date_chooser) {
            // The fields hold a 1-based month and Calendar is 0-based, so month 3 is set as 2.
            int mmm = mo - 1;

            myCalendar.set(Calendar.YEAR, yea);
            myCalendar.set(Calendar.MONTH, mmm);
            myCalendar.set(Calendar.DAY_OF_MONTH, day);

        }

        // On selection the listener stores the picked date in both myCalendar and the fields,
        // converting the month back to 1-based so update saves it.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                yea = year;
                mo = monthOfYear + 1;
                day = dayOfMonth;
                update_date_text();
            }

        };
        // Opens on the stored date when date_chooser is set, otherwise on today's date from
        // Calendar.getInstance.
        new DatePickerDialog(this, date, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    //update edittext content
    private void update_date_text() {
        String myFormat = "dd/MM/yyyy";
        // Locale.US keeps ASCII digits; for day 5 of month index 2, the text becomes 05/03/
        // followed by the four-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        EditText edit_date = (EditText) findViewById(R.id.editText5);
        edit_date.setText(sdf.format(myCalendar.getTime()));
        date_chooser = true;
    }

    //* combo box for subjects
    public void ini_sp() {
        try {

            // Rebuilt on each call so its indices stay aligned with the spinner rows built below.
            All_mat = new ArrayList<mada>();
            ArrayList<String> tp = new ArrayList<String>();
            Spinner sp1 = (Spinner) findViewById(R.id.spinner5);
            listresource_sp ad;

            DBConnection bd = new DBConnection(this);
            All_mat = bd.get_all_mat();

            // y stays 0, selecting the prompt, when no subject id matches idm; a match at index 2
            // selects row 3.
            int y = 0;
            tp.add(getString(R.string.choos_mat));
            for (int i = 0; i < All_mat.size(); i++) {
                tp.add(All_mat.get(i).nom);
                if (All_mat.get(i).id == idm)
                    y = i + 1;
            }
            ad = new listresource_sp(this, tp);
            sp1.setAdapter(ad);
            sp1.setSelection(y);
            bd.close();


        } catch (Exception Ec) {
            Toast.makeText(this, "Et : " + Ec.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    //* combo box
    public void ini_sp_type() {
        try {
            ArrayList<String> tp = new ArrayList<String>();
            listresource_sp ad;
            Spinner sp1 = (Spinner) findViewById(R.id.spinner6);

            // Three fixed rows whose positions 0 to 2 correspond to stored types 1 to 3 in ini and
            // update.
            tp.add(getString(R.string.note_tp1));
            tp.add(getString(R.string.note_tp2));
            tp.add(getString(R.string.note_tp3));

            ad = new listresource_sp(this, tp);
            sp1.setAdapter(ad);
            sp1.setSelection(typ);
        } catch (Exception Ec) {
            Toast.makeText(this, "Et : " + Ec.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    //back btn pressed
    @Override
    public void onBackPressed() {
        // Returns to the notes list with the same semester and finishes this screen so it is
        // removed from the back stack.
        Intent intent = new Intent(this, notes.class);
        intent.putExtra("sem", pos_sem);
        startActivity(intent);
        finish();
    }

    //on restart
    @Override
    public void onRestart() {
        super.onRestart();
        // onRestart is followed by onStart, so the banner check runs again there as well.
        ADS();
    }

    //on resume
    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluated each time the screen returns, so the banner follows connectivity changes
        // made while it was hidden.
        ADS();
    }

    //*On start the app
    @Override
    public void onStart() {
        super.onStart();
        ADS();
    }

    //* check network connection
    public boolean iscon() {
        // Reports connected if either the mobile or the Wi-Fi network is CONNECTED; other network
        // types are not checked.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // devices without a mobile radio return no info for that network type
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) ||
                (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)) {

            return true;
        } else {
            return false;
        }
    }

    //* ads
    public void ADS() {
        AdView m = (AdView) findViewById(R.id.adView);
        // Only toggles visibility; the ad request itself is made by the consent callbacks.
        if (iscon()) {
            m.setVisibility(View.VISIBLE);
        } else {
            m.setVisibility(View.GONE);
        }
    }

    //**Code de publicité avec le partenaire

    private void checkForConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {"pub-XXXXXXXXXXXXXXXX"};
        // The status arrives asynchronously through the listener. If the update fails, no ad
        // request is made and the banner stays empty.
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
                        // An unknown status asks for consent only when the device may be in the
                        // EEA or its location is unknown; elsewhere personalized ads are requested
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
                // User's consent status failed to update.
            }
        });
    }

    private void requestConsent() {
        // If the URL fails to parse, null is passed to the builder.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://privacy.example/accueil");
        } catch (MalformedURLException e) {
        }
        // Loading is asynchronous: load leads to onConsentFormLoaded, which calls showForm. The
        // form offers personalized, non-personalized and ad-free choices.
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
                            // Reached only when the user did not choose ad-free, so an ad-free
                            // choice loads no ad. An unknown status after closing is treated as
                            // non-personalized.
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

    // show the ads mob ads
    private void showPersonalizedAds() {
        // A default request with no extras, which allows personalized ads.
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mAdView.loadAd(adRequest);

    }

    // show the ads mob ads
    private void showNonPersonalizedAds() {
        Bundle extras = new Bundle();
        // The npa extra set to 1 asks the ad network for non-personalized ads.
        extras.putString("npa", "1");

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        mAdView.loadAd(adRequest);

    }

    private void showForm() {
        // form stays null until requestConsent has built it.
        if (form != null) {
            form.show();
        }
    }

    /*****************************
     * //**Custom spinner adapter
     *****************************/
    class listresource_sp extends BaseAdapter
    {
        /**
         * Adapter over a plain list of strings, used by both spinners; the list passed in is
         * stored as is, not copied.
         */
        Context contx;
        ArrayList<String> lstp;

        public listresource_sp(Context cntx, ArrayList<String> ex)
        {
            this.contx=cntx;
            this.lstp=ex;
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
            // Item ids are the positions themselves.
            return h;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            // A new row is inflated on every call and convertView is not reused; BaseAdapter
            // builds the dropdown rows through this method too.
            View rowView=getLayoutInflater().inflate(R.layout.row_sp2,parent,false);
            TextView T1 =(TextView) rowView.findViewById(R.id.cust_view);
            String temp = lstp.get(position);
            T1.setText(temp);
            return rowView;
        }
    }
}
