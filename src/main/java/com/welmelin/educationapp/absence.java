/*
 * Shows the user's recorded absences, with two counters measured against limits stored through
 * DBConnection, and places a banner ad based on consent and connectivity. onCreate builds the
 * month-name table, draws the header and the list, and connects the buttons to the settings
 * dialog, back navigation and the add_abs screen. After a settings change or a deletion,
 * Aff_header and Aff_all_abs redraw the header and list from the database. The ad request waits on
 * the asynchronous consent lookup, while ADS only toggles the ad view's visibility on each start,
 * resume and restart.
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
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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

public class absence extends AppCompatActivity {
    private static final String TAG = absence.class.getSimpleName();

    /**
     * Track whether each settings field holds text. Both are set true when the dialog is filled
     * from the database, and each text watcher updates its own flag, then enables the save button
     * only when both are true.
     */
    boolean firstFieldFilled =false;
    boolean secondFieldFilled = false;




    /**
     * Month names indexed by month number. ini_m puts an empty string at index 0 so months 1 to 12
     * map straight to their names; for example, month 3 reads index 3.
     */
    ArrayList<String> All_m=new ArrayList<>();
    /**
     * Set by requestConsent and read by showForm once the form has loaded.
     */
    private ConsentForm form;
    private AdView mAdView;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_absence);



        // When there is no action bar, getSupportActionBar returns null; the catch swallows the
        // resulting exception so the screen still loads.
        try {getSupportActionBar().hide(); }catch (Exception e){}

        // The consent lookup runs asynchronously, so only errors thrown while starting it reach
        // this toast.
        try { checkForConsent(); }catch (Exception et)
        {
            Toast.makeText(absence.this, ""+et.getMessage(), Toast.LENGTH_SHORT).show();
        }

        ImageButton prec =(ImageButton) findViewById(R.id.imageButton13);
        ImageButton add =(ImageButton) findViewById(R.id.imageButton12);
        LinearLayout sett =(LinearLayout) findViewById(R.id.sett);

        // Month names must exist before Aff_all_abs runs, because the list adapter reads All_m for
        // each row's date.
        ini_m();
        Aff_header();
        Aff_all_abs();
        sett.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Update_sett();
            }
        });

        prec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(absence.this,add_abs.class);
                startActivity(intent);
            }
        });

    }




    /**
     * Replaces All_m with a fresh list on each call, so repeated calls don't stack duplicates; the
     * list always ends with 13 entries.
     */
    public void ini_m()
    {
        All_m=new ArrayList<>();
        All_m.add("");
        All_m.add(getString(R.string.m1));
        All_m.add(getString(R.string.m2));
        All_m.add(getString(R.string.m3));

        All_m.add(getString(R.string.m4));
        All_m.add(getString(R.string.m5));
        All_m.add(getString(R.string.m6));
        All_m.add(getString(R.string.m7));
        All_m.add(getString(R.string.m8));
        All_m.add(getString(R.string.m9));
        All_m.add(getString(R.string.m10));
        All_m.add(getString(R.string.m11));
        All_m.add(getString(R.string.m12));

    }









    /**
     * Opens a dialog to edit the two absence limits, prefilled from get_metadata_abs1 and
     * get_metadata_abs2. Saving parses both fields, writes them back, and redraws the list and
     * header so the counters use the new limits.
     */
    public void Update_sett()
    {
        final View alertDialogView = LayoutInflater.from(absence.this).inflate(R.layout.alert_sett_abs, null);
        AlertDialog.Builder adb =new AlertDialog.Builder(absence.this );
        adb.setView(alertDialogView);
        adb.setTitle(getString(R.string.sett_abs));

        final  DBConnection bdd=new DBConnection(absence.this);


        final EditText edit_abs1 =(EditText)alertDialogView.findViewById(R.id.editText9);
        final EditText edit_abs2 =(EditText)alertDialogView.findViewById(R.id.editText);

        int nb1=bdd.get_metadata_abs1();
        int nb2=bdd.get_metadata_abs2();

        edit_abs1.setText(""+nb1);
        edit_abs2.setText(""+nb2);


        // The fields were just filled with the stored numbers, so both count as non-empty before
        // the user types.
        firstFieldFilled=true;
        secondFieldFilled=true;



        adb.setPositiveButton(getString(R.string.add), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {




                // Text that isn't a whole int, such as a lone minus sign or a number past
                // Integer.MAX_VALUE, throws here. The toast shows the message and neither limit is
                // saved, because both values are parsed before either write.
                try {



                    int n_nb1 = Integer.parseInt(edit_abs1.getText().toString().trim());
                    int n_nb2 = Integer.parseInt(edit_abs2.getText().toString().trim());


                    bdd.set_data_abs1(n_nb1);
                    bdd.set_data_abs2(n_nb2);

                    firstFieldFilled=false;
                    secondFieldFilled=false;


                    // Redraw from the database so the header's count/limit text shows the new
                    // limits.
                    Aff_all_abs();
                    Aff_header();



                }catch (Exception Exp)
                {
                    Toast.makeText(absence.this, "integer "+Exp.getMessage(), Toast.LENGTH_SHORT).show();
                }


            }
        });
        adb.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


            }
        });

        // The dialog is created and shown before the watchers are added, because
        // AlertDialog.getButton returns null until the dialog has been shown.
        final AlertDialog dialog = adb.create();
        dialog.show();



        // Emptying either field disables the save button, so an empty string never reaches
        // parseInt; other invalid text still can, and the catch above handles it.
        edit_abs1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                if(!TextUtils.isEmpty(s)){
                    firstFieldFilled=true; }
                else{
                    firstFieldFilled=false;}

                if(firstFieldFilled&&secondFieldFilled){
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }
                else{dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);}
            }
        });

        edit_abs2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                if(!TextUtils.isEmpty(s)){
                    secondFieldFilled=true; }
                else{
                    secondFieldFilled=false; }

                if(firstFieldFilled&&secondFieldFilled){
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }
                else{dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);}
            }
        });






    }


















    /**
     * Fills each progress bar and its "count/limit" label from the two absence groups. When the
     * count reaches or passes the limit, the bar is set to 100, so the division only runs when the
     * limit exceeds the count and is therefore above zero; a limit of 0 shows a full bar.
     * Otherwise the percentage uses integer division: for example, 3 absences against a limit of 8
     * gives 300/8 = 37.
     */
    public void Aff_header()

    {

        ProgressBar pr1 =(ProgressBar)findViewById(R.id.progressBar2);
        ProgressBar pr2 =(ProgressBar)findViewById(R.id.progressBar);
        TextView t1=(TextView)findViewById(R.id.textView32);
        TextView t2=(TextView)findViewById(R.id.textView33);

        // The absences from get_all_abs_a are counted against the first limit, and those from
        // get_all_abs_b against the second.
        DBConnection bdd = new DBConnection(absence.this);
        ArrayList<abs> abs1=bdd.get_all_abs_a();
        ArrayList<abs> abs2=bdd.get_all_abs_b();

        int nbr_abs1=bdd.get_metadata_abs1();
        int nbr_abs2=bdd.get_metadata_abs2();
        t1.setText(abs1.size()+"/"+nbr_abs1);
        t2.setText(abs2.size()+"/"+nbr_abs2);

        if(abs1.size()>=nbr_abs1)
        {
            pr1.setProgress(100);
        }else
            {
                int pourcentage1=(abs1.size()*100)/nbr_abs1;
                pr1.setProgress(pourcentage1);
            }


        if(abs2.size()>=nbr_abs2)
        {
            pr2.setProgress(100);
        }else
        {
            int pourcentage2=(abs2.size()*100)/nbr_abs2;
            pr2.setProgress(pourcentage2);
        }








    }









    /**
     * Reloads every absence from the database. It shows the list, or, when there are none, hides
     * the list and shows the text view in its place. A new adapter is set on each call, so callers
     * use this to refresh after any change.
     */
    public void Aff_all_abs()
    {
        ListView lv = (ListView)findViewById(R.id.listView4);


        DBConnection bd = new DBConnection(absence.this);
        TextView t=(TextView)findViewById(R.id.textView36);
        ArrayList<abs> li=bd.get_all_abs();


        if(li.size()==0)
        {
            lv.setVisibility(View.GONE);
            t.setVisibility(View.VISIBLE);
        }
        else
        {

            t.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);

            listresource_abs ad = new listresource_abs(absence.this, li);
            lv.setAdapter(ad);
            bd.close();

        }





    }



    /**
     * Adapter over one snapshot of absences. It reads the activity's All_m and resources, so it is
     * an inner class tied to this activity.
     */
    class listresource_abs extends BaseAdapter {
        Context contx;
        ArrayList<abs> lstp;
        public listresource_abs(Context cntx , ArrayList<abs> ex) {
            contx=cntx;
            lstp=ex;
        }
        public int getCount() {
            return lstp.size();
        }

        public Object getItem(int h) {
            return lstp.get(h);
        }

        /**
         * The row position serves as the item id; the database id is read from the abs object
         * instead.
         */
        public long getItemId(int h) {
            return h;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates its own row, and the listeners below capture this row's absence
            // through temp.
            View rowView = getLayoutInflater().inflate(R.layout.item_abs, parent, false);

            final TextView cl=(TextView) rowView.findViewById(R.id.textView23);
            final TextView dt =(TextView) rowView.findViewById(R.id.textView24);
            final TextView tm =(TextView) rowView.findViewById(R.id.textView25);
            final ImageButton sett = (ImageButton) rowView.findViewById(R.id.imageButton14);


            final abs temp=lstp.get(position);

            // The date reads as day, month name and year; the month number indexes All_m directly,
            // so 5 gives the fifth month name.
            dt.setText(temp.getDay()+" "+All_m.get(temp.getMo())+" "+temp.getYear());
            String hhh;
            String mmm;
            // Hours and minutes under 10 get a leading zero, so 9 and 5 display as 09:05.
            if(temp.getH()<10)
            {
                hhh="0"+temp.getH();
            }
            else
            {
                hhh=""+temp.getH();
            }
            if(temp.getM()<10)
            {
                mmm="0"+temp.getM();
            }
            else
            {
                mmm=""+temp.getM();
            }
            tm.setText(hhh+":"+mmm);


            // Types 1 to 3 each get their own circle background and label; any other value leaves
            // the badge as laid out in item_abs.
            if(temp.getType()==1)
            {
                cl.setBackground(getResources().getDrawable(R.drawable.circle2));
                cl.setText(getString(R.string.a1));

            }
            else if(temp.getType()==2)
            {
                cl.setBackground(getResources().getDrawable(R.drawable.circle3));
                cl.setText(getString(R.string.a2));
            }
            else if(temp.getType()==3)
            {
                cl.setBackground(getResources().getDrawable(R.drawable.circle4));
                cl.setText(getString(R.string.a3));

            }




            sett.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    PopupMenu popup = new PopupMenu(absence.this,sett);
                    popup.getMenuInflater().inflate(R.menu.poupup_menu, popup.getMenu());



                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {




                            // Menu entries are told apart by their order value in poupup_menu.
                            // Order 1 opens update_abs with this absence's id, and order 2 asks to
                            // confirm deletion; any other order does nothing but still consumes
                            // the click.
                            int pos=item.getOrder();

                            if(pos==1)
                            {

                                Intent intent =new Intent(absence.this,update_abs.class);
                                intent.putExtra("id",temp.id);
                                startActivity(intent);

                            }
                            else if(pos==2)
                            {

                                AlertDialog.Builder adb =new AlertDialog.Builder(absence.this);
                                adb.setMessage(getString(R.string.delete_abs));
                                adb.setTitle(getString(R.string.delet_abs));
                                adb.setIcon(R.drawable.ic_c15);
                                adb.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {


                                                // After deleting by id, both the list and the header
                                                // are redrawn so the counts drop immediately.
                                                DBConnection bd =new DBConnection(absence.this);
                                                bd.delete_abs(temp.id);
                                                Aff_all_abs();
                                                Aff_header();


                                    }
                                });
                                adb.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {



                                    }
                                });
                                adb.show();

                            }
                            return true;
                        }
                    });

                    popup.show();

                }
            });




            return rowView;
        }
    }





    /**
     * Starts settings_etude instead of calling super, so this activity isn't finished and stays on
     * the back stack beneath it.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent(absence.this,settings_etude.class);
        startActivity(intent);

    }


    /**
     * Ad visibility is rechecked at each of these lifecycle points, so connectivity changes made
     * while away are picked up on return.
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
     * Returns true when the mobile or the Wi-Fi network reports CONNECTED; a connecting or
     * suspended state counts as offline.
     */
    public boolean iscon()
    {

        boolean connected=false;
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        // devices without a mobile or Wi-Fi radio return no info for that type
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)){
            //we are connected to a network
            connected=true;
        }
        else
        {connected=false;}
        return connected;


    }



    /**
     * Only hides or shows the ad view. Loading an ad is left to the consent path, so a visible
     * view may stay empty until consent resolves.
     */
    public  void ADS()
    {
        AdView m =(AdView) findViewById(R.id.adView);
        if(iscon()){
            m.setVisibility(View.VISIBLE);
        }else
        {
            m.setVisibility(View.GONE);
        }
    }

















    /**
     * Asks the consent SDK for the user's status and loads an ad to match: personalized or
     * non-personalized. When the status is unknown and the request location is in the EEA or can't
     * be determined, it shows the consent form first; outside that region, an unknown status loads
     * personalized ads. If the update fails, nothing is loaded and the ad view stays empty.
     */
    private void checkForConsent() {

        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {"YOUR_PUBLISHER_ID"};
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
     * Builds a form offering personalized, non-personalized and ad-free choices, and shows it only
     * after loading finishes, through onConsentFormLoaded. The form is kept in a field so showForm
     * can reach it from that callback.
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
                        // Consent form was displayed.
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Consent form was closed.


                        if (!userPrefersAdFree) {
                            // This switch runs only when the user did not choose ad-free, so that
                            // choice loads no ad. An UNKNOWN status after closing is treated as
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
     * Setting the npa extra to "1" is the AdMob network flag that requests non-personalized ads;
     * otherwise the request matches showPersonalizedAds.
     */
    private void showNonPersonalizedAds() {
        Bundle extras = new Bundle();
        extras.putString("npa","1");
        mAdView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();

        mAdView.loadAd(adRequest);
    }

    /**
     * Skips the call when requestConsent has not yet assigned form.
     */
    private void showForm() {
        if (form != null) {
            form.show();
        }


    }





}
