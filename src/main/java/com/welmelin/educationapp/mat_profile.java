/*
 * Shows one subject's profile: its name, its coefficient, the weighted average of its notes for
 * the semester picked in a spinner, and progress toward a goal for that semester, all read through
 * DBConnection. onCreate reads the subject id from the launching intent, fills the semester
 * spinner with ini_sp and then calls ini, which redraws every field. Spinner selection and both
 * edit dialogs call ini again after writing to the database. All_sem is shared state: a spinner
 * position is also an index into it, so ini_sp must run before ini. The banner ad is shown or
 * hidden by network state at each start and resume, and the kind of ad request loaded depends on
 * the user's ad consent status.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import java.text.DecimalFormat;
import java.util.ArrayList;

public class mat_profile extends AppCompatActivity {

    /**
     * id_mat comes from the "id" extra and stays 0 when there are no extras. current_cof holds the
     * coefficient ini last showed, so the edit dialog can prefill it. id_goal is 0 when the
     * selected semester has no goal and otherwise the stored goal's id, which Update_goal uses to
     * choose between adding and updating.
     */
    int id_mat,current_cof,id_goal;
    /**
     * Set true when a dialog opens and reset by each dialog's text watcher on every edit; the
     * positive button is enabled or disabled from it only inside the watcher.
     */
    boolean dialogInputValid =false;
    private AdView mAdView;
    /**
     * Semesters in spinner order, so a spinner position doubles as an index here; ini_sp replaces
     * the whole list.
     */
    ArrayList<cls_sem> All_sem = new ArrayList<cls_sem>();

    private static final String TAG = mat_profile.class.getSimpleName();
    private ConsentForm form;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mat_profile);
        // getSupportActionBar returns null when the theme has no action bar, so any failure here
        // is ignored.
        try{getSupportActionBar().hide();}catch (Exception e){}


        // A failing consent check only shows a toast, so the profile still loads.
        try{   checkForConsent();} catch (Exception et) { Toast.makeText(this,""+et.getMessage(),Toast.LENGTH_SHORT).show();}

        Bundle b = getIntent().getExtras();
        if(b != null) {
            id_mat = b.getInt("id");
        }

        ImageButton prec = (ImageButton)findViewById(R.id.imageButton28) ;
        ImageButton sem = (ImageButton) findViewById(R.id.imageButton31);
        LinearLayout edit_cof =(LinearLayout) findViewById(R.id.edit_cof) ;
        LinearLayout edit_goal =(LinearLayout) findViewById(R.id.up_goal) ;
        final Spinner sp = (Spinner) findViewById(R.id.spinner9);

        sem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Opens the spinner's dropdown, so the image button and the spinner both pick
                    // the semester.
                    sp.performClick();
                }catch (Exception e){}
            }
        });

        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each semester selection redraws the whole profile for that semester.
                ini();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        prec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts module with an empty "from" extra instead of finishing, the same as the
                // back key.
                Intent intent = new Intent(mat_profile.this,module.class);
                intent.putExtra("from", "");
                startActivity(intent);

            }
        });

        edit_cof.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // current_cof is set by ini, so the dialog opens with the coefficient last
              // displayed.
              Update_cof(current_cof);
            }
        });

        edit_goal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Update_goal();
            }
        });


     // ini_sp fills All_sem and selects position 0 before ini looks up the selected semester's id,
     // so this order is required.
     ini_sp();
     ini();


    }

    /**
     * Reloads the subject, its notes for the selected semester, the current notation scale and the
     * goal, then writes them into the views; it also refreshes current_cof and id_goal for the two
     * dialogs.
     */
    public void ini (){

        Spinner sp = (Spinner) findViewById(R.id.spinner9);
        DBConnection bdd = new DBConnection(this);
        // ini_sp added the spinner items in All_sem order, so the selected position maps straight
        // to a semester.
        int idsem =All_sem.get(sp.getSelectedItemPosition()).getId();
        ArrayList<note> all_note =bdd.get_all_note_by_sem(id_mat,idsem);
        mada m =bdd.get_mat(id_mat);
        cls_notation notation =bdd.get_current_Notation();
        cls_goal n_goal    =bdd.get_goal(id_mat,idsem);
        TextView mt=(TextView)findViewById(R.id.textView55);
        TextView cof=(TextView)findViewById(R.id.textView59);
        TextView moy1=(TextView)findViewById(R.id.textView57);
        TextView moy2=(TextView)findViewById(R.id.textView62);
        TextView goal=(TextView)findViewById(R.id.textView64);
        ProgressBar pr1=(ProgressBar)findViewById(R.id.circularProgressbar);
        ProgressBar pr2=(ProgressBar)findViewById(R.id.progressBar3);
        // get_moy runs its own query for the same notes and returns their coefficient-weighted
        // mean.
        float mo=get_moy(idsem);
        DecimalFormat decimalFormat = new DecimalFormat("#.##");

        mt.setText(m.getNom());
        current_cof=m.getCof();
        cof.setText(""+m.getCof());
        // With no goal, id_goal becomes 0 so Update_goal adds a goal instead of updating one, and
        // the goal bar is emptied.
        if(n_goal==null){
            id_goal=0;
            goal.setText("-");
            pr2.setProgress(0);
        }else {
            id_goal=n_goal.getId();
            // "#.##" keeps at most two decimals and drops trailing zeros: 12.5 shows as "12.5" and
            // 13.333 as "13.33".
            goal.setText(""+decimalFormat.format(n_goal.getVal()));

        }

        // The averages and bars are filled only when the semester has notes; otherwise the text
        // views show dashes and the bars are emptied.
        if(all_note.size()!=0){

            if(id_goal>0){
                // The goal bar shows the average as a percent of the goal and is capped at 100
                // once the goal is reached. For example, an average of 12 with a goal of 15 gives
                // (100*12)/15 = 80.
                if (mo >=n_goal.getVal()){
                    pr2.setProgress(100);
                }else {
                    int pourc2=(int)((100.0f*mo)/n_goal.getVal());
                    pr2.setProgress(pourc2);
                }
            }

             moy1.setText(""+decimalFormat.format(mo));
             moy2.setText(""+decimalFormat.format(mo));
            // The main ring shows the average as a percent of the scale's v2 value, with the int
            // cast truncating: 13.5 on a scale whose v2 is 20 gives 67.5, shown as 67.
            int pourc1=(int)((100.0f*mo)/notation.getV2());
            pr1.setProgress(pourc1);
            // Secondary progress is always 100, so the full track is drawn behind the primary
            // value.
            pr1.setSecondaryProgress(100);
        }else {
            moy1.setText("-");
            moy2.setText("-");
            pr1.setProgress(0);
            pr1.setSecondaryProgress(100);
            pr2.setProgress(0);

        }
    }



        /**
         * Loads every semester, gives their names to the spinner through listresource_sem and
         * selects the first; any exception is reported in a toast with its message.
         */
        public void ini_sp(){

            try{
                All_sem=new ArrayList<cls_sem>();
                ArrayList<String> tp  =new ArrayList<String>();
                Spinner sp1=(Spinner)findViewById(R.id.spinner9);
                DBConnection bd=new DBConnection(this);
                All_sem=bd.get_all_sem();
                // Names are added in All_sem order so that spinner positions and list indices stay
                // aligned.
                for(int i=0;i<All_sem.size();++i) {
                    tp.add(All_sem.get(i).nom);
                }
                listresource_sem ad=new listresource_sem(this,tp);
                sp1.setAdapter(ad);
                sp1.setSelection(0);
                bd.close();
            } catch (Exception Ec) {
                Toast.makeText(this, "Et : "+Ec.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

    /**
     * Returns sum(cof*val)/sum(cof) over this subject's notes in semester ids, or 0 when there are
     * none. For example, notes 12 (cof 2) and 15 (cof 1) give (24+15)/3 = 13.
     */
    public float get_moy(int ids){
        float res =0;
        DBConnection bdd =new DBConnection(this);
        ArrayList<note> all_note =bdd.get_all_note_by_sem(id_mat,ids);
        if(all_note.size()!=0){
            float val,tot=0;
            int nbr_cof=0;
            for(int i =0;i<all_note.size();++i){
                val=all_note.get(i).getVal();
                tot=tot+(all_note.get(i).getCof()*val);
                nbr_cof=nbr_cof+all_note.get(i).getCof();
            }
            res=tot/nbr_cof;
        }

        return res;
    }

    /**
     * Opens a dialog prefilled with cof. On Update, the trimmed text must parse as an int above 0;
     * it is then saved with update_mat_cof and ini redraws the profile. A value of 0 or less shows
     * cof_err2, unparsable text shows cof_err, and neither case writes anything.
     */
    public void Update_cof(int cof){

        View alertDialogView= LayoutInflater.from(this).inflate(R.layout.alert_update_cof,null);
        final AlertDialog.Builder adb=new AlertDialog.Builder(this);
        adb.setView(alertDialogView);
        adb.setTitle(getString(R.string.cof_update));
        adb.setIcon(R.drawable.ic_c16);
        final EditText edit_nm =(EditText) alertDialogView.findViewById(R.id.editText9);
        edit_nm.setText(""+cof);
        // The field starts out filled, so input begins as valid.
        dialogInputValid = true;
        adb.setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                try{
                    String vl=edit_nm.getText().toString().trim();
                    int  n_cof =Integer.parseInt(vl);
                    if(n_cof >0){
                       DBConnection bdd =new DBConnection(mat_profile.this);
                        bdd.update_mat_cof(id_mat,n_cof);
                       ini();
                        dialogInputValid = false;
                    }else {
                        dialogInputValid = false;
                        Toast.makeText(mat_profile.this,""+getString(R.string.cof_err2),Toast.LENGTH_SHORT).show();

                    }
                }catch (Exception e ){
                    Toast.makeText(mat_profile.this,""+getString(R.string.cof_err),Toast.LENGTH_SHORT).show();
                }
            }
        });

        adb.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // getButton returns the positive button only once the dialog is created and shown, so the
        // watcher is attached after show.
        final AlertDialog dialog = adb.create();
        dialog.show();


        // The watcher checks only for empty text and disables Update while the field is empty;
        // non-empty text that is not a number still reaches the parse and its error toast.
        edit_nm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!TextUtils.isEmpty(s)){
                    dialogInputValid = true;
                }else{
                    dialogInputValid = false;
                }

                if(dialogInputValid){
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }else{
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                }
            }
        });
    }


    /**
     * Reads a goal that must lie within the current notation range v1 to v2, otherwise syst_val is
     * shown. Inside that range a value above 0 is added as a new goal for the selected semester
     * when id_goal is 0, or updates the existing goal otherwise. A value of 0 or less can only
     * reach the delete branch when v1 is 0 or less, and it removes the goal id_goal. Each write is
     * followed by ini, and unparsable text shows cof_err.
     */
    public void Update_goal(){

       View alertDialogView= LayoutInflater.from(this).inflate(R.layout.alert_update_goal,null);
       final AlertDialog.Builder adb=new AlertDialog.Builder(this);
       adb.setView(alertDialogView);
       adb.setTitle(getString(R.string.goal));
       adb.setIcon(R.drawable.ic_c16);
       final EditText edit_nm =(EditText) alertDialogView.findViewById(R.id.editText9);


       // The field starts empty, but only the watcher disables the button, so Update stays enabled
       // until the first edit; tapping it on an empty field fails the parse and shows cof_err.
       dialogInputValid = true;
       adb.setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {

           public void onClick(DialogInterface dialog, int which) {
               try{
                  String vl=edit_nm.getText().toString().trim();
                  float  nn_goal =Float.parseFloat(vl);
                   DBConnection bdd =new DBConnection(mat_profile.this);
                   cls_notation nottation = bdd.get_current_Notation();
                   if((nottation.getV1()<=nn_goal)&&(nottation.getV2()>=nn_goal)){
                       if(nn_goal >0){
                           Spinner sp = (Spinner) findViewById(R.id.spinner9);

                           // The goal is stored for whichever semester the spinner shows when
                           // Update is tapped.
                           int idsem =All_sem.get(sp.getSelectedItemPosition()).getId();
                           if(id_goal==0){

                               // The new goal is tied to the selected semester and this subject,
                               // with the parsed value.
                               cls_goal ob =new cls_goal(1,idsem,id_mat,nn_goal);

                                  bdd.add_goal(ob);

                           }else {
                                  bdd.update_goal(id_goal,nn_goal);

                           }
                           ini();
                           dialogInputValid = false;
                       }else {
                           dialogInputValid = false;
                           // A zero or negative goal inside the scale's range removes the goal
                           // instead of storing it.
                           bdd.delete_goal(id_goal);
                           ini();

                       }

                   }else {
                       Toast.makeText(mat_profile.this,""+getString(R.string.syst_val),Toast.LENGTH_SHORT).show();
                   }
               }catch (Exception e ){
                   Toast.makeText(mat_profile.this,""+getString(R.string.cof_err),Toast.LENGTH_SHORT).show();
               }
           }
       });

       adb.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int which) {
           }
       });

       final AlertDialog dialog = adb.create();
       dialog.show();

       edit_nm.addTextChangedListener(new TextWatcher() {
           @Override
           public void beforeTextChanged(CharSequence s, int start, int count, int after) {

           }

           @Override
           public void onTextChanged(CharSequence s, int start, int before, int count) {

           }

           @Override
           public void afterTextChanged(Editable s) {
               if(!TextUtils.isEmpty(s)){
                   dialogInputValid = true;
               }else{
                   dialogInputValid = false;
               }

               if(dialogInputValid){
                   dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
               }else{
                   dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
               }
           }
       });



    }

    @Override
    public void onBackPressed() {
        // The back key opens module with an empty "from" extra, the same as the button in
        // onCreate.
        Intent intent = new Intent(this, module.class);
        intent.putExtra("from", "");
        startActivity(intent);
    }
    @Override
    public void onRestart(){
        super.onRestart();
        // Ad visibility is recomputed from connectivity on restart, start and resume, so it
        // follows network changes made while the screen was hidden.
        ADS();
    }
    @Override
    public void onResume(){
        super.onResume();
        ADS();
    }
    @Override
    public void onStart(){
        super.onStart();
        ADS();
    }

    /**
     * True when either the mobile or the Wi-Fi network reports CONNECTED.
     */
    public boolean iscon(){

        boolean res;

        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getNetworkInfo returns null for a network type the device lacks, so each is checked
        // before getState.
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ( (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) ||
                (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) ) {
            // if connected with internet
            res = true;
        } else {
            res = false;
        }

        return res;
    }


    /**
     * Only shows or hides the banner; the ad itself is loaded by the consent handlers.
     */
    public void ADS(){
        AdView m=(AdView)findViewById(R.id.adView);

        if(iscon()){
            m.setVisibility(View.VISIBLE);
        }else {
            m.setVisibility(View.GONE);
        }

    }



    /**
     * Asks the consent SDK for the status of the listed publisher id. PERSONALIZED and
     * NON_PERSONALIZED load the matching ad request. UNKNOWN shows the consent form when the user
     * is in the EEA or their location is unknown, and loads personalized ads otherwise. If the
     * update fails, no ad is loaded here.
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
                        // getBaseContext is used because inside the listener "this" refers to the
                        // listener, not the activity.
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

    /**
     * Builds a consent form that offers personalized, non-personalized and ad-free choices.
     * Loading is asynchronous: the form is kept in the field form and shown from
     * onConsentFormLoaded.
     */
    private void requestConsent() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://privacy.example/home");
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
                        // Choosing ad-free loads no ad, and an UNKNOWN status after the form
                        // closes falls back to non-personalized ads.
                        if (!userPrefersAdFree) {
                            // Consent form was closed.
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

    /**
     * Loads a default ad request into the banner; the banner's visibility is still controlled by
     * ADS.
     */
    private void showPersonalizedAds() {
        // Load personalized ads.
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void showNonPersonalizedAds() {
        // Load non-personalized ads.
        Bundle extras = new Bundle();
        // The AdMob "npa" extra set to "1" asks for non-personalized ads.
        extras.putString("npa", "1");
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        mAdView.loadAd(adRequest);
    }

    private void showForm() {
        // form is null until requestConsent builds it.
        if (form != null) {
            form.show();
        }
    }

    /**
     * Adapter over the semester names for the spinner: each row inflates row_sp3 with the
     * activity's inflater and puts the name in cust_view, and an item's id is its position.
     */
    class listresource_sem extends BaseAdapter {

        Context contx;
        ArrayList<String> items;

        public listresource_sem(Context cntx, ArrayList<String> ex) {
            this.contx = cntx;
            this.items = ex;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int h) {
            return items.get(h);
        }

        @Override
        public long getItemId(int h) {
            // Using the position as the id matches the index-based lookup into All_sem in ini.
            return h;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();
            View rowView = inflater.inflate(R.layout.row_sp3, parent, false);
            TextView T1 = (TextView) rowView.findViewById(R.id.cust_view);
            String temp = items.get(position);
            T1.setText(temp);

            return rowView;
        }

    }

}
