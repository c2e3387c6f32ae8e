/*
 * Holds a named record with an id and the two ints v1 and v2, set once by the constructor and read
 * through getters.
 */
package com.welmelin.educationapp;

public class cls_notation {



    int id;
    int v1,v2;
    String name;

    public cls_notation(int ids,String n, int vv1, int vv2) {

        id = ids;
        name = n;
        v1 = vv1;
        v2 = vv2;

    }



    public int getV1() {
        return v1;
    }

    public int getV2() {
        return v2;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }



}
