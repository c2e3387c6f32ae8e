package com.welmelin.educationapp;

/**
 * Holds a task: its id, name, date and time split into separate fields, and its repeat (end),
 * 0 for a one-off task.
 */
public class cls_task {


    int id;
    String name;
    int years;
    int moi;
    int j;
    int h;
    int m;
    int end;


    /**
     * Arguments follow the field order. The date and time stay in separate fields, and none of
     * them is range-checked here.
     */
    public cls_task(int ids, String n, int y, int mo, int jj, int hh, int mm, int e) {

        id = ids;
        name = n;
        years = y;
        moi = mo;
        j = jj;
        h = hh;
        m = mm;
        end = e;

    }


    public int getId() {
        return id;
    }

    public String getName() {
        return name;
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

    public int getEnd() {
        return end;
    }


}
