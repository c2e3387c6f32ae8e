package com.welmelin.educationapp;

/**
 * Holds a planning's id and name.
 */
public class cls_plan {


    int id;
    String name;


    /**
     * Both values are stored as given. The name is not trimmed or checked here.
     */
    public cls_plan(int ids, String n) {

        id = ids;
        name = n;

    }


}
