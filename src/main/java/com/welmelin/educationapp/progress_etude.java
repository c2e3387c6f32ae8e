/*
 * Shows, for one entry chosen in a spinner, how many of its syllab records exist, how many are
 * read, how many remain and the read percentage. ini_sp loads every mada record into All_mat and
 * lists their nom values in the same order, so a spinner position indexes All_mat directly.
 * Aff_progress reads that position, queries all and read syllab rows for the matching id, and
 * shows either the figures or one of two empty-state texts. It runs at creation and again on each
 * spinner selection. Consent handling, ad loading and connectivity-based ad visibility behave as
 * in progress_book, and back always reopens Mes_etude.
 */
package com.welmelin.educationapp;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import java.util.ArrayList;

public class progress_etude extends AppCompatActivity {

    private static final String TAG = progress_etude.class.getSimpleName();
    private ConsentForm form;
    private AdView mAdView;

    /**
     * Shared by ini_sp, which fills it, and Aff_progress, which indexes it by spinner position. It
     * starts empty, so Aff_progress takes its empty branch until ini_sp has loaded records.
     */
    ArrayList<mada> All_mat=new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress_etude);

        // A missing action bar or any other failure here is ignored so the layout still shows.
        try {
            ActionBar actionBar = getSupportActionBar();
            actionBar.hide();
        } catch (Exception e) {
        }

        try {

            // Only errors thrown while starting the asynchronous consent request are shown as a
            // toast.
            checkForConsent();

        }catch (Exception et){
            Toast.makeText(this,""+et.getMessage(),Toast.LENGTH_SHORT).show();
        }

        ImageButton show=(ImageButton)findViewById(R.id.imageButton37);
        final Spinner sp=(Spinner)findViewById(R.id.spinner11);
        ImageButton prec=(ImageButton)findViewById(R.id.imageButton36);



        // The image button opens the spinner's dropdown by simulating a click on it; any failure
        // is ignored.
        show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    sp.performClick();
                } catch (Exception e) {
                }
            }
        });


        // Each selection recomputes the figures for the newly chosen entry.
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Aff_progress();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        prec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // ini_sp must run first so All_mat and the spinner are filled before Aff_progress reads
        // the selected position.
        ini_sp();
        Aff_progress();



    }


    public  void Aff_progress(){
        final Spinner sp1=(Spinner)findViewById(R.id.spinner11);
        TextView t0=(TextView)findViewById(R.id.textView78);
        TextView ts=(TextView)findViewById(R.id.textView79);
        LinearLayout ln=(LinearLayout)findViewById(R.id.ln);
        LinearLayout lnh=(LinearLayout)findViewById(R.id.lnh);


        // With at least one record loaded and selection set to 0 in ini_sp, this position is a
        // valid index into All_mat.
        int pos=sp1.getSelectedItemPosition();

        // Three outcomes: no mada records shows only t0, an entry without syllab rows shows ts
        // with lnh, and otherwise the figures in ln are shown with lnh.
        if(All_mat.size()!=0) {
            DBConnection bd=new DBConnection(this);

            ArrayList<syllab> li= bd.get_all_syllab(All_mat.get(pos).id);
            if(li.size()==0){
                ln.setVisibility(View.GONE);
                t0.setVisibility(View.GONE);
                ts.setVisibility(View.VISIBLE);
                lnh.setVisibility(View.VISIBLE);

            }else{
                ts.setVisibility(View.GONE);
                t0.setVisibility(View.GONE);
                ln.setVisibility(View.VISIBLE);
                lnh.setVisibility(View.VISIBLE);
                // A second query fetches only the read rows for the same id; only its size is used
                // below.
                ArrayList<syllab> read= bd.get_all_syllabus_read(All_mat.get(pos).id);


                TextView tt1=(TextView)findViewById(R.id.tt1);
                TextView tt2=(TextView)findViewById(R.id.tt2);
                TextView tt3=(TextView)findViewById(R.id.tt3);
                TextView pc=(TextView)findViewById(R.id.prc);

                ProgressBar pr =(ProgressBar) findViewById(R.id.progressBar4);

                // Example: 12 rows with 5 read gives rest 7 and pourc 500 / 12 = 41 after integer
                // truncation; multiplying first keeps the fraction from truncating to 0.
                int rest=(li.size()-read.size());
                int pourc=(read.size() * 100) /li.size();
                pr.setProgress(pourc);

                tt1.setText(""+li.size());
                tt2.setText(""+read.size());
                tt3.setText(""+rest);
                // The percent sign is placed before the number, giving text such as "%41".
                pc.setText("%"+pourc);

            }
            // Closed in both the empty and the filled case, after both queries have run.
            bd.close();

        }else{
            ln.setVisibility(View.GONE);
            lnh.setVisibility(View.GONE);
            ts.setVisibility(View.GONE);
            t0.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Rebuilds All_mat and the spinner's name list in matching order. Any exception is reported as
     * a toast prefixed "Et : ".
     */
    public void ini_sp(){
        try {
            // Reset first, so if get_all_mat throws, All_mat is left empty instead of holding
            // stale records.
            All_mat=new ArrayList<>();
            ArrayList<String> tp=new ArrayList<>();
            Spinner sp1=(Spinner)findViewById(R.id.spinner11);

            DBConnection bd = new DBConnection(this);
            All_mat=bd.get_all_mat();
            for (int i = 0; i <All_mat.size() ; i++) {
                tp.add(All_mat.get(i).nom);
            }
            listresource_sp ad=new listresource_sp(this,tp);
            sp1.setAdapter(ad);
            // Selects the first entry so Aff_progress starts from index 0.
            sp1.setSelection(0);
            bd.close();

        } catch (Exception Ec) {
            Toast.makeText(this, "Et : " + Ec.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts Mes_etude explicitly and finishes this screen instead of returning through the back
     * stack.
     */
    public void onBackPressed() {
        Intent intent = new Intent(progress_etude.this, Mes_etude.class);
        startActivity(intent);
        finish();
    }

    /**
     * On a return, onRestart, onStart and onResume each call ADS, which only sets the ad view's
     * visibility again.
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
     * Adapts the list of nom strings for the spinner, using each row's position as its id.
     */
    class listresource_sp extends BaseAdapter {

        Context contx;
        ArrayList<String> lstp;


        public listresource_sp(Context cntx, ArrayList<String> ex) {
            contx = cntx;
            lstp = ex;


        }

        public int getCount() {
            return lstp.size();
        }

        public Object getItem(int h) {
            return lstp.get(h);
        }

        public long getItemId(int h) {
            return h;
        }

        /**
         * Inflates a new row_sp view on every call without reusing convertView and shows the
         * string at this position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {


            LayoutInflater inflater = getLayoutInflater();
            View rowView = inflater.inflate(R.layout.row_sp, parent, false);

            TextView T1 = (TextView) rowView.findViewById(R.id.cust_view);
            String temp = lstp.get(position);
            T1.setText(temp);

            return rowView;



        }



    }

    /**
     * Returns true only when a mobile or Wi-Fi network exists and is CONNECTED; other transports
     * count as offline.
     */
    public boolean iscon() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        boolean b = false;
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) ||
                (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)) {
            b = true;
            return b;
        }
        return b;
    }

    /**
     * Hides the ad view when offline and shows it otherwise, without loading any ad.
     */
    public void ADS() {
        AdView adView = (AdView) findViewById(R.id.adView);
        if (iscon() == true) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Checks the user's consent status and loads ads accordingly.
     */
    private void checkForConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {"pub-0000000000000000"};
        // Asynchronous. UNKNOWN leads to the consent form only for requests located in the EEA or
        // an unknown location; elsewhere personalized ads load directly.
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
                        if (ConsentInformation.getInstance(getBaseContext()).
                                isRequestLocationInEeaOrUnknown()) {
                            requestConsent();
                        } else {
                            showPersonalizedAds();
                        }
                        break;
                }
            }
            // A failed update loads no ad.
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
            }
        });
    }
    /**
     * Requests user consent through the consent form.
     */
    private void requestConsent() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://privacy.example/accueil");
        } catch (MalformedURLException e) {
        }
        // Kept in the field so showForm, called from the load callback, can reach it after the
        // asynchronous load.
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
                        // Choosing ad-free skips every ad request; an UNKNOWN result after the
                        // form closes falls back to non-personalized ads.
                        if(!userPrefersAdFree){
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
        // The form is shown only after this asynchronous load reports success.
        form.load();
    }

    @SuppressWarnings("ConstantConditions")
    private void showPersonalizedAds() {
        // Loads a standard ad request with no extras into the layout's AdView.
        mAdView = (AdView)findViewById(R.id.adView);
        // Request an ad
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @SuppressWarnings("ConstantConditions")
    private void showNonPersonalizedAds() {
        Bundle extras = new Bundle();
        // Sets the AdMob "npa" extra to "1" so the request is served as non-personalized.
        extras.putString("npa", "1");
        mAdView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Guards against showing a form that was never built.
     */
    private void showForm() {
        if (form != null) {
            form.show();
        }
    }



}
