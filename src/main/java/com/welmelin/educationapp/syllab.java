package com.welmelin.educationapp;

/**
 * Holds one syllabus entry: its id, the id of its mat (idm), a name, the course text and its
 * status (1 not read, 2 read).
 */
public class syllab {


    int id;
    /**
     * Id of the mat this entry belongs to. No getter is shown for it.
     */
    int idm;
    String nom;
    String cours;
    int st;


    /**
     * Arguments come in this order: id, mat id, name, course text, status.
     */
    public syllab(int ids, int idmm, String n, String c, int s) {

        id = ids;
        idm = idmm;
        nom = n;
        cours = c;
        st = s;

    }


    public int getId() {
        return id;
    }

    public String getNom() {
        return nom;
    }

    public String getCours() {
        return cours;
    }

    public int getSt() {
        return st;
    }


}
