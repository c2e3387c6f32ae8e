/*
 * Shows the saved books in a list with their author, counts, date and reading status, and leads to
 * the screens that add, edit, plan or track books. onCreate clears a notification, starts the
 * ad-consent check, wires the navigation buttons and fills the list through Aff_all_books. Each
 * row's delete button asks for confirmation, removes the book from the database, cancels its alarm
 * and rebuilds the list. The consent result picks a personalized or non-personalized ad request
 * for the banner view. Separately, ADS hides that banner whenever neither mobile data nor Wi-Fi
 * reports a connection.
 */
package com.welmelin.educationapp;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class mes_books extends AppCompatActivity {

    /**
     * Set by both ad-loading methods just before they load an ad into it.
     */
    private AdView mAdView;
    /**
     * Kept as a field so that showForm, called from the form's load listener, can reach the form
     * built in requestConsent.
     */
    private ConsentForm form ;
    private static final String TAG = mes_books.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mes_books);

        try {
            // Any failure here, such as there being no action bar, is ignored so the screen still
            // opens.
            getSupportActionBar().hide(); //hide the title bar
        }catch (Exception e){}

        try {
            // Clears the notification this screen owns before the list is shown.
            deleteNotification();
        }catch (Exception e){}

        try {
            // The consent lookup runs asynchronously; only exceptions thrown while starting it
            // reach this catch, and their message is shown as a toast.
            checkForConsent();
        }catch (Exception et){
            Toast.makeText(mes_books.this, ""+et.getMessage()  , Toast.LENGTH_SHORT).show();

        }




        Button btn1 = (Button) findViewById(R.id.button9);
        Button btn2=(Button)findViewById(R.id.button8);
        Button btn3=(Button)findViewById(R.id.button7);
        ImageButton img_add=(ImageButton)findViewById(R.id.imageButton45);
        LinearLayout addd=(LinearLayout)findViewById(R.id.addbk);



        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Starts a fresh copy of this same screen, which reloads the list from the
                // database.
                intent = new Intent(mes_books.this, mes_books.class);
                startActivity(intent);
            }
        });

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent = new Intent(mes_books.this, read_day.class);
                startActivity(intent);
            }
        });

        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent = new Intent(mes_books.this, progress_book.class);
                startActivity(intent);
            }
        });

        img_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // The add button and the add row below both open the same add-book screen.
                intent = new Intent(mes_books.this, add_book.class);
                startActivity(intent);
            }
        });

        addd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent = new Intent(mes_books.this, add_book.class);
                startActivity(intent);
            }
        });

        // Fills the list last, once the layout and buttons are in place.
        Aff_all_books();



    }

    /**
     * Rebuilds the list from the database each time it is called; a new adapter replaces the old
     * one, which is how a deletion becomes visible.
     */
    public void Aff_all_books(){
        ListView lv=(ListView)findViewById(R.id.listView9) ;
        DBConnection bd=new DBConnection(this);


        try {
            // If reading or closing fails, the exception is dropped and the list keeps whatever
            // adapter it had before, or none.
            ArrayList<cls_book> li=bd.get_all_books();
            listresource_book ad=new listresource_book(this,li);
            lv.setAdapter(ad);
            bd.close();

        }catch (Exception e){
        }



    }


    /**
     * Adapter over a fixed snapshot of books; it does not see later database changes until
     * Aff_all_books creates a new one.
     */
    class listresource_book extends BaseAdapter {
        Context contx;
        ArrayList<cls_book> lstp;

        public listresource_book(Context cntx, ArrayList<cls_book> ex) {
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
            // A row's id is its position, not the book's database id.
            return h;
        }



        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final LayoutInflater inf = mes_books.this.getLayoutInflater();
            // A new row is inflated on every call, so the red status colour set for one finished
            // book never carries over to a reused view.
            final View rowView = inf.inflate(R.layout.item_book, parent, false);
            TextView bok_nam = (TextView) rowView.findViewById(R.id.task_nm);
            TextView bok_sts = (TextView) rowView.findViewById(R.id.task_catt);
            TextView bok_dt = (TextView) rowView.findViewById(R.id.task_date);
            TextView bok_aut = (TextView) rowView.findViewById(R.id.book_autr);
            TextView bok_nbr = (TextView) rowView.findViewById(R.id.book_nbr);
            TextView bok_red = (TextView) rowView.findViewById(R.id.textView103);

            ImageButton img_edit = (ImageButton) rowView.findViewById(R.id.edit_tsk);
            ImageButton img_sup = (ImageButton) rowView.findViewById(R.id.sup_tsk);

            final cls_book temp=lstp.get(position);
            bok_nam.setText(temp.getName());
            bok_aut.setText(temp.getAuteur());
            // Appending the empty string turns the count into text, so setText uses the string
            // overload rather than treating the int as a resource id.
            bok_nbr.setText(temp.getNbr()+"");

            // Builds "dd/MM/year , HH:mm" with zero padding; for example, day 5, month 12, hour 9
            // and minute 30 give "05/12/<year> , 09:30", where the year is appended unpadded.
            String dttm="";
            if(temp.getJ()<10)dttm=dttm+"0"+temp.getJ();
            else dttm=dttm+temp.getJ();

            if(temp.getMoi()<10)dttm=dttm+"/0"+temp.getMoi();
            else dttm=dttm+"/"+temp.getMoi();

            dttm=dttm+"/"+temp.getYears()+" , ";

            if(temp.getH()<10)dttm=dttm+"0"+temp.getH();
            else dttm=dttm+temp.getH();

            if(temp.getM()<10)dttm=dttm+":0"+temp.getM();
            else dttm=dttm+":"+temp.getM();

            bok_dt.setText(dttm);

            bok_red.setText(""+temp.getRead());




            // A book counts as finished when its read count equals its total count; only then is
            // the status turned red and given the finished text.
            if(temp.getRead()==temp.getNbr()) {
                bok_sts.setTextColor(getResources().getColor(R.color.color_red));
                bok_sts.setText(getString(R.string.trmm));
            }else {
                // Otherwise the type value 1 to 9 picks the matching read string; any other value
                // leaves the status text as it came from the layout.
                if(temp.getTp()==1)
                    bok_sts.setText(getString(R.string.read1));
                else if(temp.getTp()==2)
                    bok_sts.setText(getString(R.string.read2));

                else if(temp.getTp()==3)
                    bok_sts.setText(getString(R.string.read3));
                else if(temp.getTp()==4)
                    bok_sts.setText(getString(R.string.read4));
                else if(temp.getTp()==5)
                    bok_sts.setText(getString(R.string.read5));
                else if(temp.getTp()==6)
                    bok_sts.setText(getString(R.string.read6));
                else if(temp.getTp()==7)
                    bok_sts.setText(getString(R.string.read7));
                else if(temp.getTp()==8)
                    bok_sts.setText(getString(R.string.read8));
                else if(temp.getTp()==9)
                    bok_sts.setText(getString(R.string.read9));
            }




            img_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    intent = new Intent(mes_books.this, update_book.class);
                    // The book's database id travels under the "id" extra so the edit screen can
                    // load that book.
                    intent.putExtra("id", temp.getId());
                    startActivity(intent);

                }
            });

            img_sup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // The delete button only opens a confirmation; nothing is removed until
                        // Yes is pressed.
                        AlertDialog.Builder adb = new AlertDialog.Builder(mes_books.this);
                        adb.setMessage(mes_books.this.getString(R.string.delete_book));
                        adb.setTitle(mes_books.this.getString(R.string.delete_book_msg));
                        adb.setIcon(R.drawable.ic_remove);
                        adb.setPositiveButton(mes_books.this.getString(R.string.yes),new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DBConnection bd = new DBConnection(mes_books.this);
                                // Yes removes the book's row, cancels its reminder alarm using the
                                // same id, then rebuilds the list so the row disappears.
                                bd.delete_book(temp.getId());
                                delete_alarm(temp.getId());
                                Aff_all_books();
                            }
                        });
                        adb.setNegativeButton(mes_books.this.getString(R.string.No),new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        adb.show();

                    } catch (Exception Et) {
                        // Errors while building or showing the dialog are reported in a long toast
                        // rather than closing the screen.
                        Toast.makeText(mes_books.this, "Err re : " + Et.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }


            });



            return rowView;
        }

    }


    // Cancels the reminder alarm registered for the book with this id
    public void delete_alarm(int id){
        // The cancel only takes effect when this intent and request code match the ones the alarm
        // was scheduled with; here the request code is the book's id.
        Intent intent = new Intent(mes_books.this, AlarmReceiver_book.class);
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(
                getApplicationContext(), id, intent, 0);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

    }


    @Override
    public void onBackPressed() {
        // Back always opens the main screen; super is not called, so the default back behaviour of
        // finishing this screen does not run.
        Intent intent = new Intent(mes_books.this, MainActivity.class);
        startActivity(intent);
    }


    public void deleteNotification(){
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(this.NOTIFICATION_SERVICE);

        // Cancels the notification posted with id 1; cancelling one that is not showing has no
        // effect.
        notificationManager.cancel(1);

    }

    @Override
    public void onRestart() {
        super.onRestart();
        // ADS runs from onRestart, onStart and onResume, so returning to the screen re-checks
        // connectivity up to three times in a row.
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
     * Returns true when either the mobile or the Wi-Fi network reports CONNECTED; a missing
     * network info object counts as not connected.
     */
    public boolean iscon() {
        boolean test = true;
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(this.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED)
                || (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED))
        {test = true;} else {  test = false; }

        return test;
    }

    public void ADS(){
        // Only changes visibility; loading an ad is left to the consent path.
        AdView m =(AdView)findViewById(R.id.adView);
        if (iscon())
            m.setVisibility(View.VISIBLE);
        else
            m.setVisibility(View.GONE);
    }





    /**
     * Asks the consent SDK for the user's status for this publisher id and chooses how ads are
     * requested once the answer arrives.
     */
    private void checkForConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = { "pub-XXXXXXXXXXXXXXXX" };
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
                    // An unknown status only leads to the consent form when the user is in the EEA
                    // or their location cannot be determined; elsewhere personalized ads are
                    // requested directly.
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

    private void requestConsent() {
        URL privacyUrl = null;
        try {
            // The URL is fixed, so the catch is never expected to run; if it did, the form would
            // be built with a null URL.
            privacyUrl = new URL("https://privacy-policy.example/home");
        } catch (MalformedURLException e) {
        }
        // The form offers personalized, non-personalized and ad-free choices, and it is shown only
        // after it has finished loading asynchronously.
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
                        // If the user picks ad-free, no ad is requested at all.
                        if (userPrefersAdFree) {
                        } else {
                            switch (consentStatus) {
                                case PERSONALIZED:
                                    showPersonalizedAds();

                                    break;
                                case NON_PERSONALIZED:
                                    showNonPersonalizedAds();

                                    break;
                                case UNKNOWN:
                                    // A status still unknown after the form is closed is treated
                                    // as non-personalized.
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
        // Starts the asynchronous load; onConsentFormLoaded then calls showForm.
        form.load();
    }

    private void showPersonalizedAds(){

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest ;
        // A plain request with no extras asks for personalized ads.
        adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    private void showNonPersonalizedAds(){

        Bundle extras ;
        extras = new Bundle();
        // The AdMob extra "npa" set to "1" marks the request as one for non-personalized ads.
        extras.putString("npa", "1");
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest ;
        adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        mAdView.loadAd(adRequest);

    }

    private void showForm(){
        // Guards against showing before requestConsent has built the form.
        if (form != null) {
            form.show();
        }
    }



}
