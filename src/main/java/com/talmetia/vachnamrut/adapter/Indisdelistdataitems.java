/*
 * Holds one string value, read and written through a getter and setter.
 */
package com.talmetia.vachnamrut.adapter;

public class Indisdelistdataitems {

String idlist;

    public String getIdlist() {
        return idlist;
    }

    public void setIdlist(String idlist) {
        this.idlist = idlist;
    }
}
