/*
 * Pairs a drawable resource id with a label; getlist supplies a fixed set of sixteen labelled
 * icons.
 */
package com.melrivel.wallpager.entity;

import com.bz.ziti.diy.R;

import java.util.ArrayList;
import java.util.List;

public class FlModel {
    /**
     * An R.mipmap resource id.
     */
    private int pic;
    private String name;

    public FlModel(int pic, String name) {
        this.pic = pic;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getPic() {
        return pic;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPic(int pic) {
        this.pic = pic;
    }

    /**
     * Builds a new list on every call, so callers may change it without affecting other callers.
     * Entries keep this order, with icons tab3_ic1 to tab3_ic16 paired in turn with the sixteen
     * labels.
     */
    public static List<FlModel> getlist(){
        List<FlModel> list=new ArrayList<>();
        list.add(new FlModel(R.mipmap.tab3_ic1,"日漫"));
        list.add(new FlModel(R.mipmap.tab3_ic2,"国漫"));
        list.add(new FlModel(R.mipmap.tab3_ic3,"插画"));
        list.add(new FlModel(R.mipmap.tab3_ic4,"游戏"));
        list.add(new FlModel(R.mipmap.tab3_ic5,"二次元"));
        list.add(new FlModel(R.mipmap.tab3_ic6,"唯美"));
        list.add(new FlModel(R.mipmap.tab3_ic7,"美女"));
        list.add(new FlModel(R.mipmap.tab3_ic8,"情侣"));
        list.add(new FlModel(R.mipmap.tab3_ic9,"卡通"));
        list.add(new FlModel(R.mipmap.tab3_ic10,"幻想"));
        list.add(new FlModel(R.mipmap.tab3_ic11,"像素"));
        list.add(new FlModel(R.mipmap.tab3_ic12,"自然"));
        list.add(new FlModel(R.mipmap.tab3_ic13,"音乐"));
        list.add(new FlModel(R.mipmap.tab3_ic14,"复古"));
        list.add(new FlModel(R.mipmap.tab3_ic15,"科幻"));
        list.add(new FlModel(R.mipmap.tab3_ic16,"其他"));

       return list;
    }
}
