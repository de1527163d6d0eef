/*
 * Wraps one search string in an object; the string is stored as passed, null included.
 */
package com.melrivel.wallpager.entity;

public class SearchEvent {
    private String searchstr;

    public SearchEvent(String searchstr) {
        this.searchstr = searchstr;
    }

    public String getSearchstr() {
        return searchstr;
    }

    public void setSearchstr(String searchstr) {
        this.searchstr = searchstr;
    }
}
