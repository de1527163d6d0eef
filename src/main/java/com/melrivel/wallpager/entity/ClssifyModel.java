/*
 * Holds one category entry that LitePal stores as a row and that can be passed between Android
 * components as a Parcelable. LlModel.getFldata loads the rows whose lljl equals its id. The pic
 * field lives only in memory and in the parcel, not in the table. The three constructors fill
 * different subsets of the fields.
 */
package com.melrivel.wallpager.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class ClssifyModel extends LitePalSupport implements Parcelable {
    public int type;
    public long id;
    public String name;
    public String tags;
    public String type1;
    public String time;
    public String picture;
    public int dynamic;
    public int parentid;
    public long lljl;

    /**
     * The annotation keeps this out of the table, so a row read back from LitePal has pic 0; it
     * still travels in the parcel.
     */
    @Column(ignore = true)
    public int pic;


    /**
     * Stores its first argument in dynamic, not in type, so new ClssifyModel(2, name, 5) has
     * dynamic 2, type 0 and id 5.
     */
    public ClssifyModel(int type, String name, long id) {
        this.name = name;
        this.id = id;
        this.dynamic = type;
    }

    public ClssifyModel() {
    }

    /**
     * Sets only pic and name, leaving id 0 and every string other than name null.
     */
    public ClssifyModel(int pic, String name) {
        this.name = name;
        this.pic = pic;
    }


    public static final Creator<ClssifyModel> CREATOR = new Creator<ClssifyModel>() {
        @Override
        public ClssifyModel createFromParcel(Parcel in) {
            return new ClssifyModel(in);
        }

        @Override
        public ClssifyModel[] newArray(int size) {
            return new ClssifyModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the Parcel constructor exactly. time is not written, so a
     * copy read back has time null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.name);
        dest.writeInt(this.type);
        dest.writeString(this.type1);
        dest.writeString(this.tags);
        dest.writeString(this.picture);
        dest.writeInt(this.dynamic);
        dest.writeInt(this.parentid);
        dest.writeLong(this.lljl);
        dest.writeLong(this.id);
        dest.writeInt(this.pic);
    }

    /**
     * Reads back in writeToParcel's order, starting with name.
     */
    protected ClssifyModel(Parcel in) {

        this.name = in.readString();
        this.type = in.readInt();
        this.type1 = in.readString();
        this.tags = in.readString();
        this.picture = in.readString();
        this.dynamic = in.readInt();
        this.parentid = in.readInt();
        this.lljl = in.readLong();
        this.id = in.readLong();
        this.pic = in.readInt();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getType1() {
        return type1;
    }

    public void setType1(String type1) {
        this.type1 = type1;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public int getDynamic() {
        return dynamic;
    }

    public void setDynamic(int dynamic) {
        this.dynamic = dynamic;
    }

    public int getParentid() {
        return parentid;
    }

    public void setParentid(int parentid) {
        this.parentid = parentid;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getPic() {
        return pic;
    }

    public void setPic(int pic) {
        this.pic = pic;
    }

    public void setLljl(long lljl) {
        this.lljl = lljl;
    }
}
