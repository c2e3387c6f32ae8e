/*
 * Holds a goal record with its own id, two linked ids (ids and idm) and a float value, all set by
 * the constructor and read through getters.
 */
package com.welmelin.educationapp;

public class cls_goal {


    int id;


    float val;

    int ids;

    int idm;


    public cls_goal(int id, int ids, int idm, float vl) {

        this.id = id;

        this.ids = ids;
        this.idm = idm;

        this.val = vl;

    }


    public float getVal() {
        return val;
    }

    public int getId() {
        return id;
    }

    public int getIds() {
        return ids;
    }

    public int getIdm() {
        return idm;
    }


}
