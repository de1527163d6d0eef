/*
 * Groups categories, wallpapers and wallpaper groups under one id through the lljl column of each
 * table. Each list getter reruns its LitePal query and overwrites the matching field with the
 * result.
 */
package com.melrivel.wallpager.entity;

import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

public class LlModel extends LitePalSupport {
    public Long id;
    public String time;
    public List<ClssifyModel> fldata;
    private List<Bizhi> picdata;
    public List<Bizhizj> tjdata;
    public List<Bizhizj> zldata;

    /**
     * id must be set before this or any other list getter is called, since id.toString() throws on
     * null.
     */
    public List<ClssifyModel> getFldata() {
        return  fldata=LitePal.where("lljl = ? ",id.toString()).find(ClssifyModel.class);
    }

    public Long getId() {
        return id;
    }

    public List<Bizhi> getPicdata() {
        return  picdata=LitePal.where("lljl =  ?",id.toString()).find(Bizhi.class);
    }

    public String getTime() {
        return time;
    }

    public List<Bizhizj> getTjdata() {
        return  tjdata=LitePal.where("lljl = ? and (type=2 or type=1)",id.toString()).find(Bizhizj.class);
    }

    public List<Bizhizj> getZldata() {
        return  zldata=LitePal.where("lljl = ? and type=3",id.toString()).find(Bizhizj.class);
    }

    public void setTime(String time) {
        this.time = time;
    }
}
