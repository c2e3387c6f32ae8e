/*
 * Shows the study revisions planned for today's weekday in the current planning, one card per
 * revision, under a date header and above an ad banner. onCreate hides the action bar, cancels
 * notification 1, starts the asynchronous ad-consent check, then reads the weekday and planning id
 * and builds the cards. Each card shows the module name, the time range and, when the module has
 * unread syllabus entries, the first one, with buttons to mark it read (which rebuilds every card)
 * or to open the syllabus screen. The banner is shown or hidden by network state on every start,
 * resume or restart, but an ad is requested only once the consent status is known.
 */
package com.welmelin.educationapp;

import android.app.NotificationManager;
import android.content.Context;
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
import java.util.Calendar;
import java.util.Random;

public class Day_etude extends AppCompatActivity {
    private static final String TAG = Day_etude.class.getSimpleName();

    /**
     * j_j holds Calendar.DAY_OF_WEEK (1 for Sunday through 7 for Saturday) and pl the current
     * planning id; both are set by Initialiser_data, and Aff_all_content reads j_j, so that method
     * must run first.
     */
    int j_j,pl;
    /**
     * Built by requestConsent and read by showForm once the form has loaded; it stays null when
     * consent is never requested.
     */
    private ConsentForm form;

    private AdView mAdView;// ADS


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day_etude);

        try
        {

            // getSupportActionBar returns null when the theme has no action bar, and the catch
            // keeps that from stopping onCreate.
            getSupportActionBar().hide();

        } catch (Exception e)
        {
        }

        // Cancels the notification posted under id 1; any failure is ignored so the screen still
        // opens.
        try {
            // delete notification
            deleteNotification();

        }catch (Exception e){}

        try
        {
            // The consent request returns at once and its listener loads the ad later; only
            // exceptions thrown while starting the request are shown as a toast.
            checkForConsent();//ADS
        }catch (Exception et)
        {
            Toast.makeText(Day_etude.this,""+et.getMessage(),Toast.LENGTH_SHORT).show();
        }

        ImageButton prec=(ImageButton)findViewById(R.id.imageButton19);

        // Order matters: the header and the cards depend on j_j being set here.
        Initialiser_data();// Get Current Day
        aff_Entet();// show current date
        Aff_all_content();///** Function to display Revisions in  current day

        prec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Going back opens Mes_etude as a new activity instead of finishing this one.
                Intent intent = new Intent(Day_etude.this, Mes_etude.class);
                startActivity(intent);

            }
        });



    }

    public void deleteNotification()
    {

        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) getSystemService(ns);
        nMgr.cancel(1);

    }

    public void Initialiser_data()
    {
        // get week day
        j_j=Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        ///****** get current planning
        DBConnection bd=new DBConnection(Day_etude.this);
        // Stored in the field, though Aff_all_content queries the planning id again for its own
        // use.
        pl=bd.get_id_planning_courant();

    }

    ///*****Function to display current date
    public void aff_Entet()
     {

        TextView t_dt=(TextView) findViewById(R.id.textView47);

        // Builds a dd/MM/yyyy string with zero padding; Calendar.MONTH counts from 0, hence mm++.
        // Example: day 5 and month index 2 give "05/03/" followed by the year.
        Calendar cal = Calendar.getInstance();
        int yy=cal.get(Calendar.YEAR);
        int mm=cal.get(Calendar.MONTH);
        int jj=cal.get(Calendar.DAY_OF_MONTH);
        mm++;
        String dttm="";
        if(jj<10)
        {
            dttm+="0"+jj;
        }
        else
        {
            dttm+=jj;
        }

        if(mm<10)
        {
            dttm+="/0"+mm;
        }
        else
        {
            dttm+="/"+mm;
        }
        dttm+="/"+yy;
        t_dt.setText(dttm);

     }

     ///***** fucntion to add revision 'Card view' in current day
    public void Aff_all_content()
     {

         // get all revisions in current day
          DBConnection bd=new DBConnection(Day_etude.this);
          // This local pl hides the field and is read fresh on every refresh, while the weekday
          // still comes from the field j_j.
          int pl=bd.get_id_planning_courant();
          ArrayList<cls_rev> day_rev=bd.get_all_rev_by_day(j_j,pl);

         LinearLayout parent_view=(LinearLayout)findViewById(R.id.content_day);
         // Clearing first lets this method be called again, as it is after a course is marked
         // read, without duplicating cards.
         parent_view.removeAllViews();//refresh
         // start adding revision
         for(int i=0; i<day_rev.size(); i++)
         {
             // The index i is passed on only to choose the card's colours.
             add_view(day_rev.get(i), i);
         }


     }

     // function to add new view in Ui
     public void add_view(final cls_rev rev, int i)
     {


         LinearLayout parent_view=(LinearLayout)findViewById(R.id.content_day);
         // inflate the view
         LayoutInflater inflater = (LayoutInflater)
                 this.getSystemService(LAYOUT_INFLATER_SERVICE);
          // Inflated with a null parent, so the root layout parameters of item_day are ignored and
          // the card takes the parent's defaults when added.
          View rowView = inflater.inflate(R.layout.item_day, null);
              // The revision id is kept on the card view as its tag.
              rowView.setTag(rev.id);// pour delete/edit

          TextView t_mada=(TextView) rowView.findViewById(R.id.textView28) ;
          TextView view=(TextView) rowView.findViewById(R.id.textView29) ;
          TextView t_time=(TextView) rowView.findViewById(R.id.textView23) ;
          LinearLayout detaills=(LinearLayout) rowView.findViewById(R.id.detaills) ;
          LinearLayout item_cont=(LinearLayout) rowView.findViewById(R.id.content) ;


        // check if have 'planned syllabus fot current module'
         DBConnection bd=new DBConnection(Day_etude.this);
         // Final so the click listeners below can read it; only its first element is ever shown or
         // marked.
         final ArrayList<syllab> all_cours=bd.get_all_syllabus_not_read(rev.idm);

          ///** Get module name
          String hhh=bd.get_m_name(rev.idm);
          t_mada.setText(hhh);

          // aff time
          String hh1,hh2,mm1,mm2;
          // Each hour and minute is padded to two digits; for example h1 9 and m1 5 give "09:05",
          // and the end time is placed below the start time.
          if(rev.getH1()<10)
          {
              hh1="0"+rev.getH1();
          }
          else
          {
              hh1=""+rev.getH1();
          }
          if(rev.getH2()<10)
          {
              hh2="0"+rev.getH2();
          }
          else
          {
              hh2=""+rev.getH2();
          }

          if(rev.getM1()<10)
          {
              mm1="0"+rev.getM1();
          }
          else
          {
              mm1=""+rev.getM1();
          }
          if(rev.getM2()<10)
          {
              mm2="0"+rev.getM2();
          }
          else
          {
              mm2=""+rev.getM2();
          }
          String t1=hh1+":"+mm1;
          String t2=hh2+":"+mm2;

          t_time.setText(t1+"\n"+t2);

          // chek if all cours is revised or not
          if(all_cours.size()>0)
          {
              // These views are looked up only when an unread entry exists, and they show the nom
              // and cours of the first one.
              TextView t_wihda=(TextView) rowView.findViewById(R.id.textView24);
              TextView  t_cours=(TextView) rowView.findViewById(R.id.textView26);
              LinearLayout btn_ok=(LinearLayout) rowView.findViewById(R.id.btn_ok) ;
              LinearLayout btn_pro=(LinearLayout) rowView.findViewById(R.id.list_cours) ;

              t_wihda.setText(all_cours.get(0).getNom());
              t_cours.setText(all_cours.get(0).getCours());
              detaills.setVisibility(View.VISIBLE);

               // mark the first unread course as read
              btn_ok.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {

                      //marker comme lu
                      AlertDialog.Builder adb=new AlertDialog.Builder(Day_etude.this);
                      adb.setMessage(getString(R.string.oui_f));
                      adb.setTitle(getString(R.string.st_cour));
                      adb.setIcon(R.drawable.ic_p3);
                      adb.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
                      {
                          public void onClick(DialogInterface dialog, int which)
                          {

                              DBConnection bdd=new DBConnection(Day_etude.this);
                              // Uses the list captured when this card was built; after the update,
                              // Aff_all_content rebuilds all cards, so the next unread entry of
                              // the module appears or the details hide.
                              int id_c=all_cours.get(0).getId();
                              bdd.set_cours_read(id_c, 2);// marker comme lu
                              // rafrechir content
                              Aff_all_content();

                          }});
                      adb.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
                      {
                          public void onClick(DialogInterface dialog, int which)
                          {

                              // close dialog
                          }});
                      adb.show();

                  }


              });

              btn_pro.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {

                      // go to page cours

                      Intent intent = new Intent( Day_etude.this, syllabus.class);
                       // The syllabus screen receives "day" as its origin and the module id of
                       // this revision.
                       intent.putExtra("from","day");// transfer stack from
                        intent.putExtra("id",rev.idm);
                      startActivity(intent);

                  }

              });
          }
          else
          {
              // With no unread entries the details block is hidden entirely.
              detaills.setVisibility(View.GONE);
          }

          ///****** set color and background

         if(i==0)
         {
             // Cards 0 to 8 each get a fixed background pair, ba1/cir1 through ba9/cir9, so the
             // first nine cards keep the same colours on every refresh.
             item_cont.setBackground( getResources().getDrawable(R.drawable.ba1) );
             t_time.setBackground( getResources().getDrawable(R.drawable.cir1) );
         }
         else if(i==1)
         {
             item_cont.setBackground( getResources().getDrawable(R.drawable.ba2) );
             t_time.setBackground( getResources().getDrawable(R.drawable.cir2) );
         }
         else if(i==2)
         {
             item_cont.setBackground( getResources().getDrawable(R.drawable.ba3) );
             t_time.setBackground( getResources().getDrawable(R.drawable.cir3) );
         }
         else if(i==3)
         {
             item_cont.setBackground( getResources().getDrawable(R.drawable.ba4) );
             t_time.setBackground( getResources().getDrawable(R.drawable.cir4) );
         }
         else if(i==4)
         {
             item_cont.setBackground( getResources().getDrawable(R.drawable.ba5) );
             t_time.setBackground( getResources().getDrawable(R.drawable.cir5) );
         }
         else if(i==5)
         {
             item_cont.setBackground( getResources().getDrawable(R.drawable.ba6) );
             t_time.setBackground( getResources().getDrawable(R.drawable.cir6) );
         }
         else if(i==6)
         {
             item_cont.setBackground( getResources().getDrawable(R.drawable.ba7) );
             t_time.setBackground( getResources().getDrawable(R.drawable.cir7) );
         }
         else if(i==7)
         {
             item_cont.setBackground( getResources().getDrawable(R.drawable.ba8) );
             t_time.setBackground( getResources().getDrawable(R.drawable.cir8) );
         }
         else if(i==8)
         {
             item_cont.setBackground( getResources().getDrawable(R.drawable.ba9) );
             t_time.setBackground( getResources().getDrawable(R.drawable.cir9) );
         }
         else if(i>8)
         {

             // random
             Random r1=new Random();
             // nextInt(8)+1 yields 1 to 8, so every card after the ninth gets one of the first
             // eight pairs at random, chosen again on each refresh, and colours may repeat.
             int pos=r1.nextInt(8)+1;
             if(pos==1)
             {
                 item_cont.setBackground( getResources().getDrawable(R.drawable.ba1) );
                 t_time.setBackground( getResources().getDrawable(R.drawable.cir1) );
             }
             else if(pos==2)
             {
                 item_cont.setBackground( getResources().getDrawable(R.drawable.ba2) );
                 t_time.setBackground( getResources().getDrawable(R.drawable.cir2) );
             }
             else if(pos==3)
             {
                 item_cont.setBackground( getResources().getDrawable(R.drawable.ba3) );
                 t_time.setBackground( getResources().getDrawable(R.drawable.cir3) );
             }
             else if(pos==4)
             {
                 item_cont.setBackground( getResources().getDrawable(R.drawable.ba4) );
                 t_time.setBackground( getResources().getDrawable(R.drawable.cir4) );
             }
             else if(pos==5)
             {
                 item_cont.setBackground( getResources().getDrawable(R.drawable.ba5) );
                 t_time.setBackground( getResources().getDrawable(R.drawable.cir5) );
             }
             else if(pos==6)
             {
                 item_cont.setBackground( getResources().getDrawable(R.drawable.ba6) );
                 t_time.setBackground( getResources().getDrawable(R.drawable.cir6) );
             }
             else if(pos==7)
             {
                 item_cont.setBackground( getResources().getDrawable(R.drawable.ba7) );
                 t_time.setBackground( getResources().getDrawable(R.drawable.cir7) );
             }
             else if(pos==8)
             {
                 item_cont.setBackground( getResources().getDrawable(R.drawable.ba8) );
                 t_time.setBackground( getResources().getDrawable(R.drawable.cir8) );
             }
             else if(pos==9)
             {
                 item_cont.setBackground( getResources().getDrawable(R.drawable.ba9) );
                 t_time.setBackground( getResources().getDrawable(R.drawable.cir9) );
             }
             else
             {
                 item_cont.setBackground( getResources().getDrawable(R.drawable.ba9) );
                 t_time.setBackground( getResources().getDrawable(R.drawable.cir9) );
             }
         }

          // Appending at the current child count keeps the cards in the order the database
          // returned them.
          parent_view.addView(rowView,parent_view.getChildCount());// add at last position

     }




    @Override
    public void onBackPressed() {

        // Back opens Mes_etude instead of returning to the previous screen.
        Intent intent = new Intent(Day_etude.this, Mes_etude.class);
        startActivity(intent);

    }

    @Override
    public void onRestart() {  super.onRestart();
        // ADS runs from onRestart, onStart and onResume, so the banner's visibility follows the
        // network each time the screen comes back.
        ADS();
    }

    @Override
    public void onResume() {  super.onResume();
        ADS();
    }

    @Override
    public void onStart() { super.onStart();  // Always call the superclass method first
        ADS();
    }

    public boolean iscon()
    {
        // Only mobile and Wi-Fi are checked; any other kind of connection counts as offline here.
        ConnectivityManager connectivityManager = (ConnectivityManager)  getSystemService(Context.CONNECTIVITY_SERVICE);
        // a device may lack a mobile or wifi interface, in which case its info is null
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean connected;
        connected =
                (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                        (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED);

        return connected;
    }

    /*****
     * ça pour afficher la publicité**
     */

    public void ADS()
    {

        AdView m=(AdView)findViewById(R.id.adView);
        // This only shows or hides the banner; the ad itself is loaded by the consent path.
        if( iscon()==true)
        {
            m.setVisibility(View.VISIBLE);
        }
        else
        {
            m.setVisibility(View.GONE);
        }
    }

    /*** ads consent ***/
    private void checkForConsent() {
        // Asks the consent SDK for the stored status of this publisher; the answer arrives in the
        // listener.
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {"pub-0000000000000000"};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                switch (consentStatus) {
                    // PERSONALIZED loads a normal ad and NON_PERSONALIZED a non-personalized one;
                    // for UNKNOWN the form is shown only when the device is in the EEA or its
                    // location is unknown, otherwise a personalized ad is loaded.
                    case PERSONALIZED:
                        showPersonalizedAds();
                        break;
                    case NON_PERSONALIZED:
                        showNonPersonalizedAds();

                        break;
                    case UNKNOWN:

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

    private void requestConsent()
    {
        // If the URL cannot be built, privacyUrl stays null when it is passed to the builder.
        URL privacyUrl = null;
        try
        {
            privacyUrl = new URL("https://privacy-policy.example/accueil");
        }
        catch (MalformedURLException e)
        {
        }
        // The form offers personalized, non-personalized and ad-free choices; load() works in the
        // background, and the loaded callback shows the form.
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
                        // Choosing ad-free leads to no ad request; otherwise an UNKNOWN result
                        // after closing falls back to non-personalized ads.
                        if (userPrefersAdFree) {
                            // Buy or Subscribe
                        } else
                        {
                            // Request non-personalized or personalized.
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
        // Also stores the banner in mAdView; the request carries no extras, so personalized ads
        // may be served.
        mAdView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }

    private void showNonPersonalizedAds() {
        Bundle extras = new Bundle();
        // The "npa" extra set to "1", passed through AdMobAdapter, asks AdMob for non-personalized
        // ads.
        extras.putString("npa", "1");
        mAdView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        mAdView.loadAd(adRequest);
    }

    private void showForm()
    {
        // form is null until requestConsent has built it.
        if (form != null) {
            form.show();
        }

    }

}
