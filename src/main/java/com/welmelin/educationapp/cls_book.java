/*
 * Holds a book entry: an id, a name, an author, the ints nbr, read and tp, and a date and time
 * split into year, month, day, hour and minute.
 */
package com.welmelin.educationapp;

public class cls_book {


    int id;


    int nbr;
    int read;

    int tp;


    String name;
    String auteur; //auteur


    int years; //date
    int moi;
    int j;
    int h;
    int m;



    /**
     * The arguments don't follow the field order: nb comes before tp1, the date and time parts
     * come next, and rd comes last.
     */
    public cls_book(int ids, String name1,String auteur1,int nb, int tp1, int y, int mo, int jj, int hh, int mm,int rd) {

        id = ids;
        name = name1;
        auteur = auteur1;
        tp = tp1;
        nbr = nb;
        read = rd;

        years = y;
        moi = mo;
        j = jj;
        h = hh;
        m = mm;

    }



    /**
     * nbr, read and auteur have getters but no setters.
     */
    public int getNbr() {
        return nbr;
    }
    public int getRead() {
        return read;
    }


    public String getAuteur() {
        return auteur;
    }

    public int getYears() {
        return years;
    }

    public int getMoi() {
        return moi;
    }

    public int getJ() {
        return j;
    }

    public int getH() {
        return h;
    }

    public int getM() {
        return m;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getTp() {
        return tp;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTp(int tp) {
        this.tp = tp;
    }

    public void setH(int h) {
        this.h = h;
    }

    public void setM(int m) {
        this.m = m;
    }

    public void setYears(int years) {
        this.years = years;
    }

    public void setMoi(int moi) {
        this.moi = moi;
    }

    public void setJ(int j) {
        this.j = j;
    }


}
