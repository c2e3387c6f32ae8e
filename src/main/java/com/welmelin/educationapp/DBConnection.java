/*
 * Wraps one SQLite database file that holds the app's study data, with small read, insert, update
 * and delete methods for each of its tables (mat, sem, goal, syllabus, absence, note, planning,
 * notation, revision, tasks, books, day, metadata and sqlite_sequence). Each query and write
 * method calls opendatabase before it touches the shared myDataBase field. Write methods then
 * replace that field with the helper's writable connection, and later reads keep reusing it while
 * it stays open. Reads walk a Cursor row by row and build one model object per row. Row 1 of
 * metadata acts as shared settings for the abs, retard, planning and notation values.
 */
package com.welmelin.educationapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Extends SQLiteOpenHelper for two things: getWritableDatabase and the version check it performs.
 * Reads instead go through a connection that opendatabase opens directly on the same file, until a
 * write swaps in the helper's connection. List methods return a raw ArrayList, so callers must
 * cast each element to the model type that the method builds.
 */
public class DBConnection extends SQLiteOpenHelper {
    /**
     * File name handed both to the helper and to getDatabasePath in opendatabase, so both
     * connections resolve to the same file under the app's databases directory.
     */
    static final String BDname = "education.db";
    private static String DB_PATH = "/data/data/com.welmelin.educationapp/databases/";
    /**
     * Schema version given to SQLiteOpenHelper. When getWritableDatabase opens a file whose stored
     * version differs, the helper runs onCreate, onUpgrade or onDowngrade and then records this
     * number.
     */
    static final int version = 4;
    /**
     * Kept for two purposes: resolving the database path and showing the error Toasts from every
     * catch block.
     */
    private Context mycontext = null;
    /**
     * Single shared handle for all queries. It starts null, becomes a read-only connection in
     * opendatabase, and is overwritten by the writable connection in every write method.
     */
    public SQLiteDatabase myDataBase;
    /**
     * Nothing is opened here; the first data method call opens the file through opendatabase.
     */
    public DBConnection(Context c) {
        super(c, BDname, null, version);
        mycontext = c;
    }
    /**
     * Lazily opens the database read-only and leaves an already open handle alone. So after any
     * write it keeps the writable connection rather than reopening read-only.
     */
    public void opendatabase() {
        // Opening with OPEN_READONLY and no create flag makes openDatabase throw if the file does
        // not exist yet. Read methods catch that and show a Toast; update methods pass it to their
        // caller.
        String mypth = mycontext.getDatabasePath(BDname).getPath();
        // Reopens also when a previous close left the handle closed, so the object can keep being
        // used after close().
        if(myDataBase == null || !myDataBase.isOpen())
            myDataBase= SQLiteDatabase.openDatabase(mypth, null,SQLiteDatabase.OPEN_READONLY);
    }
    /**
     * Closes the directly held handle first and then lets the helper close the connection it
     * manages.
     */
    @Override
    public void close() {
        // Guards the case where no method ever ran, so myDataBase is still null.
        if(myDataBase != null)
            myDataBase.close();
        super.close();
    }
    /**
     * Creates no tables. If SQLiteOpenHelper sees a file with stored version 0, this runs and
     * leaves the file as it is, so every query below depends on the tables already being in the
     * file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }
    /**
     * Performs no migration. When the stored version is below 4, the helper calls this, changes
     * nothing, and then stamps the file with version 4.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
    //mat
    public ArrayList get_all_mat(){
        // Result stays empty when the table has no rows or the query fails before the first row.
        // If a row fails midway, the rows read so far are still returned.
        ArrayList<mada> ar = new ArrayList<mada>();
        mada exm;
        try {
            opendatabase();
            // SELECT * is used and columns are then looked up by name, so the order of columns in
            // the table does not matter.
            Cursor res =  myDataBase.rawQuery( "SELECT * FROM mat", null );
            // On an empty result moveToFirst returns false and the cursor is already after the
            // last row, so the while loop below runs zero times.
            res.moveToFirst();
            while(res.isAfterLast() == false){
                // getColumnIndex returns -1 for a column name that is absent, and reading index -1
                // throws, which ends in the catch block below.
                exm = new mada(res.getInt(res.getColumnIndex("id")),res.getString(res.getColumnIndex("nom")),res.getInt(res.getColumnIndex("cof")));
                ar.add(exm);
                res.moveToNext();
            }
            // Only this list method closes its cursor explicitly.
            res.close();
        }
        catch(Exception rr){
            // The Toast is built with the stored context; the caller gets whatever was collected
            // before the failure.
            Toast.makeText(mycontext, " Error : " + rr.getMessage(), Toast.LENGTH_LONG).show();
        }
        return ar;
    }
    /**
     * Returns null both when no mat row has this id and when the query fails, so a caller cannot
     * tell the two cases apart.
     */
    public mada get_mat(int id){
        mada ar = null;
        try {
            opendatabase();
            // The id is an int concatenated into the SQL, so it always forms a plain numeric
            // literal; for example, 7 gives "where id = 7".
            Cursor res =  myDataBase.rawQuery( "SELECT * FROM mat where id = " + id, null );
            res.moveToFirst();
            // Only the first matching row is used.
            if(res.isAfterLast() == false){
                ar = new mada(res.getInt(res.getColumnIndex("id")),res.getString(res.getColumnIndex("nom")),res.getInt(res.getColumnIndex("cof")));
            }
        }
        catch(Exception rr){
            Toast.makeText(mycontext, " Error : " + rr.getMessage(), Toast.LENGTH_LONG).show();
        }
        return ar;
    }
    /**
     * Reads only the nom column of the matching mat row. It returns null for an unknown id, and
     * also for a row whose nom is NULL.
     */
    public String get_m_name(int id){
        String exm = null;
        try {
            opendatabase();
            Cursor res =  myDataBase.rawQuery( "SELECT * FROM mat where id =" + id, null );
            res.moveToFirst();
            if(res.isAfterLast() == false){
                exm = res.getString(res.getColumnIndex("nom"));
            }
        }
        catch(Exception rr){
            Toast.makeText(mycontext, " Error : " + rr.getMessage(), Toast.LENGTH_LONG).show();
        }
        return exm;
    }
    /**
     * No id is put, so SQLite assigns the id of the new mat row.
     */
    public void add_mat(mada obj) {
        try {
            opendatabase();
            // Writes need the helper's writable connection because the handle from opendatabase is
            // read-only. From here on myDataBase refers to the writable connection.
            myDataBase = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("nom", obj.getNom());
            values.put("cof", obj.getCof());
            // A constraint failure makes insert return -1 instead of throwing. That result is not
            // used, so only other exceptions reach the Toast below.
            myDataBase.insert("mat", null, values);
        }
        catch (Exception Ex) {
            Toast.makeText(mycontext, ": \n " + Ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Renames one mat row and returns how many rows changed: 0 for an unknown id, 1 for a single
     * match. Exceptions are not caught here.
     */
    public int update_mat(int id, String nm){
        opendatabase();
        myDataBase = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("nom", nm);
        // The id is bound through the ? placeholder as its decimal string, e.g. 12 becomes "12".
        return myDataBase.update("mat", values, "id= ?", new String[] {String.valueOf(id)});
    }
    /**
     * Changes only cof and leaves nom untouched; like update_mat, it returns the affected row
     * count.
     */
    public int update_mat_cof(int id,int co){
        opendatabase();
        myDataBase = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("cof", co);
        return myDataBase.update("mat", values, "id= ?", new String[] {String.valueOf(id)});
    }
    /**
     * An id that matches nothing deletes zero rows and raises no error; the count from delete is
     * not returned.
     */
    public void delete_mat(int id){
        try {
            opendatabase();
            myDataBase = this.getWritableDatabase();
            myDataBase.delete("mat", "id = ?", new String[] {String.valueOf(id)});
        }
        catch (Exception Ex){
            Toast.makeText(mycontext, ":\n " + Ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    //sem
    public ArrayList get_all_sem(){
        // Builds a cls_sem from only id and nom. An empty table gives an empty list and a failure
        // gives whatever was read.
        ArrayList<cls_sem> ar = new ArrayList<cls_sem>();
        cls_sem exm;
        try {
            opendatabase();
            Cursor res =  myDataBase.rawQuery( "SELECT * FROM sem", null );
            res.moveToFirst();
            while(res.isAfterLast() == false){
                exm = new cls_sem(res.getInt(res.getColumnIndex("id")),res.getString(res.getColumnIndex("nom")));
                ar.add(exm);
                res.moveToNext();
            }
        }
        catch(Exception rr){
            Toast.makeText(mycontext, " Error : " + rr.getMessage(), Toast.LENGTH_LONG).show();
        }
        return ar;
    }
    /**
     * Looks up a sem row's nom and returns null when no row matches or the query fails.
     */
    public String get_nom_sem(int id){
        String exm = null;
        try {
            opendatabase();
            Cursor res =  myDataBase.rawQuery( "SELECT * FROM sem where id =" + id, null );
            res.moveToFirst();
            if(res.isAfterLast() == false){
                exm = res.getString(res.getColumnIndex("nom"));
            }
        }
        catch(Exception rr){
            Toast.makeText(mycontext, " Error : " + rr.getMessage(), Toast.LENGTH_LONG).show();
        }
        return exm;
    }
    /**
     * Only nom is written, so the id comes from SQLite.
     */
    public void add_sem(cls_sem obj) {
        try {
            opendatabase();
            myDataBase = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("nom", obj.getNom());
            myDataBase.insert("sem", null, values);
        }
        catch (Exception Ex) {
            Toast.makeText(mycontext, ": \n " + Ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Returns the number of sem rows renamed, 0 when the id is unknown.
     */
    public int update_sem(int id, String nm){
        opendatabase();
        myDataBase = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("nom", nm);
        return myDataBase.update("sem", values, "id= ?", new String[] {String.valueOf(id)});
    }
    /**
     * Removes only the sem row itself. goal and note rows with this ids are removed separately by
     * delete_goal_by_idsem and delete_note_idsem.
     */
    public void delete_sem(int id){
        try {
            opendatabase();
            myDataBase = this.getWritableDatabase();
            myDataBase.delete("sem", "id = ?", new String[] {String.valueOf(id)});
        }
        catch (Exception Ex){
            Toast.makeText(mycontext, ":\n " + Ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    //goal
    public ArrayList get_all_goal(){
        // Maps every goal row to a cls_goal of id, ids, idm and val, in the order SQLite returns
        // them, because no ORDER BY is given.
        ArrayList<cls_goal> ar = new ArrayList<cls_goal>();
        cls_goal exm;
        try {
            opendatabase();
            Cursor res =  myDataBase.rawQuery( "SELECT * FROM goal", null );
            res.moveToFirst();
            while(res.isAfterLast() == false){
                // val is read with getFloat, so a stored value keeps its fraction, e.g. 12.5 stays
                // 12.5.
                exm = new cls_goal(res.getInt(res.getColumnIndex("id")),res.getInt(res.getColumnIndex("ids")),res.getInt(res.getColumnIndex("idm")),res.getFloat(res.getColumnIndex("val")));
                ar.add(exm);
                res.moveToNext();
            }
        }
        catch(Exception rr){
            Toast.makeText(mycontext, " Error : " + rr.getMessage(), Toast.LENGTH_LONG).show();
        }
        return ar;
    }
    /**
     * Finds the goal for one idm and ids pair, with both ints concatenated into the query. If
     * several rows share the pair, the first one returned wins; if none do, the result is null.
     */
    public cls_goal get_goal(int idm , int ids){
        cls_goal ar = null;
        try {
            opendatabase();
            Cursor res =  myDataBase.rawQuery( "SELECT * FROM goal where idm = " + idm + " and ids = "+ ids, null );
            res.moveToFirst();
            if(res.isAfterLast() == false){
                ar = new cls_goal(res.getInt(res.getColumnIndex("id")),res.getInt(res.getColumnIndex("ids")),res.getInt(res.getColumnIndex("idm")),res.getFloat(res.getColumnIndex("val")));
            }
        }
        catch(Exception rr){
            Toast.makeText(mycontext, " Error : " + rr.getMessage(), Toast.LENGTH_LONG).show();
        }
        return ar;
    }
    /**
     * No check for an existing goal with the same idm and ids, so calling it twice stores two rows
     * and get_goal then sees only one of them.
     */
    public void add_goal(cls_goal obj) {
        try {
            opendatabase();
            myDataBase = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("idm", obj.getIdm());
            values.put("ids", obj.getIds());
            values.put("val", obj.getVal());
            myDataBase.insert("goal", null, values);
        }
        catch (Exception Ex) {
            Toast.makeText(mycontext, ": \n " + Ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Updates by the goal's own id, not by the idm and ids pair; callers usually get that id from
     * get_goal first.
     */
    public int update_goal(int id, float vl){
        opendatabase();
        myDataBase = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("val", vl);
        return myDataBase.update("goal", values, "id= ?", new String[] {String.valueOf(id)});
    }
    public void delete_goal(int id){
        try {
            opendatabase();
            myDataBase = this.getWritableDatabase();
            myDataBase.delete("goal", "id = ?", new String[] {String.valueOf(id)});
        }
        catch (Exception Ex){
            Toast.makeText(mycontext, ":\n " + Ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Clears every goal row whose ids matches, whatever its idm, and complements delete_sem.
     */
    public void delete_goal_by_idsem(int ids){
        try {
            opendatabase();
            myDataBase = this.getWritableDatabase();
            myDataBase.delete("goal", "ids = ?", new String[] {String.valueOf(ids)});
        }
        catch (Exception Ex){
            Toast.makeText(mycontext, ":\n " + Ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    //syllabus
    public ArrayList get_all_syllab(int id){
        // Returns every syllabus row of one idm, whatever its status.
        ArrayList<syllab> ar = new ArrayList<syllab>();
        syllab exm;
        try {
            opendatabase();
            Cursor res =  myDataBase.rawQuery( "SELECT * FROM syllabus where idm = " + id, null );
            res.moveToFirst();
            while(res.isAfterLast() == false){
                // The status column feeds the constructor's last argument; nom and cours are read
                // as strings.
                exm = new syllab(res.getInt(res.getColumnIndex("id")),res.getInt(res.getColumnIndex("idm")),res.getString(res.getColumnIndex("nom")),res.getString(res.getColumnIndex("cours")),res.getInt(res.getColumnIndex("status")));
                ar.add(exm);
                res.moveToNext();
            }
        }
        catch(Exception rr){
            Toast.makeText(mycontext, " Error : " + rr.getMessage(), Toast.LENGTH_LONG).show();
        }
        return ar;
    }
    public ArrayList get_all_syllabus_read(int id){
        ArrayList<syllab> ar = new ArrayList<syllab>();
        syllab exm;
        try {
            opendatabase();
            // Status 2 is the value this query treats as read.
            Cursor res =  myDataBase.rawQuery( "SELECT * FROM syllabus where status = 2 and idm=" + id, null );
            res.moveToFirst();
            while(res.isAfterLast() == false){
                exm = new syllab(res.getInt(res.getColumnIndex("id")),res.getInt(res.getColumnIndex("idm")),res.getString(res.getColumnIndex("nom")),res.getString(res.getColumnIndex("cours")),res.getInt(res.getColumnIndex("status")));
                ar.add(exm);
                res.moveToNext();
            }
        }
        catch(Exception rr){
            Toast.makeText(mycontext, " Error : " + rr.getMessage(), Toast.LENGTH_LONG).show();
        }
        return ar;
    }
    public ArrayList get_all_syllabus_not_read(int id){
        ArrayList<syllab> ar = new ArrayList<syllab>();
        syllab exm;
        try {
            opendatabase();
            // Status 1 is the value this query treats as not read. Rows with any other status
            // appear in neither this list nor the read list.
            Cursor res =  myDataBase.rawQuery( "SELECT * FROM syllabus where status = 1 and idm=" + id, null );
            res.moveToFirst();
            while(res.isAfterLast() == false){
                exm = new syllab(res.getInt(res.getColumnIndex("id")),res.getInt(res.getColumnIndex("idm")),res.getString(res.getColumnIndex("nom")),res.getString(res.getColumnIndex("cours")),res.getInt(res.getColumnIndex("status")));
                ar.add(exm);
                res.moveToNext();
            }
        }
        catch(Exception rr){
            Toast.makeText(mycontext, " Error : " + rr.getMessage(), Toast.LENGTH_LONG).show();
        }
        return ar;
    }
    /**
     * Any int is stored. Only 1 and 2 are picked up by the two status filters above, and the
     * method returns the changed row count.
     */
    public int set_cours_read(int id,int val){
        opendatabase();
        myDataBase = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("status", val);
        return myDataBase.update("syllabus", values, "id= ?", new String[] {String.valueOf(id)});
    }
    /**
     * Reads idm, nom, cours and st straight from the object's fields; the id is left to SQLite.
     */
    public void add_syllab(syllab obj){
        try {
            opendatabase();
            myDataBase = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("idm", obj.idm);
            values.put("nom", obj.nom);
            values.put("cours", obj.cours);
            values.put("status", obj.st);
            myDataBase.insert("syllabus", null, values);
        }
        catch (Exception Ex) {
            Toast.makeText(mycontext, ": \n " + Ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * All four columns are rewritten, so a changed obj.idm moves the row to another idm. The row
     * is matched by obj.id.
     */
    public int update_syllab(syllab obj){
        opendatabase();
        myDataBase = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("idm", obj.idm);
        values.put("nom", obj.nom);
        values.put("cours", obj.cours);
        values.put("status", obj.st);
        return myDataBase.update("syllabus", values, "id= ?", new String[] {String.valueOf(obj.id)});
    }
    /**
     * Deletes one syllabus row by id; an unknown id removes nothing.
     */
    public void delete_syllab(int id){
        try {
            opendatabase();
            myDataBase = this.getWritableDatabase();
            myDataBase.delete("syllabus", "id = ?", new String[] {String.valueOf(id)});
        }
        catch (Exception Ex){
            Toast.makeText(mycontext, ":\n " + Ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    //abs
    public ArrayList get_all_abs(){
        // Sorts descending on year, then mo, day, h and m. For example, year 5 mo 1 comes before
        // year 4 mo 12 because year is compared first.
        ArrayList<abs> ar = new ArrayList<abs>();
        abs exm;
        try {
            opendatabase();
            Cursor res =  myDataBase.rawQuery( "SELECT * FROM absence ORDER BY year desc, mo desc, day desc , h desc , m desc", null );
            res.moveToFirst();
            while(res.isAfterLast() == false){
                exm = new abs(res.getInt(res.getColumnIndex("id")),res.getInt(res.getColumnIndex("year")),res.getInt(res.getColumnIndex("mo")),res.getInt(res.getColumnIndex("day")),res.getInt(res.getColumnIndex("type")),res.getInt(res.getColumnIndex("h")),res.getInt(res.getColumnIndex("m")));
                ar.add(exm);
                res.moveToNext();
            }
        }
        catch(Exception rr){
            Toast.makeText(mycontext, " Error : " + rr.getMessage(), Toast.LENGTH_LONG).show();
        }
        return ar;
    }
    /**
     * Returns the absence row with this id as an abs object, or null when none matches.
     */
    public abs get_abs(int id){
        abs ar = null;
        try {
            opendatabase();
            Cursor res =  myDataBase.rawQuery( "SELECT * FROM absence where id = " + id, null );
            res.moveToFirst();
            if(res.isAfterLast() == false){
                ar = new abs(res.getInt(res.getColumnIndex("id")),res.getInt(res.getColumnIndex("year")),res.getInt(res.getColumnIndex("mo")),res.getInt(res.getColumnIndex("day")),res.getInt(res.getColumnIndex("type")),res.getInt(res.getColumnIndex("h")),res.getInt(res.getColumnIndex("m")));
            }
        }
        catch(Exception rr){
            Toast.makeText(mycontext, " Error : " + rr.getMessage(), Toast.LENGTH_LONG).show();
        }
        return ar;
    }
    /**
     * Same descending order as get_all_abs, limited to rows with type 1.
     */
    public ArrayList get_all_abs_a(){
        ArrayList<abs> ar = new ArrayList<abs>();
        abs exm;
        try{
            opendatabase();
            Cursor res =  myDataBase.rawQuery( "SELECT * FROM absence where type = 1 ORDER BY year desc, mo desc, day desc , h desc , m desc", null );
            res.moveToFirst();
            while(res.isAfterLast() == false){
                exm = new abs(res.getInt(res.getColumnIndex("id")),res.getInt(res.getColumnIndex("year")),res.getInt(res.getColumnIndex("mo")),res.getInt(res.getColumnIndex("day")),res.getInt(res.getColumnIndex("type")),res.getInt(res.getColumnIndex("h")),res.getInt(res.getColumnIndex("m")));
                ar.add(exm);
                res.moveToNext();
            }
        }
        catch(Exception rr){
            Toast.makeText(mycontext, " Error : " + rr.getMessage(), Toast.LENGTH_LONG).show();
        }
        return ar;
    }
    /**
     * Same as get_all_abs_a, but for type 2.
     */
    public ArrayList get_all_abs_b(){
        ArrayList<abs> ar = new ArrayList<abs>();
        abs exm;
        try{
            opendatabase();
            Cursor res =  myDataBase.rawQuery( "SELECT * FROM absence where type = 2 ORDER BY year desc, mo desc, day desc , h desc , m desc", null );
            res.moveToFirst();
            while(res.isAfterLast() == false){
                exm = new abs(res.getInt(res.getColumnIndex("id")),res.getInt(res.getColumnIndex("year")),res.getInt(res.getColumnIndex("mo")),res.getInt(res.getColumnIndex("day")),res.getInt(res.getColumnIndex("type")),res.getInt(res.getColumnIndex("h")),res.getInt(res.getColumnIndex("m")));
                ar.add(exm);
                res.moveToNext();
            }
        }
        catch(Exception rr){
            Toast.makeText(mycontext, " Error : " + rr.getMessage(), Toast.LENGTH_LONG).show();
        }
        return ar;
    }
    /**
     * Reads the abs column of metadata row 1. It returns 0 when that row is missing or the read
     * fails, the same as a stored 0.
     */
    public int get_metadata_abs1(){
        int exm = 0;
        try{
            opendatabase();
            Cursor res =  myDataBase.rawQuery( "SELECT * FROM metadata where id = 1", null );
            res.moveToFirst();
            if(res.isAfterLast() == false){
                exm = res.getInt(res.getColumnIndex("abs"));
            }
        }
        catch(Exception rr){
            Toast.makeText(mycontext, " Error : " + rr.getMessage(), Toast.LENGTH_LONG).show();
        }
        return exm;
    }
    /**
     * Reads the retard column of the same metadata row, with the same 0 default.
     */
    public int get_metadata_abs2(){
        int exm = 0;
        try{
            opendatabase();
            Cursor res =  myDataBase.rawQuery( "SELECT * FROM metadata where id = 1", null );
            res.moveToFirst();
            if(res.isAfterLast() == false){
                exm = res.getInt(res.getColumnIndex("retard"));
            }
        }
        catch(Exception rr){
            Toast.makeText(mycontext, " Error : " + rr.getMessage(), Toast.LENGTH_LONG).show();
        }
        return exm;
    }
    /**
     * Updates metadata row 1 only. If that row does not exist, nothing is inserted and the result
     * is 0.
     */
    public int set_data_abs1(int val){
        opendatabase();
        myDataBase = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("abs", val);
        return myDataBase.update("metadata", values, "id= ?", new String[] {String.valueOf(1)});
    }
    /**
     * Same update as set_data_abs1, but it writes the retard column.
     */
    public int set_data_abs2(int val){
        opendatabase();
        myDataBase = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("retard", val);
        return myDataBase.update("metadata", values, "id= ?", new String[] {String.valueOf(1)});
    }
    /**
     * Writes the six date, time and type columns; the id is left to SQLite.
     */
    public void add_abs(abs obj){
        try {
            opendatabase();
            myDataBase = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("year", obj.getYear());
            values.put("mo", obj.getMo());
            values.put("day", obj.getDay());
            values.put("type", obj.getType());
            values.put("h", obj.getH());
            values.put("m", obj.getM());
            myDataBase.insert("absence", null, values);
        }
        catch (Exception Ex) {
            Toast.makeText(mycontext, ": \n " + Ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Rewrites all six columns of the row whose id equals obj.id, read from the public field
     * rather than a getter.
     */
    public int update_abs(abs obj){
        opendatabase();
        myDataBase = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("year", obj.getYear());
        values.put("mo", obj.getMo());
        values.put("day", obj.getDay());
        values.put("type", obj.getType());
        values.put("h", obj.getH());
        values.put("m", obj.getM());
        return myDataBase.update("absence", values, "id= ?", new String[] {String.valueOf(obj.id)});
    }
    /**
     * Deletes a single absence row by id.
     */
    public void delete_abs(int id){
        try {
            opendatabase();
            myDataBase = this.getWritableDatabase();
            myDataBase.delete("absence", "id = ?", new String[] {String.valueOf(id)});
        }
        catch (Exception Ex){
            Toast.makeText(mycontext, ":\n " + Ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    //notes
    public ArrayList get_all_note(int id){
        // Returns all notes of one idm across every ids, newest year, mo and day first. Notes on
        // the same day come in no guaranteed order, because only those three columns are sorted.
        ArrayList<note> ar = new ArrayList<note>();
        note exm;
        try {
            opendatabase();
            Cursor res =  myDataBase.rawQuery( "SELECT * FROM note where idm = " + id + " ORDER BY year desc, mo desc, day desc", null );
            res.moveToFirst();
            while(res.isAfterLast() == false){
                // Each row becomes a note of id, idm, ids, value as float, year, mo, day, type,
                // the note text and cof, in the constructor's argument order.
                exm = new note(res.getInt(res.getColumnIndex("id")),res.getInt(res.getColumnIndex("idm")),res.getInt(res.getColumnIndex("ids")),res.getFloat(res.getColumnIndex("value")),res.getInt(res.getColumnIndex("year")),res.getInt(res.getColumnIndex("mo")),res.getInt(res.getColumnIndex("day")),res.getInt(res.getColumnIndex("type")),res.getString(res.getColumnIndex("note")),res.getInt(res.getColumnIndex("cof")));
                ar.add(exm);
                res.moveToNext();
            }
        }
        catch(Exception rr){
            Toast.makeText(mycontext, " Error : " + rr.getMessage(), Toast.LENGTH_LONG).show();
        }
        return ar;
    }
    /**
     * Overload without a filter: every note row, in the same descending year, mo, day order.
     */
    public ArrayList get_all_note(){
        ArrayList<note> ar = new ArrayList<note>();
        note exm;
        try {
            opendatabase();
            Cursor res =  myDataBase.rawQuery( "SELECT * FROM note ORDER BY year desc, mo desc, day desc", null );
            res.moveToFirst();
            while(res.isAfterLast() == false){
                exm = new note(res.getInt(res.getColumnIndex("id")),res.getInt(res.getColumnIndex("idm")),res.getInt(res.getColumnIndex("ids")),res.getFloat(res.getColumnIndex("value")),res.getInt(res.getColumnIndex("year")),res.getInt(res.getColumnIndex("mo")),res.getInt(res.getColumnIndex("day")),res.getInt(res.getColumnIndex("type")),res.getString(res.getColumnIndex("note")),res.getInt(res.getColumnIndex("cof")));
                ar.add(exm);
                res.moveToNext();
            }
        }
        catch(Exception rr){
            Toast.makeText(mycontext, " Error : " + rr.getMessage(), Toast.LENGTH_LONG).show();
        }
        return ar;
    }
    /**
     * Filters on ids alone, so notes of every idm for that ids are included.
     */
    public ArrayList get_all_note_by_sem(int ids){
        ArrayList<note> ar = new ArrayList<note>();
        note exm;
        try {
            opendatabase();
            Cursor res =  myDataBase.rawQuery( "SELECT * FROM note where ids = " + ids + " ORDER BY year desc, mo desc, day desc", null );
            res.moveToFirst();
            while(res.isAfterLast() == false){
                exm = new note(res.getInt(res.getColumnIndex("id")),res.getInt(res.getColumnIndex("idm")),res.getInt(res.getColumnIndex("ids")),res.getFloat(res.getColumnIndex("value")),res.getInt(res.getColumnIndex("year")),res.getInt(res.getColumnIndex("mo")),res.getInt(res.getColumnIndex("day")),res.getInt(res.getColumnIndex("type")),res.getString(res.getColumnIndex("note")),res.getInt(res.getColumnIndex("cof")));
                ar.add(exm);
                res.moveToNext();
            }
        }
        catch(Exception rr){
            Toast.makeText(mycontext, " Error : " + rr.getMessage(), Toast.LENGTH_LONG).show();
        }
        return ar;
    }
    /**
     * Despite sharing the name of the one-argument overload, this version filters on both idm and
     * ids.
     */
    public ArrayList get_all_note_by_sem(int idm,int ids){
        ArrayList<note> ar = new ArrayList<note>();
        note exm;
        try {
            opendatabase();
            Cursor res =  myDataBase.rawQuery( "SELECT * FROM note where idm = " + idm + " and ids = " + ids + " ORDER BY year desc, mo desc, day desc", null );
            res.moveToFirst();
            while(res.isAfterLast() == false){
                exm = new note(res.getInt(res.getColumnIndex("id")),res.getInt(res.getColumnIndex("idm")),res.getInt(res.getColumnIndex("ids")),res.getFloat(res.getColumnIndex("value")),res.getInt(res.getColumnIndex("year")),res.getInt(res.getColumnIndex("mo")),res.getInt(res.getColumnIndex("day")),res.getInt(res.getColumnIndex("type")),res.getString(res.getColumnIndex("note")),res.getInt(res.getColumnIndex("cof")));
                ar.add(exm);
                res.moveToNext();
            }
        }
        catch(Exception rr){
            Toast.makeText(mycontext, " Error : " + rr.getMessage(), Toast.LENGTH_LONG).show();
        }
        return ar;
    }
    /**
     * Returns one note by id, or null when none matches.
     */
    public note get_note(int id){
        note ar = null;
        try {
            opendatabase();
            Cursor res =  myDataBase.rawQuery( "SELECT * FROM note where id = " + id, null );
            res.moveToFirst();
            if(res.isAfterLast() == false) {
                ar = new note(res.getInt(res.getColumnIndex("id")), res.getInt(res.getColumnIndex("idm")), res.getInt(res.getColumnIndex("ids")), res.getFloat(res.getColumnIndex("value")), res.getInt(res.getColumnIndex("year")), res.getInt(res.getColumnIndex("mo")), res.getInt(res.getColumnIndex("day")), res.getInt(res.getColumnIndex("type")), res.getString(res.getColumnIndex("note")),res.getInt(res.getColumnIndex("cof")));
            }
        }
        catch(Exception rr){
            Toast.makeText(mycontext, " Error : " + rr.getMessage(), Toast.LENGTH_LONG).show();
        }
        return ar;
    }
    /**
     * getNotes fills the note text column and getVal the numeric value column; the id comes from
     * SQLite.
     */
    public void add_note(note obj){
        try {
            opendatabase();
            myDataBase = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("year", obj.getYear());
            values.put("mo", obj.getMo());
            values.put("day", obj.getDay());
            values.put("type", obj.getType());
            values.put("note", obj.getNotes());
            values.put("idm", obj.getIdm());
            values.put("ids", obj.getIds());
            values.put("value", obj.getVal());
            values.put("cof", obj.getCof());
            myDataBase.insert("note", null, values);
        }
        catch (Exception Ex) {
            Toast.makeText(mycontext, ": \n " + Ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Rewrites every column except id, matching on obj.id; the result is 0 when no note has that
     * id.
     */
    public int update_note(note obj){
        opendatabase();
        myDataBase = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("year", obj.getYear());
        values.put("mo", obj.getMo());
        values.put("day", obj.getDay());
        values.put("type", obj.getType());
        values.put("note", obj.getNotes());
        values.put("idm", obj.getIdm());
        values.put("ids", obj.getIds());
        values.put("value", obj.getVal());
        values.put("cof", obj.getCof());
        return myDataBase.update("note", values, "id= ?", new String[] {String.valueOf(obj.id)});
    }
    /**
     * Changes only the numeric value of a note and leaves its date, type and text alone.
     */
    public int update_note_notation(int id,float val){
        opendatabase();
        myDataBase = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("value", val);
        return myDataBase.update("note", values, "id= ?", new String[] {String.valueOf(id)});
    }
    /**
     * Deletes one note by id.
     */
    public void delete_note(int id){
        try {
            opendatabase();
            myDataBase = this.getWritableDatabase();
            myDataBase.delete("note", "id = ?", new String[] {String.valueOf(id)});
        }
        catch (Exception Ex){
            Toast.makeText(mycontext, ":\n " + Ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Removes every note with the given ids, across all idm values.
     */
    public void delete_note_idsem(int ids){
        try {
            opendatabase();
            myDataBase = this.getWritableDatabase();
            myDataBase.delete("note", "ids = ?", new String[] {String.valueOf(ids)});
        }
        catch (Exception Ex){
            Toast.makeText(mycontext, ":\n " + Ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    //planning
    public ArrayList get_all_planning(){
        // Maps each planning row to a cls_plan of id and name; with no ORDER BY, SQLite decides
        // the order.
        ArrayList<cls_plan> ar = new ArrayList<cls_plan>();
        cls_plan exm;
        try {
            opendatabase();
            Cursor res =  myDataBase.rawQuery( "SELECT * FROM planning ", null );
            res.moveToFirst();
            while(res.isAfterLast() == false){
                exm = new cls_plan(res.getInt(res.getColumnIndex("id")),res.getString(res.getColumnIndex("name")));
                ar.add(exm);
                res.moveToNext();
            }
        }
        catch(Exception rr){
            Toast.makeText(mycontext, " Error : " + rr.getMessage(), Toast.LENGTH_LONG).show();
        }
        return ar;
    }
    /**
     * Returns the named planning row, or null when the id is unknown.
     */
    public cls_plan get_planning(int id){
        cls_plan exm = null;
        try {
            opendatabase();
            Cursor res =  myDataBase.rawQuery( "SELECT * FROM planning where id=" + id, null );
            res.moveToFirst();
            if(res.isAfterLast() == false){
                exm = new cls_plan(res.getInt(res.getColumnIndex("id")),res.getString(res.getColumnIndex("name")));
            }
        }
        catch(Exception rr){
            Toast.makeText(mycontext, " Error : " + rr.getMessage(), Toast.LENGTH_LONG).show();
        }
        return exm;
    }
    /**
     * Reads the planning column of metadata row 1. It defaults to -1 when the row is missing or
     * the read fails, unlike the 0 default of the other metadata getters.
     */
    public int get_id_planning_courant(){
        int exm = -1;
        try {
            opendatabase();
            Cursor res =  myDataBase.rawQuery( "SELECT * FROM metadata where id = 1", null );
            res.moveToFirst();
            if(res.isAfterLast() == false){
                exm = res.getInt(res.getColumnIndex("planning"));
            }
        }
        catch(Exception rr){
            Toast.makeText(mycontext, " Error : " + rr.getMessage(), Toast.LENGTH_LONG).show();
        }
        return exm;
    }
    /**
     * The caller's id is written explicitly, so the row keeps obj.id instead of one chosen by
     * SQLite.
     */
    public void add_planning(cls_plan obj) {
        try {
            opendatabase();
            myDataBase = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", obj.id);
            values.put("name", obj.name);
            myDataBase.insert("planning", null, values);
        }
        catch (Exception Ex) {
            Toast.makeText(mycontext, ": \n " + Ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Stores idp in metadata row 1 without checking that a planning row with that id exists.
     */
    public int set_planning(int idp){
        opendatabase();
        myDataBase = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("planning", idp);
        return myDataBase.update("metadata", values, "id= ?", new String[] {String.valueOf(1)});
    }
    /**
     * Renames one planning row and returns the changed row count.
     */
    public int update_planning(int id,String val){
        opendatabase();
        myDataBase = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", val);
        return myDataBase.update("planning", values, "id= ?", new String[] {String.valueOf(id)});
    }
    /**
     * Deletes only the planning row. Its revision rows stay until delete_all_rev is called with
     * the same id.
     */
    public void delete_planning(int id){
        try {
            opendatabase();
            myDataBase = this.getWritableDatabase();
            myDataBase.delete("planning", "id = ?", new String[] {String.valueOf(id)});
        }
        catch (Exception Ex){
            Toast.makeText(mycontext, ":\n " + Ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    //Notation
    public ArrayList get_all_Notation(){
        // Each notation row carries a txt string and two ints, v1 and v2.
        ArrayList<cls_notation> ar = new ArrayList<cls_notation>();
        cls_notation exm;
        try {
            opendatabase();
            Cursor res =  myDataBase.rawQuery( "SELECT * FROM notation ", null );
            res.moveToFirst();
            while(res.isAfterLast() == false){
                exm = new cls_notation(res.getInt(res.getColumnIndex("id")),res.getString(res.getColumnIndex("txt")),res.getInt(res.getColumnIndex("v1")),res.getInt(res.getColumnIndex("v2")));
                ar.add(exm);
                res.moveToNext();
            }
        }
        catch(Exception rr){
            Toast.makeText(mycontext, " Error : " + rr.getMessage(), Toast.LENGTH_LONG).show();
        }
        return ar;
    }
    /**
     * Returns one notation by id, or null when none matches.
     */
    public cls_notation get_Notation(int id){
        cls_notation ar = null;
        try {
            opendatabase();
            Cursor res =  myDataBase.rawQuery( "SELECT * FROM notation where id = " + id, null );
            res.moveToFirst();
            if(res.isAfterLast() == false){
                ar = new cls_notation(res.getInt(res.getColumnIndex("id")),res.getString(res.getColumnIndex("txt")),res.getInt(res.getColumnIndex("v1")),res.getInt(res.getColumnIndex("v2")));
            }
        }
        catch(Exception rr){
            Toast.makeText(mycontext, " Error : " + rr.getMessage(), Toast.LENGTH_LONG).show();
        }
        return ar;
    }
    /**
     * Runs two queries in sequence: first the selected id from metadata, then the notation row
     * with that id.
     */
    public cls_notation get_current_Notation() {
        cls_notation ar = null;
        // When metadata row 1 is missing or unreadable, this yields 0, and the lookup below then
        // searches for notation id 0.
        int id = get_id_Notation();
        try {
            opendatabase();
            Cursor res = myDataBase.rawQuery("SELECT * FROM notation where id = " + id, null);
            res.moveToFirst();
            if (res.isAfterLast() == false) {
                ar = new cls_notation(res.getInt(res.getColumnIndex("id")), res.getString(res.getColumnIndex("txt")), res.getInt(res.getColumnIndex("v1")), res.getInt(res.getColumnIndex("v2")));
            }
        } catch (Exception rr) {
            Toast.makeText(mycontext, " Error : " + rr.getMessage(), Toast.LENGTH_LONG).show();
        }
        return ar;
    }
    /**
     * Stores the chosen notation id in metadata row 1; get_current_Notation reads it back.
     */
    public int set_Notation(int id){
        opendatabase();
        myDataBase = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("notation", id);
        return myDataBase.update("metadata", values, "id= ?", new String[] {String.valueOf(1)});
    }
    /**
     * Defaults to 0 when metadata row 1 is missing or the read fails.
     */
    public int get_id_Notation(){
        int exm = 0;
        try {
            opendatabase();
            Cursor res =  myDataBase.rawQuery( "SELECT * FROM metadata where id = 1", null );
            res.moveToFirst();
            if(res.isAfterLast() == false){
                exm = res.getInt(res.getColumnIndex("notation"));
            }
        }
        catch(Exception rr){
            Toast.makeText(mycontext, " Error : " + rr.getMessage(), Toast.LENGTH_LONG).show();
        }
        return exm;
    }
    //revision
    public ArrayList get_all_rev_by_day(int j,int pl){
        // Filters revision rows by both j and idp and sorts them ascending by h1, then m1. For
        // example, h1 2 m1 50 comes before h1 3 m1 0.
        ArrayList<cls_rev> ar = new ArrayList<cls_rev>();
        cls_rev exm;
        try {
            opendatabase();
            Cursor res =  myDataBase.rawQuery( "SELECT * FROM revision where j=" + j + " and idp= " + pl + " ORDER BY  h1, m1 ASC", null );
            res.moveToFirst();
            while(res.isAfterLast() == false){
                // Each row becomes a cls_rev of id, idm, j, h1, m1, h2, m2 and idp, in that
                // argument order.
                exm = new cls_rev(res.getInt(res.getColumnIndex("id")),res.getInt(res.getColumnIndex("idm")),res.getInt(res.getColumnIndex("j")),
                        res.getInt(res.getColumnIndex("h1")),res.getInt(res.getColumnIndex("m1")),res.getInt(res.getColumnIndex("h2")),
                        res.getInt(res.getColumnIndex("m2")),res.getInt(res.getColumnIndex("idp")));
                ar.add(exm);
                res.moveToNext();
            }
        }
        catch(Exception rr){
            Toast.makeText(mycontext, " Error : " + rr.getMessage(), Toast.LENGTH_LONG).show();
        }
        return ar;
    }
    /**
     * All revision rows of one idp, unsorted.
     */
    public ArrayList get_all_rev_by_pl(int pl){
        ArrayList<cls_rev> ar = new ArrayList<cls_rev>();
        cls_rev exm;
        try {
            opendatabase();
            Cursor res =  myDataBase.rawQuery( "SELECT * FROM revision where idp=" + pl, null );
            res.moveToFirst();
            while(res.isAfterLast() == false){
                exm = new cls_rev(res.getInt(res.getColumnIndex("id")),res.getInt(res.getColumnIndex("idm")),res.getInt(res.getColumnIndex("j")),res.getInt(res.getColumnIndex("h1")),res.getInt(res.getColumnIndex("m1")),res.getInt(res.getColumnIndex("h2")),res.getInt(res.getColumnIndex("m2")),res.getInt(res.getColumnIndex("idp")));
                ar.add(exm);
                res.moveToNext();
            }
        }
        catch(Exception rr){
            Toast.makeText(mycontext, " Error : " + rr.getMessage(), Toast.LENGTH_LONG).show();
        }
        return ar;
    }
    /**
     * Revision rows that match both an idm and an idp, unsorted.
     */
    public ArrayList get_all_rev_by_mt(int idm,int pl){
        ArrayList<cls_rev> ar = new ArrayList<cls_rev>();
        cls_rev exm;
        try {
            opendatabase();
            Cursor res =  myDataBase.rawQuery( "SELECT * FROM revision where idm=" + idm + " and idp=" + pl, null );
            res.moveToFirst();
            while(res.isAfterLast() == false){
                exm = new cls_rev(res.getInt(res.getColumnIndex("id")),res.getInt(res.getColumnIndex("idm")),res.getInt(res.getColumnIndex("j")),res.getInt(res.getColumnIndex("h1")),res.getInt(res.getColumnIndex("m1")),res.getInt(res.getColumnIndex("h2")),res.getInt(res.getColumnIndex("m2")),res.getInt(res.getColumnIndex("idp")));
                ar.add(exm);
                res.moveToNext();
            }
        }
        catch(Exception rr){
            Toast.makeText(mycontext, " Error : " + rr.getMessage(), Toast.LENGTH_LONG).show();
        }
        return ar;
    }
    /**
     * Returns one revision by id, or null when none matches.
     */
    public cls_rev get_rev_id(int idr){
        cls_rev ar = null;
        try {
            opendatabase();
            Cursor res =  myDataBase.rawQuery( "SELECT * FROM revision where id=" + idr, null );
            res.moveToFirst();
            if(res.isAfterLast() == false){
                ar = new cls_rev(res.getInt(res.getColumnIndex("id")),res.getInt(res.getColumnIndex("idm")),res.getInt(res.getColumnIndex("j")),res.getInt(res.getColumnIndex("h1")),res.getInt(res.getColumnIndex("m1")),res.getInt(res.getColumnIndex("h2")),res.getInt(res.getColumnIndex("m2")),res.getInt(res.getColumnIndex("idp")));
            }
        }
        catch(Exception rr){
            Toast.makeText(mycontext, " Error : " + rr.getMessage(), Toast.LENGTH_LONG).show();
        }
        return ar;
    }
    /**
     * Writes obj.id explicitly along with idp, so the new row keeps the caller's id.
     */
    public void add_rev(cls_rev obj){
        try {
            opendatabase();
            myDataBase = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", obj.id);
            values.put("idp", obj.idp);
            values.put("idm", obj.idm);
            values.put("j", obj.j);
            values.put("h1", obj.h1);
            values.put("m1", obj.m1);
            values.put("h2", obj.h2);
            values.put("m2", obj.m2);
            myDataBase.insert("revision", null, values);
        }
        catch (Exception Ex) {
            Toast.makeText(mycontext, ": \n " + Ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * idp is not part of the update, so the row stays in its original planning; the row is matched
     * by obj.id.
     */
    public int update_rev(cls_rev obj){
        opendatabase();
        myDataBase = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("idm", obj.idm);
        values.put("j", obj.j);
        values.put("h1", obj.h1);
        values.put("m1", obj.m1);
        values.put("h2", obj.h2);
        values.put("m2", obj.m2);
        return myDataBase.update("revision", values, "id= ?", new String[] {String.valueOf(obj.id)});
    }
    /**
     * Deletes one revision by id.
     */
    public void delete_rev(int id){
        try {
            opendatabase();
            myDataBase = this.getWritableDatabase();
            myDataBase.delete("revision", "id = ?", new String[] {String.valueOf(id)});
        }
        catch (Exception Ex){
            Toast.makeText(mycontext, ":\n " + Ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Deletes every revision row of one idp.
     */
    public void delete_all_rev(int idp){
        try {
            opendatabase();
            myDataBase = this.getWritableDatabase();
            myDataBase.delete("revision", "idp = ?", new String[] {String.valueOf(idp)});
        }
        catch (Exception Ex){
            Toast.makeText(mycontext, ":\n " + Ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    //tasks
    public ArrayList get_all_tasks(){
        // Sorts descending on years, then moi, j, h and m, so a larger years value always comes
        // first whatever the later columns hold.
        ArrayList<cls_task> ar = new ArrayList<cls_task>();
        cls_task exm;
        try {
            opendatabase();
            Cursor res =  myDataBase.rawQuery( "SELECT * FROM tasks  ORDER BY years desc, moi desc, j desc , h desc , m desc", null );
            res.moveToFirst();
            while(res.isAfterLast() == false){
                // The end column is read as an int and passed as the task constructor's last
                // argument.
                exm = new cls_task(res.getInt(res.getColumnIndex("id")),res.getString(res.getColumnIndex("name")),res.getInt(res.getColumnIndex("years")), res.getInt(res.getColumnIndex("moi")) ,res.getInt(res.getColumnIndex("j")) ,res.getInt(res.getColumnIndex("h")),res.getInt(res.getColumnIndex("m")),res.getInt(res.getColumnIndex("end")));
                ar.add(exm);
                res.moveToNext();
            }
        }
        catch(Exception rr){
            Toast.makeText(mycontext, ":" + rr.getMessage(), Toast.LENGTH_LONG).show();
        }
        return ar;
    }
    /**
     * Returns one task by id, or null when none matches.
     */
    public cls_task get_task(int id){
        cls_task exm = null;
        try {
            opendatabase();
            Cursor res =  myDataBase.rawQuery( "SELECT * FROM tasks where id =" + id, null );
            res.moveToFirst();
            if(res.isAfterLast() == false){
                exm = new cls_task(res.getInt(res.getColumnIndex("id")),res.getString(res.getColumnIndex("name")),res.getInt(res.getColumnIndex("years")), res.getInt(res.getColumnIndex("moi")) ,res.getInt(res.getColumnIndex("j")) ,res.getInt(res.getColumnIndex("h")),res.getInt(res.getColumnIndex("m")),res.getInt(res.getColumnIndex("end")));
            }
        }
        catch(Exception rr){
            Toast.makeText(mycontext, " Error : " + rr.getMessage(), Toast.LENGTH_LONG).show();
        }
        return exm;
    }
    /**
     * The task's own id is written, so the stored row keeps obj.getId().
     */
    public void add_task(cls_task obj) {
        try {
            opendatabase();
            myDataBase = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", obj.getId());
            values.put("name", obj.getName());
            values.put("years", obj.getYears());
            values.put("moi", obj.getMoi());
            values.put("j", obj.getJ());
            values.put("h", obj.getH());
            values.put("m", obj.getM());
            values.put("end", obj.getEnd());
            myDataBase.insert("tasks", null, values);
        }
        catch (Exception Ex) {
            Toast.makeText(mycontext, ": \n " + Ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Rewrites every column except id, which is used only to find the row.
     */
    public int update_task(cls_task obj){
        opendatabase();
        myDataBase = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", obj.getName());
        values.put("years", obj.getYears());
        values.put("moi", obj.getMoi());
        values.put("j", obj.getJ());
        values.put("h", obj.getH());
        values.put("m", obj.getM());
        values.put("end", obj.getEnd());
        return myDataBase.update("tasks", values, "id= ?", new String[] {String.valueOf(obj.getId())});
    }
    /**
     * Deletes one task by id.
     */
    public void delete_task(int id){
        try {
            opendatabase();
            myDataBase = this.getWritableDatabase();
            myDataBase.delete("tasks", "id = ?", new String[] {String.valueOf(id)});
        }
        catch (Exception Ex){
            Toast.makeText(mycontext, ":\n " + Ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    //books
    public ArrayList get_all_books(){
        // Same descending ordering idea as tasks, but this table's column is mois rather than moi.
        ArrayList<cls_book> ar = new ArrayList<cls_book>();
        cls_book exm;
        try {
            opendatabase();
            Cursor res =  myDataBase.rawQuery("SELECT * FROM books  ORDER BY years desc, mois desc, j desc , h desc , m desc", null);
            res.moveToFirst();
            while(res.isAfterLast() == false){
                // Column-to-argument order is id, nom, auteur, nbr, type, years, mois, j, h, m,
                // read.
                exm = new cls_book(res.getInt(res.getColumnIndex("id")),res.getString(res.getColumnIndex("nom")),res.getString(res.getColumnIndex("auteur")),
                        res.getInt(res.getColumnIndex("nbr")),res.getInt(res.getColumnIndex("type")), res.getInt(res.getColumnIndex("years")),
                        res.getInt(res.getColumnIndex("mois")) ,res.getInt(res.getColumnIndex("j")) ,res.getInt(res.getColumnIndex("h")),
                        res.getInt(res.getColumnIndex("m")),res.getInt(res.getColumnIndex("read")));
                ar.add(exm);
                res.moveToNext();
            }
        }
        catch(Exception rr){
            Toast.makeText(mycontext, ":" + rr.getMessage(), Toast.LENGTH_LONG).show();
        }
        return ar;
    }
    /**
     * Returns one book by id, or null when none matches.
     */
    public cls_book get_book(int id){
        cls_book exm = null;
        try {
            opendatabase();
            Cursor res =  myDataBase.rawQuery( "SELECT * FROM books where id =" + id, null );
            res.moveToFirst();
            if(res.isAfterLast() == false){
                exm = new cls_book(res.getInt(res.getColumnIndex("id")),res.getString(res.getColumnIndex("nom")),res.getString(res.getColumnIndex("auteur")), res.getInt(res.getColumnIndex("nbr")),res.getInt(res.getColumnIndex("type")),res.getInt(res.getColumnIndex("years")),res.getInt(res.getColumnIndex("mois")) ,res.getInt(res.getColumnIndex("j")) ,res.getInt(res.getColumnIndex("h")),res.getInt(res.getColumnIndex("m")),res.getInt(res.getColumnIndex("read")));
            }
        }
        catch(Exception rr){
            Toast.makeText(mycontext, " Error : " + rr.getMessage(), Toast.LENGTH_LONG).show();
        }
        return exm;
    }
    /**
     * The getters map to differently named columns: getName to nom, getMoi to mois and getTp to
     * type. The explicit id is written as well.
     */
    public void add_book(cls_book obj) {
        try {
            opendatabase();
            myDataBase = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", obj.getId());
            values.put("nom", obj.getName());
            values.put("auteur", obj.getAuteur());
            values.put("years", obj.getYears());
            values.put("mois", obj.getMoi());
            values.put("j", obj.getJ());
            values.put("h", obj.getH());
            values.put("m", obj.getM());
            values.put("nbr", obj.getNbr());
            values.put("type", obj.getTp());
            values.put("read", obj.getRead());
            myDataBase.insert("books", null, values);
        }
        catch (Exception Ex) {
            Toast.makeText(mycontext, ": \n " + Ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Rewrites every book column except id, which selects the row.
     */
    public int update_book(cls_book obj){
        opendatabase();
        myDataBase = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("nom", obj.getName());
        values.put("auteur", obj.getAuteur());
        values.put("years", obj.getYears());
        values.put("mois", obj.getMoi());
        values.put("j", obj.getJ());
        values.put("h", obj.getH());
        values.put("m", obj.getM());
        values.put("nbr", obj.getNbr());
        values.put("type", obj.getTp());
        values.put("read", obj.getRead());
        return myDataBase.update("books", values, "id= ?", new String[] {String.valueOf(obj.getId())});
    }
    /**
     * Updates only the read column and returns the changed row count.
     */
    public int set_read_book(int id,int read){
        opendatabase();
        myDataBase = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("read", read);
        return myDataBase.update("books", values, "id= ?", new String[] {String.valueOf(id)});
    }
    /**
     * Deletes one book by id.
     */
    public void delete_book(int id){
        try {
            opendatabase();
            myDataBase = this.getWritableDatabase();
            myDataBase.delete("books", "id = ?", new String[] {String.valueOf(id)});
        }
        catch (Exception Ex){
            Toast.makeText(mycontext, ":\n " + Ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Sets status to 1 on every syllabus row of one idm, which puts them all in
     * get_all_syllabus_not_read. It returns the number of rows changed.
     */
    public int ini_m(int idm){
        opendatabase();
        myDataBase = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("status", 1);
        return myDataBase.update("syllabus", values, "idm= ?", new String[] {String.valueOf(idm)});
    }
    /**
     * Returns the name column of the day row with this id, or null when none matches.
     */
    public String get_day_name(int id){
        String exm = null;
        try {
            opendatabase();
            Cursor res =  myDataBase.rawQuery( "SELECT * FROM day where id =" + id, null );
            res.moveToFirst();
            if(res.isAfterLast() == false){
                exm = res.getString(res.getColumnIndex("name"));
            }
        }
        catch(Exception rr){
            Toast.makeText(mycontext, " Error : " + rr.getMessage(), Toast.LENGTH_LONG).show();
        }
        return exm;
    }
    //sqlite_sequence
    public int get_next_id(String val){
        // Returns the seq column, the largest id SQLite has recorded for that table. It returns -1
        // when the table has no sqlite_sequence entry yet, for example before its first
        // AUTOINCREMENT insert.
        int y = -1;
        try {
            opendatabase();
            // The table name is bound as a query argument, so any string is matched literally
            // against name.
            Cursor res =  myDataBase.rawQuery( "SELECT * FROM sqlite_sequence where name = ?", new String[] {val} );
            res.moveToFirst();
            if(res.isAfterLast() == false){
                y = res.getInt(res.getColumnIndex("seq"));
            }
        }
        catch(Exception rr){
            Toast.makeText(mycontext, " Error : " + rr.getMessage(), Toast.LENGTH_LONG).show();
        }
        return y;
    }
    /**
     * Always updates the "revision" entry of sqlite_sequence. Setting seq to 12 makes the next automatic revision id 13. If revision has
     * no entry there yet, nothing changes and the result is 0.
     */
    public int update_next_id(int seq){
        // No try/catch here, so an open or update failure reaches the caller instead of a Toast.
        opendatabase();
        myDataBase = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("seq", seq);
        return myDataBase.update("sqlite_sequence", values, "name= ?", new String[] {"revision"});
    }
}
