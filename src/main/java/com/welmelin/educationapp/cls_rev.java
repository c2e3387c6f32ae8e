/*
 * Holds a record with an id, the linked ids idm and idp, and the ints j, h1, m1, h2 and m2. All
 * are set by the constructor and read through getters.
 */
package com.welmelin.educationapp;

public class cls_rev {

    int id;
    int idm;
    /**
     * j is filled from the constructor's dt argument.
     */
    int j;
    int h1;
    int h2;

    int m1;
    int m2;

    int idp;


    /**
     * The arguments come in a mixed order: m1 and m2 come before h2.
     */
    public cls_rev(int idr, int idm, int dt, int h1, int m1, int m2, int h2, int idp) {

        id = idr;
        this.idm = idm;

        this.j = dt;
        this.h1 = h1;
        this.h2 = h2;
        this.m1 = m1;
        this.m2 = m2;

        this.idp = idp;

    }


    public int getId() {
        return id;
    }

    public int getIdm() {
        return idm;
    }

    public int getIdp() {
        return idp;
    }

    public int getJ() {
        return j;
    }

    public int getH1() {
        return h1;
    }

    public int getH2() {
        return h2;
    }

    public int getM1() {
        return m1;
    }

    public int getM2() {
        return m2;
    }


}
