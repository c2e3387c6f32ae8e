/*
 * Holds an id and a name (nom), set by the constructor and read through getters.
 */
package com.welmelin.educationapp;

public class cls_sem {


    int id;
    String nom;


    public cls_sem(int ids, String n) {

        id = ids;
        nom = n;

    }


    public int getId() {
        return id;
    }

    public String getNom() {
        return nom;
    }


}
