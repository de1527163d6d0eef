package com.melrivel.wallpager.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.melrivel.wallpager.App;

import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

/**
 * Wallpaper collection row; its wallpapers are fetched by title match rather than stored with it.
 */
public class Bizhizj extends LitePalSupport implements MultiItemEntity {

    public int type;
    public List<Bizhi> list;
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
     * Returns up to size wallpapers whose title contains name, with dynamic 2 and lljl 0; the diy
     * version also needs llmodel_id null. % or _ in name act as wildcards.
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
}
