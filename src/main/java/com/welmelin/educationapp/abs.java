/*
 * A value holder that only its constructor fills. The fields are package-visible, and id has no
 * getter, so code in this package reads id directly.
 */
package com.welmelin.educationapp;

/**
 * One absence or lateness: its id, date parts, type and time.
 */
public class abs {


    int id;
    int year;
    int mo;
    int day;
    int type;
    int h;
    int m;


    /**
     * The arguments come in the order id, year, month, day, type, hour, minute.
     */
    public abs(int ids, int y, int moo, int dd, int tp, int hh, int mm) {

        id = ids;
        year = y;
        mo = moo;
        day = dd;
        type = tp;
        h = hh;
        m = mm;

    }


    public int getYear() {
        return year;
    }

    public int getMo() {
        return mo;
    }

    public int getDay() {
        return day;
    }

    public int getType() {
        return type;
    }

    public int getH() {
        return h;
    }

    public int getM() {
        return m;
    }


}
