/*
 * Plannings screen: Aff_All_plan reads every planning and the current planning id from
 * DBConnection and builds a new adapter. The adapter shows a mark on the current row and a "make
 * current" button on the others. Adding, renaming, switching and deleting each write through
 * DBConnection and then call Aff_All_plan. Switching, and deleting the current planning, also go
 * through Alarm_rev_time so that reminders follow the current planning. Back starts Mes_etude.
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

import java.util.ArrayList;

/**
 * The plannings: list (the current one marked), add, rename, make current and delete. A tap on a
 * planning opens add_planning for it.
 */
public class my_all_planning extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_all_planning);
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
        }

        ImageButton prec = (ImageButton) findViewById(R.id.plan_back);
        ImageButton add = (ImageButton) findViewById(R.id.plan_add);

        prec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // null puts Edit_plan in add mode.
                Edit_plan(null);
            }
        });

        Aff_All_plan();
    }

    public void Aff_All_plan() {
        ListView lv = (ListView) findViewById(R.id.list_plan);
        DBConnection bd = new DBConnection(this);
        ArrayList<cls_plan> li = bd.get_all_planning();
        // The current id is read on every refresh, so after set_current the mark moves to the new
        // planning.
        listresource_plan ad = new listresource_plan(this, li, bd.get_id_planning_courant());
        lv.setAdapter(ad);
    }

    /**
     * One name dialog for both cases: obj null adds a planning, otherwise renames obj. A new
     * planning takes its id from the shared counter, as add_book does.
     */
    public void Edit_plan(final cls_plan obj) {
        View alertDialogView = LayoutInflater.from(this).inflate(R.layout.alert_plan, null);
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setView(alertDialogView);
        final EditText edit_nm = (EditText) alertDialogView.findViewById(R.id.plan_nm);
        if (obj == null) {
            adb.setTitle(getString(R.string.plan_add));
            adb.setIcon(R.drawable.ic_p10);
        } else {
            adb.setTitle(getString(R.string.plan_rename));
            adb.setIcon(R.drawable.ic_c16);
            edit_nm.setText(obj.name);
        }

        // The button label follows the mode: add for a new planning, update for a rename.
        adb.setPositiveButton(getString(obj == null ? R.string.add : R.string.update), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String nm = edit_nm.getText().toString().trim();
                DBConnection bd = new DBConnection(my_all_planning.this);
                if (obj == null) {
                    // The counter is read, increased by one, used as the new id, then written
                    // back. For example, a counter of 41 gives planning 42 and the counter becomes
                    // 42, so the next add starts from 43.
                    int id_add = bd.get_next_id("revision");
                    id_add++;
                    bd.add_planning(new cls_plan(id_add, nm));
                    bd.update_next_id(id_add);
                } else {
                    // A rename changes only the name; the id and the revision slots stay as they
                    // are.
                    bd.update_planning(obj.id, nm);
                }
                Aff_All_plan();
            }
        });
        adb.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        final AlertDialog dialog = adb.create();
        dialog.show();
        // Add starts disabled because the field is empty; rename starts enabled because the field
        // holds the old name.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(obj != null);

        edit_nm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher runs after the first edit and then controls the button in both
                // modes; a blank or space-only name disables it.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(!TextUtils.isEmpty(s.toString().trim()));
            }
        });
    }

    /**
     * The old current planning's reminders are cancelled, the new one is stored, then its
     * reminders are armed.
     */
    public void set_current(int idp) {
        DBConnection bd = new DBConnection(this);
        Alarm_rev_time alarm = new Alarm_rev_time();
        alarm.delete_all_alarm(this);
        bd.set_planning(idp);
        alarm.start_all_alarm(this);
        // The list is rebuilt so the current mark and the "make current" buttons move to the new
        // planning.
        Aff_All_plan();
    }

    /**
     * Removes a planning and every revision slot in it. Its reminders are cancelled only when it
     * is the current planning, because only then are they armed. The slots go first, then the
     * planning row, then the list is reloaded.
     */
    public void delete_plan(int idp) {
        DBConnection bd = new DBConnection(this);
        if (idp == bd.get_id_planning_courant()) new Alarm_rev_time().delete_all_alarm(this);
        bd.delete_all_rev(idp);
        bd.delete_planning(idp);
        Aff_All_plan();
    }

    @Override
    public void onBackPressed() {
        // Starts Mes_etude rather than finishing this screen.
        Intent intent = new Intent(my_all_planning.this, Mes_etude.class);
        startActivity(intent);
    }

    /**
     * Adapter over the list and the current id given by Aff_All_plan. The item id is the position,
     * and each row is inflated new.
     */
    class listresource_plan extends BaseAdapter {
        Context contx;
        ArrayList<cls_plan> lstp;
        /**
         * The id of the current planning when the list was last built, compared with each row's
         * id.
         */
        int courant;

        public listresource_plan(Context cntx, ArrayList<cls_plan> ex, int c) {
            contx = cntx;
            lstp = ex;
            courant = c;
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
            View rowView = getLayoutInflater().inflate(R.layout.item_plan, parent, false);
            LinearLayout open = (LinearLayout) rowView.findViewById(R.id.plan_open);
            TextView nm = (TextView) rowView.findViewById(R.id.plan_name);
            TextView state = (TextView) rowView.findViewById(R.id.plan_state);
            LinearLayout use_box = (LinearLayout) rowView.findViewById(R.id.plan_use_box);
            ImageButton edit = (ImageButton) rowView.findViewById(R.id.plan_edit);
            ImageButton use = (ImageButton) rowView.findViewById(R.id.plan_use);
            ImageButton sup = (ImageButton) rowView.findViewById(R.id.plan_delete);
            final cls_plan temp = lstp.get(position);

            nm.setText(temp.name);
            // The current planning shows its mark and has no "make current" button.
            if (temp.id == courant) {
                state.setVisibility(View.VISIBLE);
                use_box.setVisibility(View.GONE);
            } else {
                state.setVisibility(View.GONE);
                use_box.setVisibility(View.VISIBLE);
            }

            open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(my_all_planning.this, add_planning.class);
                    // add_planning receives the planning id under the key "id".
                    intent.putExtra("id", temp.id);
                    startActivity(intent);
                }
            });

            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Edit_plan(temp);
                }
            });

            use.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No confirmation is asked: one tap cancels and re-arms reminders at once.
                    set_current(temp.id);
                }
            });

            sup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(my_all_planning.this);
                    adb.setMessage(getString(R.string.plan_delete_msg));
                    adb.setTitle(getString(R.string.plan_delete));
                    adb.setIcon(R.drawable.ic_c15);
                    adb.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // delete_plan runs only after OK; No only closes the dialog.
                            delete_plan(temp.id);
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
