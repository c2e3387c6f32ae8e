/*
 * Home screen: it hides the action bar, copies the bundled database into the app's database folder
 * when no copy exists yet, and wires its three buttons to the studies, tasks and books screens.
 * The copy runs in onCreate before any button can be pressed, so the screens opened from here find
 * the database file in place. A failed copy only shows a toast with the exception message, and the
 * buttons are still set up.
 */
package com.welmelin.educationapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class MainActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        try {
            // getSupportActionBar returns null when the theme has no action bar; the empty catch
            // lets the screen open either way.
            getSupportActionBar().hide();
        }catch (Exception e){}

        // DBConnection never creates a table: the database ships in the assets and is copied
        // to its place on the first start.
        try {
            install_database();
        }catch (Exception e){
            Toast.makeText(MainActivity.this, " Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        Button etude=(Button)findViewById(R.id.btn_etude);
        Button tasks=(Button)findViewById(R.id.btn_tasks);
        Button books=(Button)findViewById(R.id.btn_books);

        etude.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, Mes_etude.class);
                startActivity(intent);
            }
        });

        tasks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, mes_tasks.class);
                startActivity(intent);
            }
        });

        books.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, mes_books.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Returns at once when the database file already exists, so the stored data is not overwritten
     * on later starts. Otherwise it copies the asset with the same name, 4096 bytes at a time. An
     * I/O failure is thrown to onCreate, which shows it in a toast.
     */
    public void install_database() throws Exception {
        File db = getDatabasePath(DBConnection.BDname);
        if(db.exists())
            return;
        // FileOutputStream cannot create the file if the databases folder does not exist yet, as
        // on a fresh install.
        db.getParentFile().mkdirs();
        InputStream in = getAssets().open(DBConnection.BDname);
        OutputStream out = new FileOutputStream(db);
        byte[] buffer = new byte[4096];
        int n;
        // read returns -1 at the end of the asset, which ends the loop, and each pass writes only
        // the n bytes that were actually read.
        while((n = in.read(buffer)) > 0)
            out.write(buffer, 0, n);
        out.close();
        in.close();
    }

}
