/*
 * Shows one planning's week as seven day blocks, each listing its saved revision slots from
 * DBConnection as HH:MM ranges, with buttons to add, edit or delete a slot. The planning id
 * arrives as the "id" extra and is passed on to add_rev, update_rev and the refreshed screen.
 * Deleting a slot cancels its alarm only when this planning is the current one, then removes the
 * row and starts a new copy of this activity. The banner is shown or hidden by connectivity on
 * each start, restart and resume, while a consent check at creation decides whether a personalized
 * or non-personalized ad loads.
 */
package com.welmelin.educationapp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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

public class add_planning extends AppCompatActivity {
    /**
     * Stays 0 when the intent has no extras or no "id" key, since getInt defaults to 0; click
     * handlers read it when they are clicked, not when they are built.
     */
    int planning_id ;
    private AdView mAdView;
    private static final String TAG = add_planning.class.getSimpleName();
    private ConsentForm form;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_planning);
        /******************* Set Style ****************************************/
        try{
            // getSupportActionBar can return null when the theme has no action bar; the catch
            // swallows that exception so the screen still builds.
            getSupportActionBar().hide();
        }
        catch (Exception e){

        }
        // A consent failure is only shown as a toast, so the list below is still built.
        try {
            checkForConsent();
        } catch (Exception et) {
            Toast.makeText(this, "" + et.getMessage(), Toast.LENGTH_SHORT).show();
        }

        ImageButton prec = (ImageButton) findViewById(R.id.imageButton4) ;
        Bundle b = getIntent().getExtras();
        if (b != null) {
             planning_id = b.getInt("id");
        }
        prec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The day list is built only here, so onRestart and onResume show the same rows until a
        // new instance is created.
        Aff_All_planning(planning_id);
    }
    public void Aff_All_planning(int pl){
        // Days run 1 to 7 and each block is appended, so day 1 ends up on top.
        for(int i=1;i<8;i++){
            add_view_week_j(i,pl);
        }
    }
    /**
     * ij is the day number, the row tag and the "j" extra for add_rev; it is final so the click
     * listener can capture it. The query uses pl, but the add button sends the field planning_id,
     * which is the same value when called from Aff_All_planning.
     */
    public void add_view_week_j(final int ij,int pl){
        LinearLayout parent_view =  (LinearLayout)findViewById(R.id.planning) ;
        // inflate the item view layout
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        // With a null parent, the layout params of the XML root are not applied until the row is
        // added to parent_view.
        View rowView = inflater.inflate(R.layout.item_week_add_j, null);
        rowView.setTag(ij);
        // instance item view components
        LinearLayout view_j = (LinearLayout)rowView.findViewById(R.id.All_rev);
        TextView tj = (TextView)rowView.findViewById(R.id.textView39);
        ImageButton btn_add   =  (ImageButton)rowView.findViewById(R.id.add_time);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(add_planning.this, add_rev.class);
                intent.putExtra("id", planning_id);
                intent.putExtra("j", ij);
                startActivity(intent);
            }
        });
        // One connection serves the day's slot query, the day name and every subject name looked
        // up in the loop.
        DBConnection bd = new DBConnection(this);
        ArrayList<cls_rev> day_rev = bd.get_all_rev_by_day(ij,pl) ;
        tj.setText(bd.get_day_name(ij));
        //************* start add rev *********************
        for(int k=0 ;k < day_rev.size();k++){
            String hh1 ,hh2 ,mm1,mm2 ;
            // Each field under 10 gets a leading zero, e.g. H1=9, M1=5 gives "09:05" and H2=14,
            // M2=30 gives "14:30", shown by add_view_j as "09:05 - 14:30".
            if( day_rev.get(k).getH1() < 10 ) hh1 = "0"+day_rev.get(k).getH1() ;
            else hh1 =day_rev.get(k).getH1()+"" ;
            if(day_rev.get(k).getH2() < 10 ) hh2 = "0"+day_rev.get(k).getH2() ;
            else hh2 = day_rev.get(k).getH2()+"" ;
            if( day_rev.get(k).getM1() < 10 ) mm1 = "0"+day_rev.get(k).getM1() ;
            else mm1 =day_rev.get(k).getM1()+"" ;
            if(day_rev.get(k).getM2() < 10 ) mm2 = "0"+day_rev.get(k).getM2() ;
            else mm2 = day_rev.get(k).getM2()+"" ;
            String t1 = hh1+":"+mm1 ,
                    t2 = hh2+":"+mm2 ;
            // The slot id becomes the row key for edit and delete, and idm is turned into a
            // display name.
            View view_k = add_view_j(day_rev.get(k).id,bd.get_m_name(day_rev.get(k).idm),t1,t2);
            // Appending at the current child count keeps slots in the order get_all_rev_by_day
            // returned them.
            view_j.addView(view_k, view_j.getChildCount());
        }
        //**************** end add rev view *************************
        parent_view.addView(rowView, parent_view.getChildCount());
    }

    /**
     * Builds one slot row; idr is final so the edit and delete handlers can capture it.
     */
    public View add_view_j(final int idr,String name ,String t1,String t2){
        // inflate the item view layout
        View rowView = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_add_j, null);
        rowView.setTag(idr);
        TextView t_1 = (TextView)rowView.findViewById(R.id.name_rev);
        TextView t_2 = (TextView)rowView.findViewById(R.id.time_rev);
        LinearLayout ln_hide = (LinearLayout)rowView.findViewById(R.id.ln_hide);
        final LinearLayout sc_hide = (LinearLayout)rowView.findViewById(R.id.edit_section);
        final ImageButton btn_hide =   (ImageButton)rowView.findViewById(R.id.imageButton27);
        final ImageButton btn_edit      =   (ImageButton)rowView.findViewById(R.id.imageButton6) ;
        final ImageButton btn_sup      =   (ImageButton)rowView.findViewById(R.id.imageButton5) ;
        // The arrow button and the row area run the same toggle, so both keep the edit section and
        // the icon in step: down when hidden, up when shown.
        btn_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int y = sc_hide.getVisibility() ;
                if(y == View.VISIBLE){
                    sc_hide.setVisibility(View.GONE);
                    btn_hide.setBackground(getResources().getDrawable(R.drawable.ic_down));
                }else{
                    sc_hide.setVisibility(View.VISIBLE);
                    btn_hide.setBackground(getResources().getDrawable(R.drawable.ic_up));
                }
            }
        });
        ln_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int y = sc_hide.getVisibility() ;
                if(y == View.VISIBLE){
                    sc_hide.setVisibility(View.GONE);
                    btn_hide.setBackground(getResources().getDrawable(R.drawable.ic_down));
                }else{
                    sc_hide.setVisibility(View.VISIBLE);
                    btn_hide.setBackground(getResources().getDrawable(R.drawable.ic_up));
                }
            }
        });
        // update_rev gets both the slot id and the planning id.
        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(add_planning.this,update_rev.class);
                intent.putExtra("idr",idr);
                intent.putExtra("id", planning_id);
                startActivity(intent);
            }
        });
        btn_sup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AlertDialog.Builder adb=new AlertDialog.Builder(add_planning.this);
                    adb.setMessage(getString(R.string.sup_time));
                    adb.setTitle(getString(R.string.delete));
                    adb.setIcon(R.drawable.ic_c15);
                    // The alarm is cancelled before the row is deleted, and only when this
                    // planning is the current one. A new add_planning is then started to show the
                    // list without the slot, while this instance is not finished.
                    adb.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            DBConnection bd=new DBConnection(add_planning.this);
                            int planning_courant=bd.get_id_planning_courant();
                            if(planning_courant == planning_id) delete_alarm(idr);
                            bd.delete_rev(idr);
                            Intent  intent  =  new Intent(add_planning.this,add_planning.class);
                            intent.putExtra("id",planning_id);
                            startActivity(intent);
                        }});
                    adb.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }});
                    adb.show();
                } catch (Exception Et) {
                    Toast.makeText(add_planning.this, "Err : " + Et.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
        t_1.setText(name);
        t_2.setText(t1+" - "+t2);
        return rowView ;
    }

    /**
     * Rebuilds a broadcast PendingIntent with AlarmReceiver_rev and request code idr; AlarmManager
     * cancels an alarm only if its PendingIntent matches in receiver, request code and intent
     * (extras are not compared). Flag 0 creates one if none exists.
     */
    public  void delete_alarm(int idr){
        Intent intent=new Intent(this,AlarmReceiver_rev.class);
        PendingIntent  pendingIntent =   PendingIntent.getBroadcast(getApplicationContext(), idr, intent, 0);
        AlarmManager alarmManager =(AlarmManager)getSystemService(ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
    /**
     * super is not called, so back does not finish this screen; it opens my_all_planning instead.
     */
    @Override
    public void onBackPressed() {
        Intent  intent  = new Intent(this,my_all_planning.class);
        startActivity(intent);
    }

    /**
     * A restart is followed by onStart and onResume, so ADS runs three times then; it only sets
     * visibility, so repeats do no harm.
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
     * Only mobile and Wi-Fi are checked with the older per-type API, so a link on any other
     * transport counts as offline.
     */
    public boolean  iscon(){
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // devices without a mobile or wifi radio return null here
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return   (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) ||
                (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) ;
    }
    /**
     * Changes only visibility; the ad request itself is made by the consent path.
     */
    public void  ADS(){
        AdView m = (AdView) findViewById(R.id.adView);
        if(iscon())  m.setVisibility(View.VISIBLE);
        else m.setVisibility(View.GONE);
    }
    /**
     * Asks the consent SDK for the stored status for this publisher id; the result picks which ad
     * request is made. When the update fails, nothing is loaded and the banner stays empty.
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
                        // The form is shown only to users in the EEA or at an unknown location;
                        // everyone else gets personalized ads without being asked.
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
     * Builds a form with personalized, non-personalized and ad-free choices; load is asynchronous
     * and onConsentFormLoaded calls showForm once it finishes.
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
                        showForm();
                    }

                    @Override
                    public void onConsentFormOpened() {

                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // When the ad-free choice is taken, no ad request is made and the banner
                        // stays empty.
                        if (userPrefersAdFree) {

                        } else {
                            // Proceed with initialization of your SDKs.
                            switch (consentStatus) {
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

                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build();

        form.load();
    }

    /**
     * A plain request, with no extras, is sent for the personalized case.
     */
    private void showPersonalizedAds() {
        mAdView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void showNonPersonalizedAds() {
        Bundle extras = new Bundle();
        // The AdMob adapter reads "npa" set to "1" as a request for non-personalized ads.
        extras.putString("npa", "1");
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        mAdView.loadAd(adRequest);
    }
    /**
     * form is set only in requestConsent, so this guard covers a call made before the form was
     * built.
     */
    private void showForm() {
        if (form != null) {
            form.show();
        }
    }


}
