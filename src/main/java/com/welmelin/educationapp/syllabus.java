/*
 * Shows the syllab records stored through DBConnection for one mada entry picked in a spinner, and
 * lets the user add, edit, delete, flip the st value of, and inspect each record through dialogs.
 * onCreate reads the intent extras, wires the buttons, fills All_mat and the spinner through
 * ini_sp, and then draws the list with Aff_All_Syl. Each database write later redraws the list by
 * calling one of the Aff_All_Syl overloads. All_mat is the shared state: spinner positions, both
 * on screen and inside the dialogs, are used as indexes into it to find the id sent to the
 * database. Ad visibility follows network connectivity each time the screen starts, restarts or
 * resumes. Ad loading waits until the consent SDK reports a status in checkForConsent.
 */
package com.welmelin.educationapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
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

/**
 * Activity holding the list screen plus its two adapters as inner classes, so the adapters can
 * call the activity's dialogs, views and redraw methods directly.
 */
public class syllabus extends AppCompatActivity {
    /**
     * Filled by ini_sp in the same order as the spinner's name list, so spinner position i always
     * refers to All_mat.get(i); every lookup by position depends on that match.
     */
    ArrayList<mada> All_mat = new ArrayList<mada>();
    /**
     * Completion flags shared by the add and edit dialogs; the text watchers enable the positive
     * button only while both are true, and each dialog sets them to its own starting values before
     * it opens.
     */
    boolean nameFilled = false;
    boolean coursFilled = false;
    /**
     * Id taken from the "id" extra; it stays 0 when there are no extras, and get_pos_select treats
     * any value of 0 or below as no preselection.
     */
    int idd;
    /**
     * Value of the "from" extra, which onBackPressed uses to choose the screen to return to;
     * without extras it stays "" and the default branch applies.
     */
    String from = "";

    private AdView mAdView;
    private static final String TAG = syllabus.class.getSimpleName();

