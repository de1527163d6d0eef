/*
 * A named entry that groups wallpapers, stored through LitePal and shown in a multi-item list. Its
 * wallpapers are not stored with it but looked up by title on every getList call.
 */
package com.melrivel.wallpager.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.melrivel.wallpager.App;

import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

public class Bizhizj extends LitePalSupport implements MultiItemEntity {

    /**
     * LlModel splits rows by this value: 1 or 2 go to getTjdata, and 3 goes to getZldata.
     */
    public int type;
    private List<Bizhi> list;
    public Long lljl;
    public String name;
    public Long id;
    public String tags;
    public String time;
    public String picpath;
    public int size;
    public int iscollect = 0;

    public Bizhizj() {
    }

    /**
     * Runs a fresh query on every call. It matches Bizhi rows whose title contains name, with
     * dynamic 2 and lljl 0, and returns at most size rows; the DIY build also requires llmodel_id
     * to be null. For name "sky" and size 6 the pattern is "%sky%" and up to six rows come back. A
     * null name becomes the pattern "%null%".
     */
    public List<Bizhi> getList() {
        return App.getInstance().isDiyVersion() ?
                LitePal.where("  title like ?  and dynamic = 2 and lljl =0 and llmodel_id is null", "%" + name + "%").limit(size).find(Bizhi.class) :
                LitePal.where("  title like ?  and dynamic = 2 and lljl =0 ", "%" + name + "%").limit(size).find(Bizhi.class);
    }

    @Override
    public int getItemType() {
        return 100;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getPicpath() {
        return picpath;
    }

    public void setPicpath(String picpath) {
        this.picpath = picpath;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIscollect() {
        return iscollect;
    }

    public void setIscollect(int iscollect) {
        this.iscollect = iscollect;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setLljl(Long lljl) {
        this.lljl = lljl;
    }

    public void setList(List<Bizhi> list) {
        this.list = list;
    }
}
