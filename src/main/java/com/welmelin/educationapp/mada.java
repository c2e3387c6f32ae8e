/*
 * Holds an id, a name (nom) and the int cof, all set once in the constructor and read through
 * getters.
 */
package com.welmelin.educationapp;

public class mada {


    int id;
    int cof;
    String nom;


    public mada(int ids, String n, int co) {

        id = ids;
        nom = n;
        cof = co;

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
