/*
 * Edits one stored book and reschedules its reading reminder. onCreate reads the book id from the
 * launching intent, and ini_data loads the record through DBConnection and fills the form. The
 * date and time pickers rewrite their fields and re-run validation, which keeps shared state in
 * the fields date_valide, time_valide, day_test, h and m. update_books checks the form in a fixed
 * order, saves the record, and then cancels or re-arms the AlarmManager reminder keyed by the book
 * id before returning to the book list. Separately, an ads consent check decides whether
 * personalized or non-personalized banner ads load, and the banner is hidden whenever neither
 * mobile nor Wi-Fi is connected.
 */
package com.welmelin.educationapp;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TimePicker;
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
import java.util.Date;
import java.util.Locale;

public class update_book extends AppCompatActivity{

    private static final String TAG = update_book.class.getSimpleName();
    private ConsentForm form;

    private AdView mAdView;
    /**
     * Book id from the "id" extra; it stays 0 when the activity starts without extras, and it also
     * serves as the PendingIntent request code for this book's alarm.
     */
    int id_book;
    /**
     * Holds the date shown in the picker; show_datepicker creates it fresh each time, and
     * update_date_text reads it after the user picks.
     */
    Calendar myCalendar;
    /**
     * date_chooser and time_chooser become true once a field holds a value, set by ini_data and by
     * the pickers; they make the pickers open on the field's value instead of now.
     */
    boolean date_chooser = false;
    /**
     * date_valide and time_valide gate saving in update_books; the two test methods set them while
     * colouring the fields.
     */
    boolean date_valide = false;
    boolean time_chooser = false;
    boolean time_valide = false;
    /**
     * 0 when the date is before today, 1 for today, 2 for a later day; test_time_valide compares
     * hour and minute only in case 1.
     */
    int day_test = 0;
    /**
     * Chosen hour and minute, shared by the time picker, validation and the record saved by
     * update_books.
     */
    int h,m;
    /**
     * True when the loaded book already had its read count equal to its page count; update_books
     * uses it to decide whether an existing alarm must be cancelled.
     */
    boolean is_f = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_book);
        // getSupportActionBar returns null when the theme has no action bar; the empty catch lets
        // the screen load either way.
        try{getSupportActionBar().hide();}catch (Exception e){}
        try {
            // The consent request is asynchronous and its callbacks load the banner later; any
            // exception thrown while starting it is shown in a toast instead of stopping onCreate.
            checkForConsent();
        }catch (Exception et){
            Toast.makeText(this,""+et.getMessage(),Toast.LENGTH_SHORT).show();
        }
        Bundle b = getIntent().getExtras();
        if(b != null)
        {
            id_book = b.getInt("id");

        }
        EditText edit_date = (EditText)findViewById(R.id.editText21);
        EditText edit_time = (EditText)findViewById(R.id.editText22);
        ImageButton img_add = (ImageButton)findViewById(R.id.imageButton47);
        ImageButton img_pre = (ImageButton)findViewById(R.id.imageButton48);
        Button btn_add = (Button) findViewById(R.id.button);

        edit_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_datepicker();

            }
        });
        edit_time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                show_timepicker();
            }
        });
        // The image button and the plain button both save through the same method.
        img_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update_books();
            }
        });
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update_books();
            }
        });
        img_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Runs last, so the form, the flags and the validation colours reflect the stored book
        // before the user touches anything.
        ini_data();
    }
    /**
     * Loads the book by id_book and writes it into the form. Day, month, hour and minute are
     * zero-padded so the text matches the dd/MM/yyyy and HH:mm shape that the pickers and parsers
     * expect; for example, hour 9 and minute 7 become "09:07".
     */
    public void ini_data(){
        EditText nme = (EditText)findViewById(R.id.editText20);
        EditText date = (EditText)findViewById(R.id.editText21);
        EditText time = (EditText)findViewById(R.id.editText22);
        EditText aut = (EditText)findViewById(R.id.editText23);
        EditText nbr = (EditText)findViewById(R.id.editText24);
        EditText rdd = (EditText)findViewById(R.id.editText26);

        DBConnection bdd = new DBConnection(this);
        cls_book book = bdd.get_book(id_book);

        String dt = "";
        String tm = "";
        // Records whether the book was already fully read before editing; update_books compares
        // the new state with this.
        if(book.getNbr()==book.getRead()){
            is_f = true;
        }
        if(book.getJ()<10){
            dt = dt + "0"+book.getJ();
        }else dt = dt + book.getJ();
        if(book.getMoi()<10){
            dt = dt + "/0"+book.getMoi();
        }else dt = dt + "/"+book.getMoi();

        dt = dt + "/" + book.getYears();
        if(book.getH()<10){
            tm = tm + "0"+book.getH();
        }else tm = tm+ book.getH();

        if(book.getM()<10){
            tm = tm + ":0"+book.getM();
        }else tm = tm + ":"+book.getM();
        ini_sp(book.getTp());
        nme.setText(book.getName());
        aut.setText(book.getAuteur());
        nbr.setText(""+book.getNbr());
        rdd.setText(""+book.getRead());
        date.setText(dt);
        time.setText(tm);
        // Seeds h and m from the record and marks both fields as filled, so the pickers open on
        // the stored values and validation runs on them.
        h = book.getH();
        m =book.getM();
        date_chooser = true;
        time_chooser = true;
        // test_date_valide sets day_test first and test_time_valide then reads it. With the order
        // reversed, the time would be judged against day_test's starting value of 0 and marked
        // invalid.
        test_date_valide();
        test_time_valide();
    }
    /**
     * Fills the repeat spinner with nine fixed choices and selects the stored one. The stored
     * repeat code counts from 1 while spinner positions count from 0, so code 1 selects position
     * 0; update_books adds 1 back, and re_start_alarm maps codes 1 to 9 to intervals from 2 hours
     * to 30 days.
     */
    public void ini_sp(int tp){
        Spinner sp  = (Spinner)findViewById(R.id.spinner13);
        DBConnection bdd = new DBConnection(this);
        ArrayList<String>All_repeat = new ArrayList<String>();
        All_repeat.add(this.getString(R.string.read1));
        All_repeat.add(this.getString(R.string.read2));
        All_repeat.add(this.getString(R.string.read3));
        All_repeat.add(this.getString(R.string.read4));
        All_repeat.add(this.getString(R.string.read5));
        All_repeat.add(this.getString(R.string.read6));
        All_repeat.add(this.getString(R.string.read7));
        All_repeat.add(this.getString(R.string.read8));
        All_repeat.add(this.getString(R.string.read9));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, All_repeat);
        dataAdapter.setDropDownViewResource(R.layout.row_sp);
        sp.setAdapter(dataAdapter);
        int re = tp-1;
        sp.setSelection(re);
    }
    /**
     * Opens the date dialog on the date already in the field when one exists, otherwise on today.
     * The field is split on "/" as day, month and year, and the month is lowered by one because
     * Calendar months count from 0, so a field month of 3 becomes Calendar month 2; text in any
     * other shape throws here.
     */
    public void show_datepicker(){
        myCalendar = Calendar.getInstance();
        if(date_chooser){
            EditText dte = (EditText)findViewById(R.id.editText21);
            String[]separated = dte.getText().toString().trim().split("/");
            int j = Integer.parseInt(separated[0].trim());
            int m_m = Integer.parseInt(separated[1].trim());
            int y = Integer.parseInt(separated[2].trim());
            m_m = m_m - 1;
            int mmm = m_m;
            myCalendar.set(Calendar.YEAR, y);
            myCalendar.set(Calendar.MONTH, mmm);
            myCalendar.set(Calendar.DAY_OF_MONTH, j);


        }
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // The dialog already reports the month counting from 0, so the picked values go
                // into the calendar unchanged before the text is rewritten.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                update_date_text();

            }

        };
        new DatePickerDialog(this, date, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }
    /**
     * Opens a 24-hour time dialog on the stored h and m once a time exists, otherwise on the
     * current time. A pick writes h and m before the field is formatted and validated.
     */
    public void show_timepicker(){
        Calendar mcurrentTime = Calendar.getInstance();
        int hour;
        int minute;
        if(time_chooser){
            hour = h;
            minute = m;
        }else{
            hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
            minute = mcurrentTime.get(Calendar.MINUTE);
        }
        TimePickerDialog timePickerDialog;
        timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minutes) {
                h = hourOfDay;
                m = minutes;
                update_time_text();

            }
        }, hour, minute, true);//Yes 24 hour time
        timePickerDialog.show();

    }
    /**
     * Formats with Locale.US so the digits and separators stay in the dd/MM/yyyy form that
     * show_datepicker and update_books split, whatever the device locale; the date is then
     * revalidated.
     */
    private void update_date_text(){
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        EditText edit_date = (EditText)findViewById(R.id.editText21);
        edit_date.setText(sdf.format(myCalendar.getTime()));
        date_chooser = true;
        test_date_valide();

    }
    /**
     * Zero-pads to HH:mm, so h=14 and m=5 give "14:05", then marks the time as chosen and
     * revalidates it.
     */
    private void update_time_text(){
        EditText edit_tim = (EditText)findViewById(R.id.editText22);
        String hhh;
        if(h<10){
            hhh = "0" + h;
        }else hhh = h+"";
        String mmm ;
        if(m<10){
            mmm = "0" + m;
        }else mmm = m+"";
        edit_tim.setText(hhh + ":" + mmm);
        time_chooser = true;
        test_time_valide();
    }
    /**
     * Compares the field's date with today at day precision. Today's date is formatted and parsed
     * back through the same pattern, which drops the time of day, so equals() holds on the same
     * calendar day. A past date marks both fields red and invalid, today defers to
     * test_time_valide, and a later day makes any chosen time valid. If parsing fails, the empty
     * catch leaves every flag and colour as it was.
     */
    public void test_date_valide(){
        try {
            EditText edit_date = (EditText) findViewById(R.id.editText21);
            EditText edit_time = (EditText) findViewById(R.id.editText22);
            String dt = edit_date.getText().toString();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Date strDate = sdf.parse(dt);
            Date c = Calendar.getInstance().getTime();


            String formattedDate = sdf.format(c);
            Date day = sdf.parse(formattedDate);
            if (day.after(strDate)) {
                day_test = 0;
                date_valide = false;
                edit_date.setTextColor(getResources().getColor(R.color.color_red));
                if (time_chooser) {
                    edit_time.setTextColor(getResources().getColor(R.color.color_red));
                    time_valide = false;
                }
            } else if (day.equals(strDate)) {
                day_test = 1;
                date_valide = true;
                edit_date.setTextColor(getResources().getColor(R.color.colorfont));
                if (time_chooser) {
                    test_time_valide();
                }
            } else if (day.before(strDate)) {
                day_test = 2;
                date_valide = true;
                edit_date.setTextColor(getResources().getColor(R.color.colorfont));
                if (time_chooser) {
                    edit_time.setTextColor(getResources().getColor(R.color.colorfont));
                    time_valide = true;
                }
            }
        }catch(Exception e){

        }
    }
    /**
     * Judges the chosen time from day_test: any time on a later day is valid, and any time on a
     * past day is invalid. On today's date the time must be strictly after the current minute; at
     * 14:30, a chosen 14:30 turns red because 30 >= 30, while 14:31 is valid.
     */
    public void test_time_valide(){
        EditText edit_time = (EditText)findViewById(R.id.editText22);
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        if(day_test==2){
            edit_time.setTextColor(getResources().getColor(R.color.colorfont));
            time_valide = true;
        }else if(day_test==0){
            edit_time.setTextColor(getResources().getColor(R.color.color_red));
            time_valide = false;
        }else if(day_test == 1){
            if(hour>h){
                edit_time.setTextColor(getResources().getColor(R.color.color_red));
                time_valide = false;
            }else if (hour<h){
                edit_time.setTextColor(getResources().getColor(R.color.colorfont));
                time_valide = true;
            }else if(hour==h){
                if(minute>=m){
                    edit_time.setTextColor(getResources().getColor(R.color.color_red));
                    time_valide = false;
                }else{
                    edit_time.setTextColor(getResources().getColor(R.color.colorfont));
                    time_valide = true;
                }
            }
        }
    }
    /**
     * Validates in this order, showing a separate message for each failure: a non-empty name, a
     * non-empty page count, a count that parses as an integer, a valid date, a valid time, and a
     * count not below the read count. An empty or unparsable read count is taken as 0. Only when
     * every check passes does it build the record, save it, adjust the alarm and return to the
     * list.
     */
    public void update_books(){
        EditText nme = (EditText)findViewById(R.id.editText20);
        EditText date = (EditText)findViewById(R.id.editText21);
        EditText aut = (EditText)findViewById(R.id.editText23);
        EditText nbr = (EditText)findViewById(R.id.editText24);
        EditText rdd = (EditText)findViewById(R.id.editText26);

        String dt = date.getText().toString().trim();
        String name = nme.getText().toString().trim();
        String auteur = aut.getText().toString().trim();
        String count = nbr.getText().toString().trim();
        String read = rdd.getText().toString().trim();
        if(!name.equals("")){
            if(!count.equals("")){
                int nomber = 0;
                int nbr_read =0;
                try{
                    // A non-numeric count throws here and lands in the outer catch, which shows
                    // err3.
                    nomber = Integer.parseInt(count);
                    if(!read.equals(""))
                        try{nbr_read = Integer.parseInt(read);
                        }catch(Exception e){

                        }
                    if(date_valide){
                        if(time_valide){
                            if(nomber >= nbr_read){
                                // Exceptions from parsing, saving or scheduling are caught here
                                // without a message, and the user stays on this screen.
                                try{
                                    DBConnection bd = new DBConnection(this);
                                    // The date text is split again as day/month/year; the month
                                    // stays counted from 1 here, matching how ini_data and
                                    // re_start_alarm read it.
                                    String[]separated = dt.split("/");
                                    int j = Integer.parseInt(separated[0].trim());
                                    int m_m = Integer.parseInt(separated[1].trim());
                                    int y = Integer.parseInt(separated[2].trim());
                                    Spinner sp = (Spinner)findViewById(R.id.spinner13);
                                    // Turns the spinner position back into the repeat code that
                                    // counts from 1.
                                    int rp = sp.getSelectedItemPosition() + 1;
                                    cls_book obj_book = new cls_book(id_book,name,auteur,nomber,rp,y,m_m,j,h,m,nbr_read);

                                    bd.update_book(obj_book);
                                    // A book that has just become fully read gets its alarm
                                    // cancelled, and one that was already fully read is skipped
                                    // because is_f is true. A book that is not fully read gets its
                                    // alarm rescheduled.
                                    if(obj_book.getRead()==obj_book.getNbr()){
                                        if(!is_f){
                                            delete_alarm(obj_book.getId());
                                        }
                                    }else{
                                        re_start_alarm(obj_book,rp,is_f);
                                    }
                                    Intent intent = new Intent(this, mes_books.class);
                                    startActivity(intent);
                                    finish();
                                }catch(Exception e){

                                }
                            }else{
                                try {
                                    show_alert(getString(R.string.er44));
                                }catch (Exception e){

                                }
                            }
                        }else{
                            show_alert(getString(R.string.er11));
                        }
                    }else{
                        show_alert(getString(R.string.er22));
                    }
                }catch(Exception e){
                    show_alert(getString(R.string.err3));
                }
            }else{
                show_alert(getString(R.string.err2));
            }
        }else{
            show_alert(getString(R.string.err1));
        }
    }
    /**
     * Turns the stored wall-clock date and time into a delay from now and schedules a repeating
     * wake-up alarm on the elapsed-realtime clock, first firing that delay after the current
     * elapsedRealtime. For example, a reminder at 15:30 today with the clock at 14:00 gives y =
     * 5,400,000 ms. The repeat code picks the interval, and codes outside 1 to 9 schedule nothing.
     */
    public void re_start_alarm(cls_book obj, int rep,boolean is_finished){
        // The old alarm is cancelled first only when the book was not finished at load time.
        if(!is_finished){
            delete_alarm(obj.getId());
        }
        Calendar cal = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(System.currentTimeMillis());
        cal.setTimeInMillis(System.currentTimeMillis());

        // clear() resets every field, milliseconds included, so only the fields set below define
        // the trigger; the stored month is lowered by 1 for Calendar.
        cal.clear();
        int mm = obj.getMoi()-1;
        int mo = mm;
        cal.set(Calendar.YEAR, obj.getYears());
        cal.set(Calendar.MONTH, mo);
        cal.set(Calendar.DATE,obj.getJ());
        cal.set(Calendar.HOUR_OF_DAY,obj.getH());
        cal.set(Calendar.MINUTE,obj.getM());
        cal.set(Calendar.SECOND,0);
        long y = cal.getTimeInMillis()-cal2.getTimeInMillis();

        // The PendingIntent uses the book id as its request code, giving each book one reminder
        // slot that delete_alarm can find with the same id and receiver.
        Intent intent = new Intent(this, AlarmReceiver_book.class);

        intent.putExtra("nm",obj.getName());


        // FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent but replaces its extras
        // with this intent's, so the reminder shows the new name.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), obj.getId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        if(rep==1)
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + y, AlarmManager.INTERVAL_HOUR*2, pendingIntent);
        else if(rep==2)
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + y,AlarmManager.INTERVAL_HOUR*4, pendingIntent);
        else if(rep==3)
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + y, AlarmManager.INTERVAL_HOUR*6, pendingIntent);
        else if(rep==4)
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + y,  AlarmManager.INTERVAL_HOUR*12, pendingIntent);
        else if(rep==5)
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + y,AlarmManager.INTERVAL_DAY, pendingIntent);
        else if(rep==6)
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + y,AlarmManager.INTERVAL_DAY*2, pendingIntent);
        else if(rep==7)
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + y,AlarmManager.INTERVAL_DAY*4, pendingIntent);
        else if(rep==8)
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + y,AlarmManager.INTERVAL_DAY*7, pendingIntent);
        else if(rep==9)
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + y,AlarmManager.INTERVAL_DAY*30, pendingIntent);
    }
    /**
     * Rebuilds a PendingIntent with the same receiver class and request code as re_start_alarm.
     * PendingIntent matching ignores extras, so this matches the scheduled intent and cancel
     * removes its alarm.
     */
    public void delete_alarm(int id){
        Intent intent = new Intent(this, AlarmReceiver_book.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), id, intent,
                0);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        alarmManager.cancel(pendingIntent);
    }

    /**
     * Shows an untitled message with a single button whose empty listener simply lets the dialog
     * dismiss.
     */
    public void show_alert(String message){
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("");
        alertDialog.setMessage("" + message);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,this.getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        alertDialog.show();
    }
    /**
     * Going back opens the book list explicitly and finishes this screen, so back always lands on
     * the list whatever opened this screen.
     */
    @Override
    public void onBackPressed() {
            Intent intent = new Intent(this, mes_books.class);
            startActivity(intent);
            finish();
    }
    /**
     * onStart, onResume and onRestart each refresh the banner's visibility, so it follows
     * connectivity whenever the screen returns to the foreground.
     */
    @Override
    public void onRestart(){
        super.onRestart();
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
     * True when either the mobile or the Wi-Fi network reports CONNECTED; a null NetworkInfo for a
     * type counts as not connected.
     */
    public boolean iscon(){
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(this.CONNECTIVITY_SERVICE);
        boolean f = false;
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) ||
                (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)) {
            f = true;
        } else {
            f = false;
        }
        return f;
    }


    /**
     * Only shows or hides the banner; the consent callbacks make the actual ad request.
     */
    public void ADS(){
        AdView m =  (AdView) findViewById(R.id.adView);
        if(iscon()){
            m.setVisibility(View.VISIBLE);
        }else{
            m.setVisibility(View.GONE);
        }
    }
    /**
     * Asks the consent SDK for the user's status asynchronously. A known choice loads the matching
     * ad type. An unknown status shows the consent form only when the request is in the EEA or its
     * location is unknown; otherwise personalized ads load. If the update fails, no ad request is
     * made.
     */
    private void checkForConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {"pub-0000000000000000"};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                switch (consentStatus) {
                    case PERSONALIZED:
                        // User prefers to see personalized ads.
                        showPersonalizedAds();
                        break;
                    case NON_PERSONALIZED:
                        // User prefers to see non-personalized ads.
                        showNonPersonalizedAds();
                        break;
                    case UNKNOWN:
                        final boolean inEea = ConsentInformation
                                .getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown();
                        if(inEea){
                            // User is in EEA, asking for consent.
                            requestConsent();
                        }else{
                            // User is not in EEA, advertising is personalized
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
     * Builds the consent form with personalized, non-personalized and ad-free options and loads
     * it; showing the form waits for the load callback.
     */
    private void requestConsent() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://privacy.example/policy");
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
                        // Choosing ad-free loads no ad at all, and an unknown status after closing
                        // falls back to non-personalized ads.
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
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build();
        // load() only fetches the form; onConsentFormLoaded then displays it through showForm.
        form.load();
    }
    private void showPersonalizedAds(){
        mAdView = (AdView) findViewById(R.id.adView);
        // A plain request with no extras, which leaves personalization at the SDK default.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }
    private void showNonPersonalizedAds() {
        Bundle extras = new Bundle();
        // The "npa" extra set to "1" and passed for AdMobAdapter asks for non-personalized ads.
        extras.putString("npa", "1");
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        mAdView.loadAd(adRequest);
    }
    private void showForm() {
        // form stays null until requestConsent builds it, so this guard stops a call made before
        // then from failing.
        if(form != null) {
            // Show the consent form.
            form.show();
        }
    }
}
