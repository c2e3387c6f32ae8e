package com.welmelin.educationapp;

import android.os.Bundle;
import android.widget.Spinner;

import java.util.Calendar;

/**
 * Edits one stored absence, found by the "id" extra. It is the add_abs screen, filled from the
 * stored row, and saving rewrites that row instead of adding one.
 */
public class update_abs extends add_abs {
    int id_abs = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The add_abs form is built first, so its views and fields exist before ini_data
        // overwrites them.
        super.onCreate(savedInstanceState);

        Bundle b = getIntent().getExtras();
        if(b != null)
        {
            // If the extra is missing, getInt gives 0, and id_abs also stays 0 when there are no
            // extras at all.
            id_abs = b.getInt("id");
        }
        ini_data();
    }


    /**
     * Fills the form from the stored absence. Its date and time count as chosen, so the pickers
     * open on them and saving without touching them keeps them.
     */
    public void ini_data(){
        DBConnection bdd = new DBConnection(update_abs.this);
        abs a = bdd.get_abs(id_abs);
        // If no absence has this id, the form stays as add_abs set it up.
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
        // Stored months are 1-based and Calendar months are 0-based, so mo 3 (March) becomes MONTH
        // 2.
        myCalendar.set(Calendar.MONTH, mo - 1);
        myCalendar.set(Calendar.DAY_OF_MONTH, day);
        update_date_text();
        update_time_text();
    }


    @Override
    void save_abs(DBConnection bdd, abs a){
        // The stored id is put on the absence, so update_abs rewrites that row instead of adding
        // one.
        a.id = id_abs;
        bdd.update_abs(a);
    }
}
