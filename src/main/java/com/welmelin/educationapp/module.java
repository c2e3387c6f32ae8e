/*
 * Subjects screen backed by DBConnection. Aff_All_mat reads every subject and sets a fresh
 * adapter, and add, rename and delete each call it again so the list matches the stored rows. Each
 * row's buttons open mat_profile with the subject id, open the rename dialog, confirm and call
 * ini_m, or confirm and run delete_mat. The flags nameFilled and cofFilled are used only by the
 * add dialog and are reset each time it opens. The "from" extra, read once in onCreate, picks the
 * back target.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * The subjects: list, add, rename, reset the syllabus and delete. A tap on a subject opens its
 * profile.
 */
public class module extends AppCompatActivity {
    /**
     * The add dialog's text watchers set these, and its add button is enabled only while both are
     * true.
     */
    boolean nameFilled = false;
    boolean cofFilled = false;
    /**
     * Stays "" when the intent has no extras, which sends back to Mes_etude.
     */
    String from = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module);
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
        }

        // "from" decides where back goes, as in syllabus: "sett" is settings_etude, anything else
        // Mes_etude.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            from = b.getString("from");
            // getString returns null when the bundle has no "from" key; the empty string keeps
            // from.equals in onBackPressed from throwing.
            if (from == null) from = "";
        }

        ImageButton prec = (ImageButton) findViewById(R.id.mat_back);
        ImageButton add = (ImageButton) findViewById(R.id.mat_add);

        prec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Add_mat();
            }
        });

        Aff_All_mat();
    }

    /**
     * Each call opens a new DBConnection and builds a new adapter over the full list, instead of
     * changing the old adapter.
     */
    public void Aff_All_mat() {
        ListView lv = (ListView) findViewById(R.id.list_mat);
        DBConnection bd = new DBConnection(this);
        ArrayList<mada> li = bd.get_all_mat();
        listresource_mat ad = new listresource_mat(this, li);
        lv.setAdapter(ad);
    }

    /**
     * Add dialog: the button stays disabled until both fields are filled. The coefficient checks
     * and messages are mat_profile's: cof_err when it is not a whole number, cof_err2 when it is
     * not above 0.
     */
    public void Add_mat() {
        View alertDialogView = LayoutInflater.from(this).inflate(R.layout.alert_mat, null);
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setView(alertDialogView);
        adb.setTitle(getString(R.string.subj_add));
        adb.setIcon(R.drawable.ic_p10);
        final EditText edit_nm = (EditText) alertDialogView.findViewById(R.id.mat_nm);
        final EditText edit_cf = (EditText) alertDialogView.findViewById(R.id.mat_cf);
        // The flags are fields that outlive an earlier dialog. Without this reset, a coefficient
        // typed last time would leave cofFilled true, and typing only a name would enable the
        // button.
        nameFilled = false;
        cofFilled = false;

        adb.setPositiveButton(getString(R.string.add), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String nm = edit_nm.getText().toString().trim();
                try {
                    // For example, "12" is stored as 12, "abc" or "1.5" throws and shows cof_err,
                    // and "0" or "-3" parse but show cof_err2.
                    int cf = Integer.parseInt(edit_cf.getText().toString().trim());
                    if (cf > 0) {
                        DBConnection bd = new DBConnection(module.this);
                        bd.add_mat(new mada(1, nm, cf));
                        // The list is reloaded only after a successful insert.
                        Aff_All_mat();
                    } else {
                        Toast.makeText(module.this, "" + getString(R.string.cof_err2), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(module.this, "" + getString(R.string.cof_err), Toast.LENGTH_SHORT).show();
                }
            }
        });
        adb.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        final AlertDialog dialog = adb.create();
        dialog.show();
        // The dialog's button exists only after show(), so it is disabled here; the dialog cannot
        // be sent until both watchers have seen text.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

        edit_nm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A name made only of spaces counts as empty because of trim.
                nameFilled = !TextUtils.isEmpty(s.toString().trim());
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(nameFilled && cofFilled);
            }
        });
        edit_cf.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                cofFilled = !TextUtils.isEmpty(s.toString().trim());
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(nameFilled && cofFilled);
            }
        });
    }

    /**
     * Rename dialog: the same layout with the coefficient field hidden (mat_profile changes the
     * coefficient).
     */
    public void Update_mat(final mada obj) {
        View alertDialogView = LayoutInflater.from(this).inflate(R.layout.alert_mat, null);
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setView(alertDialogView);
        adb.setTitle(getString(R.string.subj_rename));
        adb.setIcon(R.drawable.ic_c16);
        final EditText edit_nm = (EditText) alertDialogView.findViewById(R.id.mat_nm);
        alertDialogView.findViewById(R.id.mat_cf).setVisibility(View.GONE);
        // The field starts with the current name and the button starts enabled, so confirming
        // without an edit stores the same name again.
        edit_nm.setText(obj.getNom());

        adb.setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DBConnection bd = new DBConnection(module.this);
                // The name is trimmed before it is stored, as in the add dialog.
                bd.update_mat(obj.getId(), edit_nm.getText().toString().trim());
                Aff_All_mat();
            }
        });
        adb.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        final AlertDialog dialog = adb.create();
        dialog.show();

        edit_nm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the name disables the update; any text that is not blank enables it
                // again.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(!TextUtils.isEmpty(s.toString().trim()));
            }
        });
    }

    /**
     * Removes the subject's revision slots in every planning, cancelling the reminders of those in
     * the current planning (request code = slot id), its marks and goals in every semester, then
     * the subject itself.
     */
    public void delete_mat(int idm) {
        DBConnection bd = new DBConnection(this);
        Alarm_rev_time alarm = new Alarm_rev_time();
        // The current planning id is read once, before the loops, and compared with each
        // planning's id.
        int pl_cr = bd.get_id_planning_courant();
        ArrayList<cls_plan> all_pl = bd.get_all_planning();
        // For example, with plannings 1, 2 and 3 where 2 is current, the subject's slots in 1 and
        // 3 are only deleted from the database, while those in 2 also have their alarm cancelled
        // first.
        for (int i = 0; i < all_pl.size(); i++) {
            ArrayList<cls_rev> all_rev = bd.get_all_rev_by_mt(idm, all_pl.get(i).id);
            for (int k = 0; k < all_rev.size(); k++) {
                if (all_pl.get(i).id == pl_cr) alarm.delete_alarm(all_rev.get(k).id, this);
                bd.delete_rev(all_rev.get(k).id);
            }
        }
        ArrayList<cls_sem> all_sem = bd.get_all_sem();
        for (int i = 0; i < all_sem.size(); i++) {
            ArrayList<note> all_note = bd.get_all_note_by_sem(idm, all_sem.get(i).getId());
            // A semester with no notes for this subject gives an empty list, and nothing is
            // deleted.
            for (int k = 0; k < all_note.size(); k++) bd.delete_note(all_note.get(k).getId());
            cls_goal goal = bd.get_goal(idm, all_sem.get(i).getId());
            // get_goal may give null when the subject has no goal in that semester, so the check
            // avoids a NullPointerException.
            if (goal != null) bd.delete_goal(goal.getId());
        }
        // The subject row goes last, after the rows that carry its id.
        bd.delete_mat(idm);
    }

    @Override
    public void onBackPressed() {
        // The match is exact: only the string "sett" leads to settings_etude.
        if (from.equals("sett")) {
            // Starts the target screen rather than finishing this one.
            Intent intent = new Intent(module.this, settings_etude.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(module.this, Mes_etude.class);
            startActivity(intent);
        }
    }

    /**
     * Adapter over the list built in Aff_All_mat. The item id is just the position. A new row is
     * inflated on every call and convertView is ignored, so each row's listeners capture that
     * row's own subject.
     */
    class listresource_mat extends BaseAdapter {
        Context contx;
        ArrayList<mada> lstp;

        public listresource_mat(Context cntx, ArrayList<mada> ex) {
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
            View rowView = getLayoutInflater().inflate(R.layout.item_mat, parent, false);
            LinearLayout open = (LinearLayout) rowView.findViewById(R.id.mat_open);
            TextView nm = (TextView) rowView.findViewById(R.id.mat_name);
            TextView cf = (TextView) rowView.findViewById(R.id.mat_cof);
            ImageButton edit = (ImageButton) rowView.findViewById(R.id.mat_edit);
            ImageButton reset = (ImageButton) rowView.findViewById(R.id.mat_reset);
            ImageButton sup = (ImageButton) rowView.findViewById(R.id.mat_delete);
            final mada temp = lstp.get(position);

            nm.setText(temp.getNom());
            // subj_cof_line is a format string that receives the coefficient as its one argument.
            cf.setText(getString(R.string.subj_cof_line, temp.getCof()));

            open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(module.this, mat_profile.class);
                    // mat_profile receives the subject id under the key "id".
                    intent.putExtra("id", temp.getId());
                    startActivity(intent);
                }
            });

            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Update_mat(temp);
                }
            });

            reset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(module.this);
                    adb.setMessage(getString(R.string.subj_reset_msg));
                    adb.setTitle(getString(R.string.subj_reset_title));
                    adb.setIcon(R.drawable.ic_p2);
                    adb.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            DBConnection bd = new DBConnection(module.this);
                            // OK passes the subject id to ini_m; No only closes the dialog.
                            bd.ini_m(temp.getId());
                        }
                    });
                    adb.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    adb.show();
                }
            });

            sup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(module.this);
                    adb.setMessage(getString(R.string.subj_delete_msg));
                    adb.setTitle(getString(R.string.subj_delete));
                    adb.setIcon(R.drawable.ic_c15);
                    adb.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The deletion runs before the reload so that the removed subject no
                            // longer appears.
                            delete_mat(temp.getId());
                            Aff_All_mat();
                        }
                    });
                    adb.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    adb.show();
                }
            });

            return rowView;
        }
    }
}
