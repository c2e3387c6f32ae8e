/*
 * Lists the grades stored for one semester and shows their weighted average, both as text and as a
 * progress bar. onCreate reads the starting semester index from the intent, fills the month names
 * and the semester spinner, and then calls Aff_All_Notes. That method queries the database for the
 * selected semester and rebuilds the list and the average panel. It runs again when another
 * semester is picked or a grade is deleted. Each grade row has a popup to view, edit or delete it.
 * Ads are shown only while the device is online, and they load only after the consent check
 * started in onCreate calls back.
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
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class notes extends AppCompatActivity {

    /**
     * Spinner index of the semester to select at start, read from the "sem" extra. It stays 0 when
     * the intent has no extras. The add and update screens receive the current spinner position
     * under the same key.
     */
    int pos_sem;
    /**
     * Month names indexed by month number. Index 0 holds an empty entry so that months 1 to 12
     * line up with m1 to m12, which listresource_note relies on when it indexes by getMo().
     */
    ArrayList<String> All_m=new ArrayList<String>();
    /**
     * Semesters in the same order as the spinner entries, so a spinner position can be used
     * directly as an index here to get a semester id.
     */
    ArrayList<cls_sem> All_sem=new ArrayList<cls_sem>();

    private static final String TAG = notes.class.getSimpleName();

    private AdView mAdView;
    private ConsentForm form;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes);
        // getSupportActionBar can return null when the theme has no action bar; the empty catch
        // lets setup continue either way.
        try
        {getSupportActionBar().hide();}
        catch (Exception e){}

        // A failure while starting the consent check is shown as a toast instead of aborting the
        // rest of the screen setup.
        try {
            checkForConsent();
        }catch (Exception et)
        {
            Toast.makeText(this,""+et.getMessage(),Toast.LENGTH_SHORT).show();
        }


        final ImageButton prec =(ImageButton)findViewById(R.id.imageButton11);
        final ImageButton add =(ImageButton)findViewById(R.id.imageButton7);
        final ImageButton sem =(ImageButton)findViewById(R.id.imageButton34);
        final ImageButton nst =(ImageButton)findViewById(R.id.imageButton24);
        final Spinner sp =(Spinner)findViewById(R.id.spinner10);

        Bundle b =getIntent().getExtras();
        if (b!=null)
        {
            pos_sem=b.getInt("sem");
        }

        // Any selection change recomputes the list and the average for the newly chosen semester.
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Aff_All_Notes();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The semester button has no list of its own; it opens the spinner's dropdown
                    // by simulating a click on it.
                    sp.performClick();
                }catch (Exception e1)
                {}
            }
        });

        nst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(notes.this, nst);
                popup.getMenuInflater().inflate(R.menu.poupup_menu2, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {


                        // Menu items are told apart by their order attribute in the menu resource,
                        // not by id. Order 1 opens the notation screen, and any other order does
                        // nothing but still reports the click as handled.
                        int pos=item.getOrder();

                        if (pos==1) {
                            Intent intent = new Intent(notes.this, notation.class);
                            startActivity(intent);
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner position indexes All_sem to find the database id. Both the id and
                // the raw position are passed, so the add screen knows which semester to store the
                // grade in and which one to reselect.
                int idsem=All_sem.get(sp.getSelectedItemPosition()).getId();
                Intent intent = new Intent(notes.this, add_note.class);
                intent.putExtra("idsem", idsem);
                intent.putExtra("sem",sp.getSelectedItemPosition());
                startActivity(intent);

            }
        });


        prec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Order matters here: ini_m must run before any row draws a month name, and ini_sp must
        // fill All_sem and set the selection before Aff_All_Notes reads them.
        ini_m();
        ini_sp();
        Aff_All_Notes();
    }

    public  void ini_m()
    {
        // The list is rebuilt on every call, so calling it again does not add duplicate months.
        All_m=new ArrayList<String>();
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

    public void ini_sp()
    {
        // The semester names are copied into tp in the same order as All_sem, which keeps spinner
        // positions and All_sem indexes aligned. Any failure here shows a toast prefixed "Et : "
        // and leaves the spinner as it was.
        try {

            All_sem = new ArrayList<cls_sem>();
            ArrayList<String> tp = new ArrayList<String>();
            Spinner sp1 = (Spinner) findViewById(R.id.spinner10);

            DBConnection bd = new DBConnection(this);
            All_sem = bd.get_all_sem();

            for (int i = 0; i < All_sem.size(); i++) {
                tp.add(All_sem.get(i).nom);
            }

            listresource_sem ad = new listresource_sem(this, tp);
            sp1.setAdapter(ad);
            // The selection is applied after the adapter is set, because a spinner with no adapter
            // has no positions to select.
            sp1.setSelection(pos_sem);
            bd.close();
        }catch (Exception Ec)
        {Toast.makeText(this,"Et : "+Ec.getMessage(),Toast.LENGTH_SHORT).show();}
    }


    /**
     * Shows every grade of the selected semester and computes its overall average in two levels.
     * First, each module's grades are averaged by their own coefficients (get_moy). Then those
     * module averages are averaged again using each module's coefficient. For example, module A
     * (coef 2) with grades 12 (coef 1) and 16 (coef 3) gives (12+48)/4 = 15, and module B (coef 1)
     * averaging 10 then gives (15*2+10*1)/3 = 13.33.
     */
    public void Aff_All_Notes()
    {
        ListView lv=(ListView)findViewById(R.id.listView3);

        DBConnection bd=new DBConnection(this);
        TextView t=(TextView)findViewById(R.id.textView22);

        Spinner sp1 =(Spinner)findViewById(R.id.spinner10);
        ProgressBar pr=(ProgressBar)findViewById(R.id.progressBar5);
        LinearLayout ln_moy=(LinearLayout)findViewById(R.id.moy);
        TextView tm=(TextView)findViewById(R.id.textView81);

        int pos=sp1.getSelectedItemPosition();
        int id_sem=All_sem.get(pos).getId();

        ArrayList<note> li ;
        li=bd.get_all_note_by_sem(All_sem.get(pos).getId());
        // When the semester has no grades, the placeholder text is shown and both the list and the
        // average panel are hidden.
        if (li.size()==0) {
            lv.setVisibility(View.GONE);
            t.setVisibility(View.VISIBLE);
            ln_moy.setVisibility(View.GONE);
        }
        else
        {

            t.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);
            ln_moy.setVisibility(View.VISIBLE);
            boolean aff=false;

            listresource_note ad=new listresource_note(this,li);
            lv.setAdapter(ad);
            // The connection is closed here but bd is still used for the module and notation
            // queries below, and it is closed again after them.
            bd.close();

            float tot=0;
            int nbr_co=0;
            // Module ids are collected once each from this semester's grades, so every module is
            // weighted exactly once in the total.
            ArrayList<Integer> all_mt=get_list_module(li);
            for(int i=0;i<all_mt.size();i++)
            {
                // This overload filters by module id and semester id, returning only this module's
                // grades within the current semester.
                ArrayList<note> all_note=bd.get_all_note_by_sem(all_mt.get(i),id_sem);
                if (all_note.size()>0)
                {
                    float m_m=get_moy(all_note);
                    mada this_mt=bd.get_mat(all_mt.get(i));
                    // The module's own coefficient weights its average. The same coefficient is
                    // added to nbr_co, which serves as the denominator of the overall average.
                    tot+=(m_m * this_mt.getCof());
                    nbr_co+=this_mt.getCof();
                    aff=true;
                }
            }

            // The current notation's getV2 value is the divisor that turns the average into a
            // progress percentage.
            cls_notation nt=bd.get_current_Notation();



            float m_g=tot /nbr_co;
            // The cast applies to 100*m_g before the division, so the division is integer
            // division. With m_g 13.33 and getV2 20, this gives (int)1333.3 = 1333, then 1333/20 =
            // 66.
            int porcentage=(int) (100*m_g)/nt.getV2();
            pr.setProgress(porcentage);
            DecimalFormat decimalFormat=new DecimalFormat("#.##");
            // aff is set only when some module query returned grades; if none did, the panel is
            // hidden even though the list is shown.
            if (aff)
            { ln_moy.setVisibility(View.VISIBLE);
                tm.setText(""+decimalFormat.format(m_g));}
            else
            {ln_moy.setVisibility(View.GONE);}
        }
        bd.close();
    }


    /**
     * Opens a read-only dialog with one grade's details. The semester and module names come from a
     * connection that is closed before the dialog is built. The date is shown as numeric
     * day/month/year. Types 1 to 3 map to their labels; any other type leaves that field as the
     * layout defines it. The OK button only dismisses the dialog.
     */
    public void Show_info( note obj)
    {

        final View alertDialogView = LayoutInflater.from(this).inflate(R.layout.alert_info_note, null);
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setView(alertDialogView);

        DBConnection bdd = new DBConnection(this);

        TextView t1=(TextView)alertDialogView.findViewById(R.id.textView76);
        TextView t2=(TextView)alertDialogView.findViewById(R.id.textView75);
        TextView t3=(TextView)alertDialogView.findViewById(R.id.textView66);
        TextView t4=(TextView)alertDialogView.findViewById(R.id.textView71);
        TextView t5=(TextView)alertDialogView.findViewById(R.id.textView72);
        TextView t6=(TextView)alertDialogView.findViewById(R.id.textView73);
        TextView t7=(TextView)alertDialogView.findViewById(R.id.textView74);

        t1.setText(""+bdd.get_nom_sem(obj.getIds()));
        t2.setText(""+bdd.get_m_name(obj.getIdm()));
        bdd.close();
        t3.setText(""+obj.getVal());
        t4.setText(obj.getDay()+"/"+obj.getMo()+"/"+obj.getYear());
        if (obj.getType()==1)
        {t5.setText(getString(R.string.note_tp1));}
        else  if (obj.getType()==2)
        {t5.setText(getString(R.string.note_tp2));}
        else  if (obj.getType()==3)
        {t5.setText(getString(R.string.note_tp3));}
        t6.setText(""+obj.getCof());
        t7.setText(""+obj.getNotes());
        adb.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = adb.create();
        dialog.show();

    }

    /**
     * Returns the distinct module ids in order of first appearance, for example grades in modules
     * [3,5,3,7] give [3,5,7]. Comparing Integer with int unboxes, so values are compared rather
     * than references. The nested loop makes the cost grow with the square of the number of
     * grades.
     */
    public ArrayList<Integer> get_list_module(  ArrayList<note> all_note )
    {
        ArrayList<Integer> all_list =new ArrayList<Integer>();
        for(int i=0;i<all_note.size();i++)
        {
            boolean is_exist=false;
            int id_mat=all_note.get(i).getIdm();
            for (int j=0;j<all_list.size();j++)
            { if ( all_list.get(j) == id_mat){
                is_exist=true;
            }}
            if ( !is_exist )
            { all_list.add(id_mat);
            }
        }
        return   all_list;
    }

    /**
     * Coefficient-weighted mean of the given grades, returning 0 for an empty list. For example,
     * grades 12 (coef 1) and 16 (coef 3) give (12+48)/4 = 15.
     */
    public float get_moy(ArrayList<note> all_note )
    {
        float res=0;
        if ( all_note.size() !=0 )
        {
            float tot=0;
            int nbr_cof=0;
            for (int i=0;i<all_note.size();i++)
            {
                float val=all_note.get(i).getVal();
                tot+= val * all_note.get(i).getCof();
                nbr_cof+=all_note.get(i).getCof();
            }

            res=tot/nbr_cof;
        }
        return  res;
    }

    /**
     * Neither super nor finish is called, so Back opens settings_etude instead of performing the
     * default back behavior.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(notes.this, settings_etude.class);
        startActivity(intent);
    }

    /**
     * ADS runs on restart, start and resume so that ad visibility follows connectivity whenever
     * the screen comes back into view.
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
     * Reports connected only when the mobile or Wi-Fi network is in the CONNECTED state.
     * getNetworkInfo can return null on devices without that network type, so each is checked first.
     */
    public boolean iscon() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean c = false;
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) ||
                (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)) {
            c = true;
        } else {
            c = false;
        }
        return c;
    }

    /**
     * Only toggles the banner's visibility; the ad itself is requested by the consent callbacks.
     */
    public void ADS() {

        AdView m = (AdView) findViewById(R.id.adView);
        if (iscon()) {
            m.setVisibility(View.VISIBLE);

        }
        else {
            m.setVisibility(View.GONE);
        }
    }


    /**
     * The update is asynchronous, and ads load only from its callback. UNKNOWN status triggers the
     * consent form when the request location is in the EEA or unknown, and loads personalized ads
     * otherwise. If the update fails, no ad request is made.
     */
    private void checkForConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = { "pub-0000000000000000" };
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
                        // A fresh ConsentInformation instance is used here;
                        // isRequestLocationInEeaOrUnknown reports on the update just received.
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
     * Builds a form offering personalized, non-personalized and ad-free choices. form.load() is
     * asynchronous, and the form is shown only once onConsentFormLoaded fires. On close, choosing
     * ad-free loads nothing, and an UNKNOWN status is treated as non-personalized.
     */
    private void requestConsent() {

        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://app-privacy.example/accueil");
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
                        if (userPrefersAdFree) {
                        } else {
                            // Proceed with loading an ad.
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

    private void showPersonalizedAds() {
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }

    /**
     * The "npa" = "1" extra, passed through AdMobAdapter, asks the Google Mobile Ads SDK for
     * non-personalized ads.
     */
    private void showNonPersonalizedAds() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        mAdView.loadAd(adRequest);
    }

    /**
     * form is assigned only in requestConsent, so this guards against being called before a form
     * exists.
     */
    private void showForm()
    {
        if(form != null)
        {
            form.show();
        }
    }

    /**
     * Adapter for the semester spinner over plain names. A new row is inflated from the activity's
     * inflater on every call, and convertView is not reused.
     */
    class listresource_sem extends BaseAdapter {

        Context contx;
        ArrayList<String> lstp;

        public listresource_sem(Context cntx, ArrayList<String> ex) {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView = getLayoutInflater().inflate(R.layout.row_sp3, parent, false);
            TextView T1 = (TextView) rowView.findViewById(R.id.cust_view);
            String temp=lstp.get(position);
            T1.setText(temp);
            return rowView;
        }
    }

    /**
     * Adapter for the grade list. Each row shows the value, the module name, the type label and
     * the date, plus a settings button. That button's popup, chosen by item order, shows details
     * (1), opens the edit screen with the grade id and current semester position (2), or asks for
     * confirmation before deleting (3).
     */
    class listresource_note extends BaseAdapter {

        Context contx;
        ArrayList<note> lstp;

        public listresource_note(Context cntx, ArrayList<note> ex) {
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater inf= getLayoutInflater();
            View rowView = inf.inflate(R.layout.item_note, parent, false);
            TextView  vl=(TextView) rowView.findViewById(R.id.textView23);
            TextView  nm=(TextView) rowView.findViewById(R.id.textView24);
            TextView  tp=(TextView) rowView.findViewById(R.id.textView26);
            TextView  dt=(TextView) rowView.findViewById(R.id.textView25);
            final ImageButton sett=(ImageButton)rowView.findViewById(R.id.imageButton14);


            final note temp = lstp.get(position);
            // A new database connection is opened for every row drawn to look up the module name,
            // and closed after it.
            DBConnection bdd=new DBConnection(notes.this);
            nm.setText(bdd.get_m_name(temp.getIdm()));
            bdd.close();
            // "#.##" keeps at most two decimals and drops trailing zeros, so 13.333 shows as 13.33
            // and 15.0 shows as 15.
            DecimalFormat decimalFormat=new DecimalFormat("#.##");
            vl.setText(""+decimalFormat.format(temp.getVal()));
            if(temp.getType()==1)
            {tp.setText(getString(R.string.note_tp1)); }
            else   if(temp.getType()==2)
            {tp.setText(getString(R.string.note_tp2)); }
            else   if(temp.getType()==3)
            {tp.setText(getString(R.string.note_tp3)); }

            // The month number indexes All_m directly, so month 3 shows the m3 string. This relies
            // on ini_m having filled the list first.
            dt.setText(temp.getDay()+" "+All_m.get(temp.getMo())+" "+temp.getYear());


            sett.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(notes.this, sett);
                    popup.getMenuInflater().inflate(R.menu.poupup_menu3, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {


                            // As in the header menu, actions are chosen by the item's order
                            // attribute in the menu resource.
                            int pos=item.getOrder();


                            if (pos==1) {

                                Show_info(temp);


                            }
                            else if (pos==2) {
                                Spinner sp=(Spinner)findViewById(R.id.spinner10);
                                Intent intent = new Intent(notes.this, update_note.class);
                                intent.putExtra("id",temp.id);
                                // The current spinner position is passed along so that the edit
                                // screen receives the semester being viewed.
                                intent.putExtra("sem",sp.getSelectedItemPosition());

                                startActivity(intent);

                            }
                            else if (pos==3) {

                                AlertDialog.Builder adb = new AlertDialog.Builder(notes.this);
                                adb.setMessage(getString(R.string.delete_note));
                                adb.setTitle(getString(R.string.delet_note));
                                adb.setIcon(R.drawable.ic_c15);
                                adb.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        DBConnection bd=new DBConnection(notes.this);
                                        bd.delete_note(temp.id);
                                        bd.close();
                                        // The list and averages are recomputed after the row is
                                        // removed, so the deleted grade no longer counts.
                                        Aff_All_Notes();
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
                }});


            return rowView;
        }
    }
}
