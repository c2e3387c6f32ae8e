/*
 * Holds one note record: its id, idm and ids, the value val, a date split into year, month and
 * day, a type, a text and cof. The constructor assigns its arguments in order, and the class
 * exposes only getters. val is the field that the scale converters rescale.
 */
package com.welmelin.educationapp;

public class note {
    int id;
    int idm;
    int ids;
    float val;
    int year;
    int mo;
    int day;
    int type;
    String notes;
    int cof;



    public int getId(){return  id;}
    public int getCof(){return  cof;}
    public int getIdm(){return  idm;}
    public int getIds(){return  ids;}
    public float getVal(){return  val;}
    public int getYear(){return  year;}
    public int getMo(){return  mo;}
    public int getDay(){return  day;}
    public int getType(){return  type;}
    public String getNotes(){return  notes;}

    public note(int id, int idmm, int idss,float vl, int y, int moo, int dd,int tp,String nt,int co) {
        this.id=id;
        idm=idmm ;
        ids=idss;
        val=vl;
        year=y;
        mo=moo;
        day=dd;
        type=tp;
        notes=nt;
        cof=co;

    }

}
