/*
 * Lists every stored book with its read count, total count and a percentage bar, and manages ad
 * consent and ad visibility around that list. onCreate hides the action bar, starts the
 * asynchronous consent check, wires the back button and fills the list once from DBConnection
 * through the inner adapter. The consent result picks a personalized or a non-personalized ad
 * request for the same AdView. ADS, run from onStart, onResume and onRestart, only shows or hides
 * that view by connectivity. The consent form is kept in a field so its load callback can show it
 * later, and back navigation always reopens mes_books and finishes this screen.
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
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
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

public class progress_book extends AppCompatActivity {

    private static final String TAG = progress_book.class.getSimpleName();

    private ConsentForm form;
    private AdView mAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress_book);

        // getSupportActionBar returns null when the theme has no action bar; any exception here is
        // swallowed so the screen still loads.
        try {
            ActionBar actionBar = getSupportActionBar();
            actionBar.hide();
        } catch (Exception e) {
        }

        // Only the start of the consent request runs here; its result arrives later in the
        // listener, so only errors thrown while starting it reach this toast.
        try {

            checkForConsent();

        }catch (Exception et){
            Toast.makeText(this,""+et.getMessage(),Toast.LENGTH_SHORT).show();
        }

        ImageButton prec=(ImageButton)findViewById(R.id.imageButton38);

        prec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The list is filled only during creation, so onRestart and onResume show the rows loaded
        // then and do not reload them.
        aff_all_books();
    }

    /**
     * Chooses between two views: with zero books the empty-state text is shown and the list is
     * hidden, otherwise the list gets an adapter over the returned books. Any exception from the
     * database or views is swallowed, leaving both views as the layout set them.
     */
    public void aff_all_books(){
        ListView lv=(ListView)findViewById(R.id.listView10);
        TextView tx=(TextView)findViewById(R.id.textView112);
        DBConnection bd = new DBConnection(this);
        try {

             final ArrayList<cls_book> li = bd.get_all_books();

                if(li.size()==0){
                    tx.setVisibility(View.VISIBLE);
                    lv.setVisibility(View.GONE);
                }else {
                    lv.setVisibility(View.VISIBLE);
                    tx.setVisibility(View.GONE);
                    listresource_book ad = new listresource_book(this, li);
                    lv.setAdapter(ad);
                }
                bd.close();
        } catch (Exception e) {
        }
    }

    /**
     * Back does not pop the stack; it starts mes_books explicitly and finishes this activity so it
     * is not left underneath.
     */
    public void onBackPressed() {
        Intent intent = new Intent(progress_book.this, mes_books.class);
        startActivity(intent);
        finish();
    }

    /**
     * On a return to this screen, onRestart, onStart and onResume all call ADS in turn; each call
     * only sets the visibility again.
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
     * Only mobile and Wi-Fi networks are checked; the result is true when either exists and is
     * CONNECTED, and any other transport gives false.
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
     * Toggles visibility only and never loads an ad; ads are loaded only through the consent path.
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
        // The update is asynchronous. PERSONALIZED and NON_PERSONALIZED map straight to the
        // matching ad request, and UNKNOWN opens the form only when the request location is in the
        // EEA or unknown, otherwise it loads personalized ads.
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
            // On failure no ad is requested, so the ad view can be visible yet empty.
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
        // The form offers personalized, non-personalized and ad-free choices; it is stored in the
        // field because showForm runs later from the load callback.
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
                        // When the user picks ad-free, no ad request is made at all; an UNKNOWN
                        // status after closing falls back to non-personalized ads.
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
        // Loading is asynchronous, and the form is shown only once onConsentFormLoaded fires.
        form.load();
    }

    @SuppressWarnings("ConstantConditions")
    private void showPersonalizedAds() {
        mAdView = (AdView)findViewById(R.id.adView);
        // Request an ad
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @SuppressWarnings("ConstantConditions")
    private void showNonPersonalizedAds() {
        Bundle extras = new Bundle();
        // The AdMob network extra "npa" set to "1" marks the request as non-personalized.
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


    /**
     * Adapts the book list for the ListView, using each row's position as its id.
     */
    class listresource_book extends BaseAdapter {

        Context contx;
        ArrayList<cls_book> lstp;


        public listresource_book(Context cntx, ArrayList<cls_book> ex) {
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
         * Inflates a fresh row on every call and ignores convertView, then fills the name, total,
         * read count, percentage text and bar from the book at this position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {


            LayoutInflater inflater = getLayoutInflater();
            View rowView = inflater.inflate(R.layout.item_book_progress, parent, false);

            TextView bok_nam= (TextView) rowView.findViewById(R.id.task_nm);
            TextView bok_prc= (TextView) rowView.findViewById(R.id.textView113);
            TextView bok_nbr= (TextView) rowView.findViewById(R.id.book_nbr);
            TextView bok_red= (TextView) rowView.findViewById(R.id.textView103);
            ProgressBar pr =(ProgressBar) rowView.findViewById(R.id.progressBar7);

            cls_book temp = lstp.get(position);
            // Multiplying before dividing keeps the fraction. For 7 read of 9, 700 / 9 = 77 after
            // integer truncation, while 7 / 9 * 100 would give 0.
            int pourc=(temp.getRead() * 100) /temp.getNbr();
            bok_nam.setText(temp.getName());
            bok_nbr.setText(""+temp.getNbr());
            bok_red.setText(""+temp.getRead());
            bok_prc.setText(""+pourc+"%");
            pr.setProgress(pourc);
            // With the bar's default maximum of 100, this fills the secondary track fully behind
            // the primary percentage.
            pr.setSecondaryProgress(100);

            return rowView;



        }



    }


}
