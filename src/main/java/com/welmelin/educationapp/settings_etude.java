/*
 * Settings screen for study data: it opens the absence, notes, syllabus and module screens, and
 * lists semesters with add, rename and delete. Each semester change opens its own DBConnection,
 * writes, closes it and then calls Aff_all_sem, which reads every semester again and rebuilds the
 * list. Edit_sem serves both adding and renaming, and the row adapter calls it and Aff_all_sem
 * from the outer activity. Both the back image button and the system back key start Mes_etude
 * instead of closing this screen.
 */
package com.welmelin.educationapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class settings_etude extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_etude);
        // getSupportActionBar() returns null when the theme has no action bar, so hide() would
        // throw; the exception is swallowed so the screen still opens.
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
        }

        ImageButton prec = (ImageButton) findViewById(R.id.imageButton_sett_back);
        Button abs = (Button) findViewById(R.id.btn_absence);
        Button nts = (Button) findViewById(R.id.btn_notes);
        Button syl = (Button) findViewById(R.id.btn_syllabus);
        Button mod = (Button) findViewById(R.id.btn_module);
        Button add = (Button) findViewById(R.id.btn_add_sem);

        // Routing through onBackPressed makes this button behave like the system back key, which
        // the override below turns into starting Mes_etude.
        prec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        abs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(settings_etude.this, absence.class);
                startActivity(intent);
            }
        });

        nts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(settings_etude.this, notes.class);
                startActivity(intent);
            }
        });

        // "from" = "sett" makes syllabus and module come back here.
        syl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(settings_etude.this, syllabus.class);
                intent.putExtra("from", "sett");
                startActivity(intent);
            }
        });

        mod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(settings_etude.this, module.class);
                intent.putExtra("from", "sett");
                startActivity(intent);
            }
        });

        // Passing null puts Edit_sem in add mode: an empty field, the add title and icon, and a
        // disabled positive button.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Edit_sem(null);
            }
        });

        // The list is filled once here; afterwards only the dialogs' positive and yes handlers
        // refresh it.
        Aff_all_sem();
    }

    /**
     * Redraws the semester list from the database; with no semesters the empty text replaces it.
     */
    public void Aff_all_sem() {
        ListView lv = (ListView) findViewById(R.id.listView_sem);
        TextView t = (TextView) findViewById(R.id.textView_no_sem);
        // A connection is opened for each redraw and closed at the end, so the view never keeps a
        // database handle between calls.
        DBConnection bd = new DBConnection(settings_etude.this);
        ArrayList<cls_sem> li = bd.get_all_sem();
        // An empty result hides the list and shows the empty text; otherwise the visibilities are
        // swapped back, so a list that empties and then refills shows correctly.
        if (li.size() == 0) {
            lv.setVisibility(View.GONE);
            t.setVisibility(View.VISIBLE);
        } else {
            t.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);
            // A new adapter over a fresh query replaces the old one rather than updating it, so
            // row count and the single-row rule in getView always match the database.
            listresource_sem ad = new listresource_sem(settings_etude.this, li);
            lv.setAdapter(ad);
        }
        bd.close();
    }

    /**
     * Add dialog when obj is null, rename dialog otherwise. The positive button stays disabled
     * while the name is empty.
     */
    public void Edit_sem(final cls_sem obj) {
        View alertDialogView = LayoutInflater.from(this).inflate(R.layout.alert_sem, null);
        AlertDialog.Builder adb = new AlertDialog.Builder(settings_etude.this);
        adb.setView(alertDialogView);
        final EditText edit_nm = (EditText) alertDialogView.findViewById(R.id.editText_sem);
        // Rename mode fills the field with the current name, which is why its positive button
        // starts enabled below.
        if (obj == null) {
            adb.setTitle(getString(R.string.add_sem));
            adb.setIcon(R.drawable.ic_p10);
        } else {
            adb.setTitle(getString(R.string.update_sem));
            adb.setIcon(R.drawable.ic_c16);
            edit_nm.setText(obj.getNom());
        }

        adb.setPositiveButton(getString(obj == null ? R.string.add : R.string.update), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The name is trimmed before storing, so " Sem 1 " is saved as "Sem 1".
                String nm = edit_nm.getText().toString().trim();
                DBConnection bd = new DBConnection(settings_etude.this);
                if (obj == null) {
                    bd.add_sem(new cls_sem(0, nm));
                } else {
                    bd.update_sem(obj.getId(), nm);
                }
                bd.close();
                // Aff_all_sem runs after close, so it reads through its own connection and sees
                // the row just written.
                Aff_all_sem();
            }
        });
        adb.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // getButton only returns the button once the dialog is shown.
        final AlertDialog dialog = adb.create();
        dialog.show();
        // For add, the field is empty and saving starts disabled; for rename, the field already
        // holds the old name and saving starts enabled.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(obj != null);

        // The watcher is attached after the field was prefilled, so it only reacts to the user's
        // edits.
        edit_nm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty: "  " trims to "" and disables saving,
                // matching the trim applied when saving.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(!TextUtils.isEmpty(s.toString().trim()));
            }
        });
    }

    /**
     * Row adapter for the semester list; it inflates through the outer activity's
     * getLayoutInflater and calls that activity's Edit_sem and Aff_all_sem, so contx is not used
     * for either.
     */
    class listresource_sem extends BaseAdapter {
        Context contx;
        ArrayList<cls_sem> lstp;

        public listresource_sem(Context cntx, ArrayList<cls_sem> ex) {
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
            // The position doubles as the item id; database ids are read from the cls_sem object
            // instead.
            return h;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so each row gets
            // fresh listeners bound to its own semester.
            View rowView = getLayoutInflater().inflate(R.layout.item_sem, parent, false);
            TextView nm = (TextView) rowView.findViewById(R.id.sem_nm);
            ImageButton img_edit = (ImageButton) rowView.findViewById(R.id.edit_sem);
            ImageButton img_sup = (ImageButton) rowView.findViewById(R.id.sup_sem);
            // Final so the edit and delete listeners below capture this row's semester.
            final cls_sem temp = lstp.get(position);
            nm.setText(temp.getNom());
            // notes and mat_profile need a semester: the last one has no delete.
            if (lstp.size() == 1) rowView.findViewById(R.id.sup_sem_box).setVisibility(View.GONE);

            img_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Edit_sem(temp);
                }
            });

            img_sup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(settings_etude.this);
                    adb.setMessage(getString(R.string.delete_sem_msg));
                    adb.setTitle(getString(R.string.delete_sem));
                    adb.setIcon(R.drawable.ic_remove);
                    adb.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // delete_sem leaves the semester's goals and notes; remove them too.
                            DBConnection bd = new DBConnection(settings_etude.this);
                            bd.delete_sem(temp.getId());
                            bd.delete_goal_by_idsem(temp.getId());
                            bd.delete_note_idsem(temp.getId());
                            bd.close();
                            // After a delete that leaves one semester, the redraw hides that last
                            // row's delete box.
                            Aff_all_sem();
                        }
                    });
                    adb.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    adb.show();
                }
            });
            return rowView;
        }
    }

    /**
     * super is not called, so back does not finish this activity; it starts Mes_etude as a new
     * activity instead.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(settings_etude.this, Mes_etude.class);
        startActivity(intent);
    }
}
