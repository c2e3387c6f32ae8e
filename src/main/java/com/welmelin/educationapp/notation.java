/*
 * Lets the user pick one grading scale from those stored in the database and rescales every saved
 * note and goal when the choice changes. Aff_all_notation reads the current scale's id and V2 into
 * fields, then fills the list with one radio row per scale. Tapping a row opens a confirmation
 * dialog through change_notation, which saves the new scale, runs both converters against the old
 * V2 kept in Anc_v2, and reloads the list. The ad banner is shown or hidden by network state on
 * each start, restart and resume, while onCreate starts a consent check whose outcome decides
 * which kind of ad request is loaded.
 */
package com.welmelin.educationapp;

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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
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

public class notation extends AppCompatActivity {
    /**
     * V2 of the scale that was current at the last list load; both converters divide by it, so it
     * must still hold the old scale's value when they run after a change.
     */
    int Anc_v2;
    /**
     * Id of the current scale, compared by the adapter to decide which radio button is checked.
     */
    int id_notation;

    private static final String TAG = notation.class.getSimpleName();
    private ConsentForm form;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notation);

        try{
            // getSupportActionBar can return null, and the catch swallows the resulting exception
            // so the screen still opens.
            getSupportActionBar().hide();}catch (Exception ex){}
        try{
            // Any exception from starting the consent check is shown as a short toast instead of
            // stopping onCreate.
            checkForConsent();}catch (Exception et){
            Toast.makeText(this, ""+et.getMessage(), Toast.LENGTH_SHORT).show();}
        ImageButton prec = (ImageButton) findViewById(R.id.imageButton25);

        prec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(notation.this, notes.class);
                startActivity(intent);
            }
        });
        Aff_all_notation();

    }


    /**
     * Rebuilds the scale list from the database and, as a side effect, refreshes id_notation and
     * Anc_v2, which the adapter and converters read later.
     */
    public void Aff_all_notation()
    { ListView lv=(ListView)findViewById(R.id.listView6);
        DBConnection bd = new DBConnection(this);
        id_notation=bd.get_id_Notation();
        // Reads V2 before any change is saved, so the converters can later scale from this old
        // value.
        Anc_v2=bd.get_Notation(id_notation).getV2();
        ArrayList<cls_notation> li = bd.get_all_Notation();
        listresource_nt ad=new listresource_nt(this,li);
        lv.setAdapter(ad);
        bd.close();
    }
    /**
     * y is the id of the scale whose radio button was tapped; nothing is written until the user
     * confirms.
     */
    public void change_notation(final int y){

        AlertDialog.Builder adb = new AlertDialog.Builder(this);

        adb.setMessage(getString(R.string.notation_change));
        adb.setTitle(getString(R.string.notation_title));

        adb.setIcon(R.drawable.ic_p8);


        // les bouton qui sera utilisé
        adb.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
               DBConnection bd=new DBConnection(notation.this);
                // The order matters: the new scale is stored first so the converters read its V2
                // as the target, while Anc_v2 still holds the old one.
                bd.set_Notation(y);
                bd.close();
                converter_all_notes();
                converter_all_goal();
               // Reloading moves Anc_v2 and id_notation to the new scale, so a later change
               // converts from it and not from the original.
               Aff_all_notation();
            }
        });
        //si on click sur no
        adb.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            // Rebuilding the list resets the tapped radio button back to the scale still stored in
            // the database.
            Aff_all_notation();
            }
        });
        //si l'utilisateur ferme la boite de dialog, on réaffiche la liste des notations
        adb.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // This also runs after either button closes the dialog, so the list is rebuilt
                // again in those cases.
                Aff_all_notation();
            }
        });
        adb.show();


    }
    /**
     * Rescales each note proportionally from the old scale to the current one, e.g. a note of 15
     * with Anc_v2 = 20 and a new V2 of 10 becomes 15 * 10 / 20 = 7.5.
     */
    public void converter_all_notes(){
        DBConnection bd=new DBConnection(this);
        ArrayList<note> all = bd.get_all_note();
        cls_notation n = bd.get_current_Notation();
        for(int i=0;i<all.size();i++){
            // getVal is a float, so the product and quotient stay in float arithmetic and
            // fractional results are kept.
            float nv_val=(all.get(i).getVal()*n.getV2())/Anc_v2;
            bd.update_note_notation( all.get(i).getId(),nv_val);
        }
        bd.close();

    }
    /**
     * Same proportional rescaling as converter_all_notes, applied to every goal and saved with
     * update_goal.
     */
    public void converter_all_goal(){
        DBConnection bd=new DBConnection(this);
        ArrayList<cls_goal> all = bd.get_all_goal();
        cls_notation n = bd.get_current_Notation();
        for(int i=0;i<all.size();i++){
            float nv_val=(all.get(i).getVal()*n.getV2())/Anc_v2;
            bd.update_goal( all.get(i).getId(),nv_val);
        }
        bd.close();

    }



    /**
     * super is not called, so the default back handling does not run; the notes screen is started
     * instead.
     */
    @Override

    public void onBackPressed()
    {
        Intent intent = new Intent(this, notes.class);
        startActivity(intent);
        return;
    }

    class listresource_nt extends BaseAdapter // class pour afficher les notations disponibles
    {
        Context contx;

        ArrayList<cls_notation> lstp;

        public listresource_nt(Context cntx, ArrayList<cls_notation> ex)
        { contx = cntx; lstp = ex; }


        @Override
        public int getCount() { return lstp.size(); }


        @Override

        public Object getItem(int h) { return lstp.get(h); }


        @Override
        public long getItemId(int h) { return h; }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            View rowView = getLayoutInflater().inflate(R.layout.item_notation, parent,false);
            final TextView nt = (TextView) rowView.findViewById(R.id.textView24);
            final RadioButton rb = (RadioButton) rowView.findViewById(R.id.radioButton);
            final cls_notation   temp =lstp.get(position);
            nt.setText(temp.getName());

            // Exactly the row whose id equals the stored current scale is shown as checked.
            if(id_notation==temp.getId())
             rb.setChecked(true);
            else  rb.setChecked(false);
          rb.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  // Tapping a row only opens the confirmation dialog; the radio state is corrected
                  // when the list is rebuilt afterwards.
                  change_notation(temp.getId());
              }
          });
            return rowView;}}



    public  void  onRestart() {
        super.onRestart();

        // Called in onStart, onRestart and onResume so banner visibility follows the network state
        // each time the screen returns.
        ADS(); }



    public  void  onResume() {
        super.onResume();

        ADS(); }



    public  void    onStart(){
        super.onStart();
        ADS();;

        }

    /**
     * True when either the mobile or the Wi-Fi network reports CONNECTED; a null NetworkInfo for a
     * type counts as not connected.
     */
    public boolean  iscon()
    {ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean    ch = (mobile != null && mobile.getState() ==
                NetworkInfo.State.CONNECTED) ||
                (wifi != null && wifi.getState() ==
                        NetworkInfo.State.CONNECTED);

    return ch ; }



    /**
     * Only toggles the banner's visibility; the ad request itself is made by the consent path.
     */
    public  void  ADS()
    { AdView    m    = (AdView)findViewById(R.id.adView);

        if(iscon()==true)
        m.setVisibility(View.VISIBLE);
        else m.setVisibility(View.GONE);



    }





    /***************************** ADSS CMP  ******************************************/


    private void   checkForConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {"pub-0000000000000000"};
        // If the update fails, the failure callback does nothing, so no ad request is loaded on
        // that path.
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
                        // Status UNKNOWN inside the EEA or at an unknown location asks for consent
                        // through the form; elsewhere personalized ads are loaded.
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

            }});}
    /**
     * Builds a consent form offering personalized, non-personalized and ad-free options, and shows
     * it once it has loaded.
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
                        showForm();


                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.

                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus,
                                                    Boolean userPrefersAdFree) {
                        // When the user chooses ad-free, no ad request is loaded.
                        if(!userPrefersAdFree) {
                            switch (consentStatus) {
                                case PERSONALIZED:
                                    showPersonalizedAds();

                                    break;
                                case NON_PERSONALIZED:
                                    showNonPersonalizedAds();
                                    break;
                                case UNKNOWN:
                                    // A status that is still unknown after the form closes is
                                    // treated as non-personalized.
                                    showNonPersonalizedAds();

                                    break;
                            }
                        }


                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.

                    }})
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build();

        form.load();

    }

    /**
     * Loads the banner with a default request and no extras.
     */
    private void showPersonalizedAds() {

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    private void showNonPersonalizedAds() {
        Bundle extras = new Bundle();
        // The extra npa = 1, passed through the AdMob adapter's network extras, marks the request
        // as non-personalized.
        extras.putString("npa", "1");
        mAdView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        mAdView.loadAd(adRequest);
    }

    private void showForm() {
        // form stays null until requestConsent builds it, so the check stops show from being
        // called before that.
        if (form != null) {
            form.show();

        }

    }

}
