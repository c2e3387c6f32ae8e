package com.welmelin.educationapp;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Edits one stored absence, found by the "id" extra. It uses the add_abs form and keeps the
 * same fields: type, date and time.
 */
public class update_abs extends AppCompatActivity {
    int id_abs = 0;
    int day = 0;
    int mo = 0;
    int yea = 0;
    int h;
    int m;
    Calendar myCalendar;
    boolean date_chooser = false;
    boolean time_chooser = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_abs);
        try {
            getSupportActionBar().hide();
        }catch(Exception e ){}

        Bundle b = getIntent().getExtras();
        if(b != null)
        {
            id_abs = b.getInt("id");
        }

        ImageButton prec = (ImageButton)findViewById(R.id.imageButton17);
        LinearLayout save = (LinearLayout) findViewById(R.id.add_abss);
        EditText edit_date = (EditText) findViewById(R.id.editText8);
        EditText edit_time = (EditText) findViewById(R.id.editText12);

        ini_sp_type();
        ini_data();

        edit_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_datepicker();
            }
        });

        edit_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_timepicker();
            }
        });

        prec.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Update_this_abs();
            }
        });
    }


    /**
     * Fills the form from the stored absence. Its date and time count as chosen, so the pickers
     * open on them and saving without touching them keeps them.
     */
    public void ini_data(){
        DBConnection bdd = new DBConnection(update_abs.this);
        abs a = bdd.get_abs(id_abs);
        if(a == null){
            return;
        }
        Spinner sp1 = (Spinner)findViewById(R.id.spinner8);
        // Types 1 to 3 are spinner positions 0 to 2, as in add_abs.
        if(a.getType() >= 1 && a.getType() <= 3){
            sp1.setSelection(a.getType() - 1);
        }
        yea = a.getYear();
        mo = a.getMo();
        day = a.getDay();
        h = a.getH();
        m = a.getM();
        myCalendar = Calendar.getInstance();
        myCalendar.set(Calendar.YEAR, yea);
        myCalendar.set(Calendar.MONTH, mo - 1);
        myCalendar.set(Calendar.DAY_OF_MONTH, day);
        update_date_text();
        update_time_text();
    }


    public void Update_this_abs(){
        Spinner sp1 = (Spinner)findViewById(R.id.spinner8);
        int tp = sp1.getSelectedItemPosition() + 1;
        if(date_chooser){
            if(time_chooser){
                abs a = new abs(id_abs ,yea ,mo ,day ,tp ,h,m);
                DBConnection bdd = new DBConnection(update_abs.this);
                bdd.update_abs(a);

                Intent intent = new Intent(this , absence.class);
                startActivity(intent);
            }else{
                Toast.makeText(this , ""+getString(R.string.choos_time) , Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(this, "" + getString(R.string.choos_date), Toast.LENGTH_SHORT).show();
        }
    }


    public void ini_sp_type(){
        try {
            ArrayList<String> tp = new ArrayList<String>();
            Spinner sp1 = (Spinner) findViewById(R.id.spinner8);
            tp.add(getString(R.string.abs_tp1));
            tp.add(getString(R.string.abs_tp2));
            tp.add(getString(R.string.abs_tp3));
            listresource_sp ad = new listresource_sp(update_abs.this, tp);
            sp1.setAdapter(ad);
        }catch(Exception Ec){Toast.makeText(this , "Et : " + Ec.getMessage() , Toast.LENGTH_SHORT).show();}
    }


    public void show_datepicker(){
        myCalendar = Calendar.getInstance();
        if(date_chooser){
            // mo is kept 1-based, Calendar months are 0-based.
            int mmm = mo -1;
            myCalendar.set(Calendar.YEAR, yea);
            myCalendar.set(Calendar.MONTH,mmm );
            myCalendar.set(Calendar.DAY_OF_MONTH,day);
        }

        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                yea = year;
                mo = monthOfYear+1;
                day = dayOfMonth;
                update_date_text();
            }
        };
        new DatePickerDialog(update_abs.this, date, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }


    public void show_timepicker(){
        Calendar mcurrentTime = Calendar.getInstance();
        int hour,minute;
        if(time_chooser){
            hour = h;
            minute= m;
        }else{
            hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
            minute = mcurrentTime.get(Calendar.MINUTE);
        }
        TimePickerDialog timePickerDialog;
        timePickerDialog = new TimePickerDialog(update_abs.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minutes) {
                h = hourOfDay;
                m = minutes ;
                update_time_text();
            }
        }, hour, minute, true);//Yes 24 hour time
        timePickerDialog.show();
    }


    private void update_time_text() {
        EditText edit_tim = (EditText) findViewById(R.id.editText12);
        String hh;
        if (h < 10) {
            hh = "0" + h;
        } else {
            hh = "" + h;
        }
        String mm;
        if (m < 10) {
            mm = "0" + m;
        } else {
            mm = "" + m;
        }
        edit_tim.setText(hh + ":" + mm);
        time_chooser = true;
    }

    private void update_date_text() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        EditText edit_date = (EditText) findViewById(R.id.editText8);
        edit_date.setText(sdf.format(myCalendar.getTime()));
        date_chooser = true;
    }


    class listresource_sp extends BaseAdapter {
        ArrayList<String> lstp;
        Context contx;

        public listresource_sp(Context cntx, ArrayList<String> ex) {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View rowView = inflater.inflate(R.layout.row_sp2, parent, false);
            TextView T1 = (TextView) rowView.findViewById(R.id.cust_view);
            String temp = lstp.get(position);
            T1.setText(temp);
            return rowView;
        }
    }


    @Override
    public void onBackPressed() {
        Intent ittx = new Intent(update_abs.this, absence.class);
        startActivity(ittx);
    }
}
