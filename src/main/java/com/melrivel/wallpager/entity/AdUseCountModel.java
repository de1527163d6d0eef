/*
 * LitePal row that holds a use counter tied to a date string; the fields start as 0, 0 and an
 * empty string.
 */
package com.melrivel.wallpager.entity;

import org.litepal.crud.LitePalSupport;

/**
 * LitePal row; id defaults to 0 even though its type allows null.
 * Java, so Kotlin callers may use both the property form and getX()/setX().
 */
public class AdUseCountModel extends LitePalSupport {
    private Long id = 0L;
    private int useCount = 0;
    /**
     * Starts empty rather than null, so a fresh row can be compared by string without a null
     * check.
     */
    private String dateStr = "";

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getUseCount() {
        return useCount;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }

    public String getDateStr() {
        return dateStr;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }
}
