/*
 * Describes one wallpaper as a LitePal row that can also be shown in a multi-item list and passed
 * between Android components as a Parcelable. The int flags islike, iscollection, isdownload and
 * isset start at 0. isFreeSet reads last_ad_time together with AdConfig to decide whether setting
 * is free today. writeToParcel and the Parcel constructor form a pair whose field order must stay
 * identical.
 */
package com.melrivel.wallpager.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.melrivel.wallpager.ad.AdConfig;
import com.melrivel.wallpager.util.DateUtils;

import org.litepal.crud.LitePalSupport;

public class Bizhi extends LitePalSupport implements MultiItemEntity, Parcelable {
    public long id;
    public String type1;
    public String type2;
    public String title;
    public String smallpicture;
    public String bigpicture;
    public String tags;
    /**
     * Bizhizj.getList only picks rows where this equals 2.
     */
    public int dynamic;
    public int like;
    public int islike = 0;
    public int collection;
    public int iscollection = 0;
    public int downloadnum;
    public int isdownload = 0;
    public int isset = 0;
    public String time;
    /**
     * Links the row to an LlModel: LlModel.getPicdata selects rows whose lljl equals its id, and
     * Bizhizj.getList takes only rows with lljl 0.
     */
    public Long lljl;
    /**
     * Epoch milliseconds, the same scale as the System.currentTimeMillis value that isFreeSet
     * compares it with.
     */
    public Long last_ad_time = 0L;

    public Bizhi() {

    }

    public boolean isFreeSet() {
        // True only off Huawei and when an ad was watched for it today; a null last_ad_time counts
        // as 0, which is never today.
        return !AdConfig.isHuawei() && DateUtils.isSameDay(last_ad_time == null ? 0L : last_ad_time, System.currentTimeMillis());
    }

    @Override
    public int getItemType() {
        // View type reported to the multi-item adapter; Bizhizj also returns 100, so the adapter
        // cannot tell the two apart by type.
        return 100;
    }

    /**
     * Rebuilds a Bizhi through the protected Parcel constructor; newArray only allocates an array
     * of nulls of the given size.
     */
    public static final Creator<Bizhi> CREATOR = new Creator<Bizhi>() {
        @Override
        public Bizhi createFromParcel(Parcel in) {
            return new Bizhi(in);
        }

        @Override
        public Bizhi[] newArray(int size) {
            return new Bizhi[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeLong(this.id);
        dest.writeString(this.type1);
        dest.writeString(this.type2);
        dest.writeString(this.title);
        dest.writeString(this.smallpicture);
        dest.writeString(this.bigpicture);
        dest.writeString(this.tags);
        dest.writeInt(this.dynamic);
        dest.writeInt(this.like);
        dest.writeInt(this.islike);
        dest.writeInt(this.collection);
        dest.writeInt(this.iscollection);
        dest.writeInt(this.downloadnum);
        dest.writeInt(this.isdownload);
        dest.writeInt(this.isset);
        // writeLong unboxes last_ad_time, so it must be non-null here. A lljl never set (a wallpaper
        // built with new Bizhi()) is written as 0.
        dest.writeLong(this.lljl == null ? 0L : this.lljl);
        dest.writeLong(this.last_ad_time);
    }

    /**
     * Reads in exactly the order writeToParcel wrote; a mismatch shifts every later field into the
     * wrong slot.
     */
    protected Bizhi(Parcel in) {

        this.id = in.readLong();
        this.type1 = in.readString();
        this.type2 = in.readString();
        this.title = in.readString();
        this.smallpicture = in.readString();
        this.bigpicture = in.readString();
        this.tags = in.readString();
        this.dynamic = in.readInt();
        this.like = in.readInt();
        this.islike = in.readInt();
        this.collection = in.readInt();
        this.iscollection = in.readInt();
        this.downloadnum = in.readInt();
        this.isdownload = in.readInt();
        this.isset = in.readInt();
        // A wallpaper sent with lljl null arrives with lljl 0, never null.
        this.lljl = in.readLong();
        this.last_ad_time = in.readLong();
    }

    public String getType1() {
        return type1;
    }

    public void setType1(String type1) {
        this.type1 = type1;
    }

    public String getType2() {
        return type2;
    }

    public void setType2(String type2) {
        this.type2 = type2;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSmallpicture() {
        return smallpicture;
    }

    public void setSmallpicture(String smallpicture) {
        this.smallpicture = smallpicture;
    }

    public String getBigpicture() {
        return bigpicture;
    }

    public void setBigpicture(String bigpicture) {
        this.bigpicture = bigpicture;
    }

    public int getIscollection() {
        return iscollection;
    }

    public void setIscollection(int iscollection) {
        this.iscollection = iscollection;
    }

    public int getDownloadnum() {
        return downloadnum;
    }

    public void setDownloadnum(int downloadnum) {
        this.downloadnum = downloadnum;
    }

    public int getIsdownload() {
        return isdownload;
    }

    public void setIsdownload(int isdownload) {
        this.isdownload = isdownload;
    }

    public int getIsset() {
        return isset;
    }

    public void setIsset(int isset) {
        this.isset = isset;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setLljl(Long lljl) {
        this.lljl = lljl;
    }
}
