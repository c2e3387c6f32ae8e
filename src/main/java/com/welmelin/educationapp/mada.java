package com.welmelin.educationapp;

/**
 * Holds an id, a name and an integer cof.
 */
public class mada {


    int id;
    int cof;
    String nom;


    /**
     * The third argument col is stored as cof.
     */
    public mada(int ids, String n, int col) {

        id = ids;
        nom = n;
        cof = col;

    }


    public int getId() {
        return id;
    }
    public int getCof() {
        return cof;
    }

    public String getNom() {
        return nom;
    }


}
