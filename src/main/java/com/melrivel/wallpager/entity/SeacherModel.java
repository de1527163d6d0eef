/*
 * Holds one search string with a count and a type as a LitePal row; the fields are private and
 * reached through getters and setters.
 */
package com.melrivel.wallpager.entity;

import org.litepal.crud.LitePalSupport;

public class SeacherModel extends LitePalSupport {
    private int type;
    private int searchnum;
    private String searchstr;
    private Long id;

    public SeacherModel(int searchnum, String searchstr) {
        this.searchnum = searchnum;
        this.searchstr = searchstr;
    }

    public SeacherModel() {
    }

    public Long getId() {
        return id;
    }

    public int getSearchnum() {
        return searchnum;
    }

    public String getSearchstr() {
        return searchstr;
    }

    public int getType() {
        return type;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setSearchnum(int searchnum) {
        this.searchnum = searchnum;
    }

    public void setSearchstr(String searchstr) {
        this.searchstr = searchstr;
    }

    public void setType(int type) {
        this.type = type;
    }
    /**
     * Leaves searchnum and type at 0 and id null; the two-argument constructor also sets
     * searchnum.
     */
    public SeacherModel(String searchstr) {
        this.searchstr = searchstr;
    }

}