    /**
     * Kept in a field because the form loads asynchronously and showForm displays it later, from
     * the form's own loaded callback.
     */
    private ConsentForm form;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_syllabus);
        // getSupportActionBar can return null when the theme has no action bar; the try block lets
        // the screen continue in that case.
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {

        }
        // The consent request is started before any view wiring; if it throws, the message is
        // shown as a toast and the rest of onCreate still runs.
        try {
            checkForConsent();
        }catch (Exception et){
            Toast.makeText(syllabus.this,""+et.getMessage(),Toast.LENGTH_SHORT).show();
        }

        ImageButton prec = (ImageButton) findViewById(R.id.imageButton4);
        final ImageButton add = (ImageButton) findViewById(R.id.imageButton3);
        ImageButton show = (ImageButton) findViewById(R.id.imageButton5);
        final Spinner sp = (Spinner) findViewById(R.id.spinner);

        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            from = b.getString("from");
            idd = b.getInt("id");
        }

        // The show button only opens the spinner's dropdown; the actual redraw happens in the
        // selection listener below.
        show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    sp.performClick();
                } catch (Exception e) {
                }

            }
        });
        // Choosing another entry redraws the list from the database for the newly selected
        // position.
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Aff_All_Syl();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (All_mat.size() != 0) // there is at least one subject
                {
                    Spinner sp1 = (Spinner) findViewById(R.id.spinner);
                    // The current screen position is passed in so the dialog's own spinner starts
                    // on the same entry.
                    Add_Syl(sp1.getSelectedItemPosition());
                } else {
                    Toast.makeText(syllabus.this, "" + getString(R.string.slb), Toast.LENGTH_LONG).show();
                }

            }
        });

        prec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // ini_sp has to run before Aff_All_Syl, because Aff_All_Syl reads All_mat at the spinner's
        // selected position.
        ini_sp();
        Aff_All_Syl();

    }

    /**
     * Linear search that turns the idd extra into a spinner position. Example: All_mat ids [4, 7,
     * 9] with idd 7 gives 1, while idd 5 or idd 0 gives 0, so the first entry is used whenever the
     * id is missing or not found.
     */
    public int get_pos_select() {

        if (idd > 0) {
            for (int i = 0; i < All_mat.size(); i++) {
                if (All_mat.get(i).id == idd) return i;
            }
        }
        return 0;
    }

    /**
     * Draws one of three states. With no entries, the rr container, the list and the empty text t
     * are hidden and tv is shown. With entries but no records for the selected one, t is shown in
     * place of the list. Otherwise a new listresource_syl built from get_all_syllab fills the
     * list.
     */
    public void Aff_All_Syl() {
        LinearLayout rr = (LinearLayout) findViewById(R.id.rr);
        ListView lv = (ListView) findViewById(R.id.listView2);
        DBConnection bd = new DBConnection(syllabus.this);
        Spinner sp1 = (Spinner) findViewById(R.id.spinner);
        TextView t = (TextView) findViewById(R.id.textView19);
        TextView tv = (TextView) findViewById(R.id.textView45);

        int pos = sp1.getSelectedItemPosition();

        if (All_mat.size() != 0) {
            rr.setVisibility(View.VISIBLE);
            tv.setVisibility(View.GONE);
            // pos comes straight from the screen spinner, so this lookup relies on ini_sp having
            // built the spinner from this same All_mat.
            ArrayList<syllab> li = bd.get_all_syllab(All_mat.get(pos).id);

            if (li.size() == 0) // there is no syllabs
            {
                lv.setVisibility(View.GONE);
                t.setVisibility(View.VISIBLE);
            } else {
                t.setVisibility(View.GONE);
                lv.setVisibility(View.VISIBLE);

                // A new adapter is built on each redraw instead of updating the old one, which
                // also resets the list's scroll position.
                listresource_syl ad = new listresource_syl(syllabus.this, li);
                lv.setAdapter(ad);
            }
            bd.close();

        } else {

            rr.setVisibility(View.GONE);
            lv.setVisibility(View.GONE);
            t.setVisibility(View.GONE);
            tv.setVisibility(View.VISIBLE);
        }


    }


    /**
     * Variant used after flipping a record's st value: it redraws the same way and then scrolls to
     * row p, so the row that was just tapped stays in view. Instead of checking All_mat's size, it
     * tests for a spinner position of -1 (no selection) and then hides the spinner and the list
     * and shows t.
     */
    public void Aff_All_Syl(int p) {
        ListView lv = (ListView) findViewById(R.id.listView2);
        DBConnection bd = new DBConnection(syllabus.this);
        Spinner sp1 = (Spinner) findViewById(R.id.spinner);
        TextView t = (TextView) findViewById(R.id.textView19);


        int pos = sp1.getSelectedItemPosition();
        if (pos != -1) {

            sp1.setVisibility(View.VISIBLE);
            lv.setVisibility(View.VISIBLE);
            t.setVisibility(View.GONE);
            ArrayList<syllab> li = bd.get_all_syllab(All_mat.get(pos).id);

            if (li.size() == 0) // there is no syllabs
            {
                lv.setVisibility(View.GONE);
                t.setVisibility(View.VISIBLE);
            } else {
                t.setVisibility(View.GONE);
                lv.setVisibility(View.VISIBLE);
                listresource_syl ad = new listresource_syl(syllabus.this, li);
                lv.setAdapter(ad);
                // Needed because the new adapter set just above would otherwise leave the list
                // scrolled to the top.
                lv.setSelection(p);
            }
            bd.close();
        } else {
            sp1.setVisibility(View.GONE);
            lv.setVisibility(View.GONE);
            t.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Reloads All_mat from the database and builds the spinner from the entries' nom values in the
     * same order, then selects the position get_pos_select finds for idd. Any exception is shown
     * as a toast with the "Et : " prefix, and the spinner keeps whatever it had before.
     */
    public void ini_sp() {
        try {

            All_mat = new ArrayList<mada>();
            ArrayList<String> tp = new ArrayList<String>();
            Spinner sp1 = (Spinner) findViewById(R.id.spinner);

            DBConnection bd = new DBConnection(syllabus.this);
            All_mat = bd.get_all_mat();
            for (int i = 0; i < All_mat.size(); i++) {
                tp.add(All_mat.get(i).nom);
            }
            listresource_sp ad = new listresource_sp(syllabus.this, tp);
            sp1.setAdapter(ad);
            sp1.setSelection(get_pos_select());
            bd.close();

        } catch (Exception Ec) {
            Toast.makeText(syllabus.this, "Et : " + Ec.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the add dialog with its own spinner set to position y. On confirm it reads the trimmed
     * fields, looks up the id at the dialog spinner's position, stores a new record and redraws
     * the list.
     */
    public void Add_Syl(int y) {

        View alertDialogView = LayoutInflater.from(this).inflate(R.layout.alert_add_syl, null);
        AlertDialog.Builder adb = new AlertDialog.Builder(syllabus.this);
        adb.setView(alertDialogView);
        adb.setTitle(getString(R.string.add_syl));
        adb.setIcon(R.drawable.ic_p10);
        final EditText edit_nm = (EditText) alertDialogView.findViewById(R.id.editText9);
        final EditText edit_cr = (EditText) alertDialogView.findViewById(R.id.editText);
        final Spinner sp2 = alertDialogView.findViewById(R.id.spinner2);

        ArrayList<String> tp = new ArrayList<String>();
        for (int i = 0; i < All_mat.size(); i++) {
            tp.add(All_mat.get(i).nom);
        }
        listresource_sp ad = new listresource_sp(syllabus.this, tp);
        sp2.setAdapter(ad);
        sp2.setSelection(y);
        // Both fields start empty, so both flags start false to match.
        nameFilled = false;
        coursFilled = false;

        adb.setPositiveButton(getString(R.string.add), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String nm = edit_nm.getText().toString().trim();
                String cr = edit_cr.getText().toString().trim();
                Spinner sp = alertDialogView.findViewById(R.id.spinner2);
                // Uses the dialog's spinner, not the screen's, so the record can be filed under a
                // different entry than the one currently listed.
                int idm = All_mat.get(sp.getSelectedItemPosition()).id;
                // New records start with st 1, the value the row draws with ic_ok_b and the info
                // dialog reports as rev_no.
                syllab obj = new syllab(1, idm, nm, cr, 1);
                DBConnection bdd = new DBConnection(syllabus.this);
                bdd.add_syllab(obj);
                bdd.close();
                // Redraws the list for the screen spinner's entry; a record added under another
                // entry shows up only once that entry is selected.
                Aff_All_Syl();
                nameFilled = false;
                coursFilled = false;
            }
        });


        adb.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        final AlertDialog dialog = adb.create();
        // AlertDialog creates its buttons during show(), so getButton returns them only after this
        // call; that is why disabling the button comes after show.
        dialog.show();
        // the add button stays disabled until both fields are filled
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

        // Each watcher recomputes its own flag from its field and then sets the button from both
        // flags. Example: name "Ch1" with an empty course leaves the button disabled, typing a
        // course enables it, and clearing the name disables it again.
        edit_nm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) nameFilled = true;
                else nameFilled = false;
                if (nameFilled == true && coursFilled == true) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                } else {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                }
            }
        });


        // Mirror of the name watcher for the course field, using the same rule that both flags
        // must be true.
        edit_cr.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) coursFilled = true;
                else coursFilled = false;
                if (nameFilled == true && coursFilled == true) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                } else {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                }
            }
        });


    }

    /**
     * Opens the same layout as Add_Syl, filled from obj. It keeps obj's id and st, so only idm,
     * nom and cours can change. Because the fields start filled, both flags start true and the
     * positive button is left enabled.
     */
    public void Update_Syl(int y, syllab obj) {

        int id_curant = obj.getId();
        int sts = obj.getSt();

        View alertDialogView = LayoutInflater.from(this).inflate(R.layout.alert_add_syl, null);
        AlertDialog.Builder adb = new AlertDialog.Builder(syllabus.this);
        adb.setView(alertDialogView);
        adb.setTitle(getString(R.string.update_syl));
        adb.setIcon(R.drawable.ic_c16);
        final EditText edit_nm = (EditText) alertDialogView.findViewById(R.id.editText9);
        final EditText edit_cr = (EditText) alertDialogView.findViewById(R.id.editText);
        final Spinner sp2 = alertDialogView.findViewById(R.id.spinner2);

        ArrayList<String> tp = new ArrayList<String>();
        for (int i = 0; i < All_mat.size(); i++) {
            tp.add(All_mat.get(i).nom);
        }
        listresource_sp ad = new listresource_sp(syllabus.this, tp);
        sp2.setAdapter(ad);
        sp2.setSelection(y);
        nameFilled = true;
        coursFilled = true;

        // The prefill happens before the watchers are attached below, so it does not pass through
        // them; the flags set just above already match the filled fields.
        edit_nm.setText(obj.nom);
        edit_cr.setText(obj.cours);

        adb.setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String nm = edit_nm.getText().toString().trim();
                String cr = edit_cr.getText().toString().trim();
                Spinner sp = alertDialogView.findViewById(R.id.spinner2);
                int idm = All_mat.get(sp.getSelectedItemPosition()).id;
                // id_curant and sts were read from the original obj, so the update targets the
                // same record and keeps its st value.
                syllab obj = new syllab(id_curant, idm, nm, cr, sts);
                DBConnection bdd = new DBConnection(syllabus.this);
                bdd.update_syllab(obj);
                bdd.close();
                Aff_All_Syl();
                nameFilled = false;
                coursFilled = false;
            }
        });


        adb.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        final AlertDialog dialog = adb.create();
        dialog.show();

        // Same enabling rule as in Add_Syl: clearing either field disables the update button until
        // both are non-empty again.
        edit_nm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) nameFilled = true;
                else nameFilled = false;
                if (nameFilled == true && coursFilled == true) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                } else {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                }
            }
        });


        edit_cr.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) coursFilled = true;
                else coursFilled = false;
                if (nameFilled == true && coursFilled == true) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                } else {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                }
            }
        });


    }


    /**
     * Goes to the screen named by from: "sett" opens settings_etude, "day" opens Day_etude, and
     * anything else opens Mes_etude. super is not called, so back starts that activity without
     * finishing this one. The prec button reaches this same path.
     */
    @Override
    public void onBackPressed() {
        if (from.equals("sett")) {

            Intent intent = new Intent(syllabus.this, settings_etude.class);
            startActivity(intent);
        } else if (from.equals("day")) {

            Intent intent = new Intent(syllabus.this, Day_etude.class);
            startActivity(intent);
        } else {

            Intent intent = new Intent(syllabus.this, Mes_etude.class);
            startActivity(intent);
        }
    }

    /**
     * Counts the device as online only when the mobile or Wi-Fi network type reports CONNECTED;
     * other transports are not checked and count as offline.
     */
    public boolean iscon() {
        boolean B;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // a device without mobile data or Wi-Fi reports no info for that type
        if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) ||
                (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
            B = true;

        } else {
            B = false;
        }
        return B;

    }

    /**
     * Only toggles the AdView's visibility; loading an ad happens separately in the consent
     * callbacks.
     */
    public void ADS() {

        AdView m = (AdView) findViewById(R.id.adView);
        if (iscon() == true) {
            m.setVisibility(View.VISIBLE);
        } else {
            m.setVisibility(View.GONE);
        }

    }

    /**
     * onRestart, onStart and onResume each call ADS, so coming back to the screen runs it three
     * times in a row; each call simply re-reads connectivity.
     */
    @Override
    public void onRestart() {
        super.onRestart();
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
     * Adapter for the record list. getView inflates a new row every time without reusing
     * convertView, and binds that row's buttons to the record at its position.
     */
    class listresource_syl extends BaseAdapter {
        Context contx;
        ArrayList<syllab> lstp;

        public listresource_syl(Context cntx, ArrayList<syllab> ex) {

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
            // The item id is the position itself, not the record's database id.
            return h;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView = getLayoutInflater().inflate(R.layout.item_cours, parent, false);

            TextView wh = (TextView) rowView.findViewById(R.id.textView7);
            TextView cr = (TextView) rowView.findViewById(R.id.textView9);
            final ImageButton menu = (ImageButton) rowView.findViewById(R.id.imageButton6);
            ImageButton closd = (ImageButton) rowView.findViewById(R.id.imageButton8);
            ImageButton check = (ImageButton) rowView.findViewById(R.id.imageButton9);
            ImageButton info = (ImageButton) rowView.findViewById(R.id.imageButton10);
            // Captured as final so that each row's listeners act on that row's own record.
            final syllab temp = lstp.get(position);

            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(syllabus.this, menu);
                    popup.getMenuInflater().inflate(R.menu.poupup_menu, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Menu actions are chosen by each item's order value in poupup_menu:
                            // order 1 opens the edit dialog and order 2 asks for delete
                            // confirmation. Any other order does nothing, yet still returns true,
                            // so the click counts as handled.
                            int pos = item.getOrder();
                            if (pos == 1) {
                                Spinner sp1 = (Spinner) findViewById(R.id.spinner);
                                // Passes the screen spinner's position so the edit dialog's
                                // spinner starts on the entry being listed.
                                Update_Syl(sp1.getSelectedItemPosition(), temp);

                            } else if (pos == 2) {
                                AlertDialog.Builder adb = new AlertDialog.Builder(syllabus.this);
                                adb.setMessage(getString(R.string.delete_syl));
                                adb.setTitle(getString(R.string.delet_syl));
                                adb.setIcon(R.drawable.ic_c15);
                                adb.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        DBConnection bd = new DBConnection(syllabus.this);
                                        bd.delete_syllab(temp.id);
                                        bd.close();
                                        // After the delete, the full redraw rebuilds the adapter,
                                        // so the row disappears and the list returns to the top.
                                        Aff_All_Syl();
                                    }
                                });
                                adb.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                adb.show();
                            }
                            return true;
                        }
                    });

                    popup.show();

                }
            });

            // Flips st between 1 and 2 after a confirmation whose message depends on the current
            // value. Example: a record with st 1 shows oui_f, and confirming calls
            // set_cours_read(id, 2) and then Aff_All_Syl(position), which redraws the list and
            // scrolls back to this row.
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final DBConnection bd = new DBConnection(syllabus.this);
                    if (temp.getSt() == 1) {
                        AlertDialog.Builder adb = new AlertDialog.Builder(syllabus.this);
                        adb.setMessage(getString(R.string.oui_f));
                        adb.setTitle(getString(R.string.st_cours));
                        adb.setIcon(R.drawable.ic_p2);
                        adb.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                bd.set_cours_read(temp.getId(), 2);
                                bd.close();
                                Aff_All_Syl(position);
                            }
                        });
                        adb.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        adb.show();
                    } else {
                        AlertDialog.Builder adb = new AlertDialog.Builder(syllabus.this);
                        adb.setMessage(getString(R.string.no_f));
                        adb.setTitle(getString(R.string.st_cours));
                        adb.setIcon(R.drawable.ic_p2);
                        adb.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                bd.set_cours_read(temp.getId(), 1);
                                bd.close();
                                Aff_All_Syl(position);
                            }
                        });
                        adb.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        adb.show();
                    }
                }
            });

            // Shows a read-only dialog built from alert_cours. The first field is filled by a
            // database name lookup on temp.idm; the rest comes from the record itself.
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View alertDialogView = LayoutInflater.from(syllabus.this).inflate(R.layout.alert_cours, null);
                    AlertDialog.Builder adb = new AlertDialog.Builder(syllabus.this);
                    adb.setView(alertDialogView);
                    adb.setTitle(getString(R.string.st_cours));
                    adb.setIcon(R.drawable.ic_p2);
                    TextView t_mada = (TextView) alertDialogView.findViewById(R.id.textView15);
                    TextView t_wihda = (TextView) alertDialogView.findViewById(R.id.textView11);
                    TextView t_cour = (TextView) alertDialogView.findViewById(R.id.textView17);
                    TextView t_status = (TextView) alertDialogView.findViewById(R.id.textView13);

                    DBConnection bd = new DBConnection(syllabus.this);
                    String model_name = bd.get_m_name(temp.idm);
                    bd.close();
                    t_mada.setText("" + model_name);
                    t_wihda.setText("" + temp.nom);
                    t_cour.setText("" + temp.cours);
                    // Status text follows the same rule as the row icons: st 1 shows rev_no and
                    // any other value shows rev_ok.
                    if (temp.st == 1) {
                        t_status.setText(getString(R.string.rev_no));
                    } else {
                        t_status.setText(getString(R.string.rev_ok));
                    }
                    adb.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    adb.show();
                }
            });

            cr.setText(temp.cours);
            wh.setText(temp.nom);
            // Row icons show the st value: 1 draws ic_ok_b and ic_closed, and any other value
            // draws ic_delete and ic_lir.
            if (temp.st == 1) {
                check.setBackground(getResources().getDrawable(R.drawable.ic_ok_b));
                closd.setBackground(getResources().getDrawable(R.drawable.ic_closed));
            } else {
                check.setBackground(getResources().getDrawable(R.drawable.ic_delete));
                closd.setBackground(getResources().getDrawable(R.drawable.ic_lir));
            }
            return rowView;
        }
    }

    /**
     * Adapter over plain name strings, used by the screen spinner and by both dialog spinners.
     * BaseAdapter's getDropDownView falls back to getView, so the dropdown rows use row_sp as
     * well.
     */
    class listresource_sp extends BaseAdapter {
        Context contx;
        ArrayList<String> lstp;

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
            View rowView = getLayoutInflater().inflate(R.layout.row_sp, parent, false);

            TextView T1 = (TextView) rowView.findViewById(R.id.cust_view);
            String temp = lstp.get(position);
            T1.setText(temp);

            return rowView;
        }
    }


    /**
     * Asks the consent SDK for the current status asynchronously and picks the kind of ad request
     * from the result. UNKNOWN opens the consent form only when the request location is in the EEA
     * or unknown; outside it, personalized ads load. If the update fails, no ad is requested at
     * all.
     */
    private void checkForConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {"pub-0000000000000000"};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                switch (consentStatus) {
                    case PERSONALIZED:
                        showPersonalizedAds();
                        break;
                    case NON_PERSONALIZED:
                        showNonPersonalizedAds();
                        break;
                    case UNKNOWN:
                        if (ConsentInformation.getInstance(getBaseContext())
                                .isRequestLocationInEeaOrUnknown()) {
                            requestConsent();
                        } else {
                            showPersonalizedAds();
                        }
                        break;
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
            }
        });
    }

    /**
     * Builds a form offering personalized, non-personalized and ad-free choices. When the form
     * closes, an ad-free preference loads nothing, PERSONALIZED loads personalized ads, and
     * NON_PERSONALIZED or UNKNOWN load non-personalized ads.
     */
    private void requestConsent() {

        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://privacy.example/accueil");
        } catch (MalformedURLException e) {
        }
        form = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // The form can only be shown once it has loaded, so showing it is started
                        // from this callback rather than straight after load().
                        showForm();
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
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
                                    showNonPersonalizedAds();
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                    }
                }).withPersonalizedAdsOption().withNonPersonalizedAdsOption().withAdFreeOption().build();

        // load() returns at once; the listener above shows the form when loading finishes.
        form.load();
    }

    /**
     * Loads a default request into the AdView; whether the view is visible is still decided
     * separately by ADS.
     */
    private void showPersonalizedAds() {
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }

    private void showNonPersonalizedAds() {
        Bundle extras = new Bundle();
        // The "npa" extra set to "1" is the AdMob network flag that asks for non-personalized ads
        // for this request.
        extras.putString("npa", "1");
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        mAdView.loadAd(adRequest);
    }

    /**
     * form is assigned before load() is called, so by the time the loaded callback reaches this
     * method the field is already set.
     */
    private void showForm() {
        if (form != null) {
            form.show();
        }
    }

}
