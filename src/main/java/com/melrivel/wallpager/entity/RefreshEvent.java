/*
 * Event carrying a wallpaper model and its list position, plus the optional manme and mtype
 * strings. Subscribers such as SearchFragment.refresh use pos and model to replace one item in a
 * list.
 */
package com.melrivel.wallpager.entity;

public class RefreshEvent {
    private String manme;
    private String mtype;
    /**
     * Index in the list that opened the details screen; the receiver replaces the item at this
     * index with model.
     */
    private int pos;
    private Bizhi model;

    public RefreshEvent(String manme, String mtype, int pos, Bizhi model) {
        this.manme = manme;
        this.mtype = mtype;
        this.model = model;
        this.pos = pos;
    }

    /**
     * Leaves manme and mtype null; readers of those getters must allow for that.
     */
    public RefreshEvent( int pos,Bizhi model) {
        this.model = model;
        this.pos = pos;
    }

    public String getManme() {
        return manme;
    }

    public Bizhi getModel() {
        return model;
    }

    public String getMtype() {
        return mtype;
    }

    public int getPos() {
        return pos;
    }

    public void setManme(String manme) {
        this.manme = manme;
    }

    public void setModel(Bizhi model) {
        this.model = model;
    }

    public void setMtype(String mtype) {
        this.mtype = mtype;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}
