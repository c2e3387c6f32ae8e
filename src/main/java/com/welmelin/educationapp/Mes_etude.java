/*
 * Studies menu: each of its six buttons starts another screen with startActivity. Only module
 * receives an extra, "from" set to "etude", which module uses to choose its back target. The
 * top-left arrow and the system back both go through onBackPressed, which starts MainActivity
 * instead of finishing this screen.
 */
package com.welmelin.educationapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

public class Mes_etude extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mes_etude);
        try {
            // Same guard as on the home screen: a missing action bar only skips the hide.
            getSupportActionBar().hide();
        } catch (Exception e) {
        }

        ImageButton prec = (ImageButton) findViewById(R.id.imageButton_etude_back);
        Button day = (Button) findViewById(R.id.btn_day);
        Button planning = (Button) findViewById(R.id.btn_planning);
        Button syl = (Button) findViewById(R.id.btn_syllabus);
        Button progress = (Button) findViewById(R.id.btn_progress);
        Button mod = (Button) findViewById(R.id.btn_module);
        Button sett = (Button) findViewById(R.id.btn_sett_etude);

        // Routing the arrow through onBackPressed makes both back paths do the same thing.
        prec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Day_etude receives no extras.
                Intent intent = new Intent(Mes_etude.this, Day_etude.class);
                startActivity(intent);
            }
        });

        planning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The plannings list; its own back button returns to this screen.
                Intent intent = new Intent(Mes_etude.this, my_all_planning.class);
                startActivity(intent);
            }
        });

        // No extras: syllabus then comes back here.
        syl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Mes_etude.this, syllabus.class);
                startActivity(intent);
            }
        });

        progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // progress_etude receives no extras.
                Intent intent = new Intent(Mes_etude.this, progress_etude.class);
                startActivity(intent);
            }
        });

        // Any "from" other than "sett" makes module come back here.
        mod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Mes_etude.this, module.class);
                intent.putExtra("from", "etude");
                startActivity(intent);
            }
        });

        sett.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // settings_etude receives no extras.
                Intent intent = new Intent(Mes_etude.this, settings_etude.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Replaces the default finish: a new MainActivity is started and this screen is not finished,
     * so the home screen is opened again rather than resumed.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Mes_etude.this, MainActivity.class);
        startActivity(intent);
    }
}
