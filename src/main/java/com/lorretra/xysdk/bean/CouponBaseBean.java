/*
 * Describes one coupon or discount offer: id, name, category, limit type, rate, threshold and
 * reduction amounts, start and end times, a usable flag, notice text and a list of app names. It
 * can travel two ways: writeToParcel writes the fields and the Parcel constructor reads them back
 * in the same order, while Java serialization covers its use inside Serializable beans. The two
 * static strings discountType and couponType belong to the class, not to any instance, so neither
 * path carries them.
 */
package com.lorretra.xysdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * Parcelable, and Serializable too because it is held inside Serializable beans; only the Parcel
 * path is written out field by field here.
 */
public class CouponBaseBean implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Static and non-final, so an assignment anywhere changes the value every caller sees for the
     * rest of the process.
     */
    public static String discountType = "discount";
    public static String couponType = "coupon";

    ///满减id
    private int id;
    ///满减名称
    private String name;
    ///满减类型
    private String category;
    ///商品类型
    private String limittype;
    ///折扣
    private int rate;
    ///需要超过的金额
    private int overamount;
    ///减免金额
    private int reduceamount;
    ///开始时间
    private long startdate;
    ///结束时间
    private long enddate;
    ///是否可用
    private int useable;
    ///特权介绍
    private String notice;

    private List<Name> apps;


    public CouponBaseBean() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; swapping two same-typed reads, such as rate
     * and overamount, would not throw but would silently exchange their values.
     */
    protected CouponBaseBean(Parcel in) {
        id = in.readInt();
        name = in.readString();
        category = in.readString();
        limittype = in.readString();
        rate = in.readInt();
        overamount = in.readInt();
        reduceamount = in.readInt();
        startdate = in.readLong();
        enddate = in.readLong();
        useable = in.readInt();
        notice = in.readString();
        // Name is Serializable rather than Parcelable, so each element goes through the Parcel's
        // serializable path; the class loader lets Name resolve, and a null list written by
        // writeList comes back null.
        apps = in.readArrayList(Name.class.getClassLoader());
    }

    /**
     * Parcelable requires this public static CREATOR to rebuild instances; newArray returns an
     * array of nulls of the requested size.
     */
    public static final Creator<CouponBaseBean> CREATOR = new Creator<CouponBaseBean>() {
        @Override
        public CouponBaseBean createFromParcel(Parcel in) {
            return new CouponBaseBean(in);
        }

        @Override
        public CouponBaseBean[] newArray(int size) {
            return new CouponBaseBean[size];
        }
    };

    public List<Name> getApps() {
        return apps;
    }

    public String getCategory() {
        return category;
    }

    public long getEnddate() {
        return enddate;
    }

    public int getId() {
        return id;
    }

    public String getLimittype() {
        return limittype;
    }

    public String getName() {
        return name;
    }

    public String getNotice() {
        return notice;
    }

    public int getOveramount() {
        return overamount;
    }

    public int getRate() {
        return rate;
    }

    public int getReduceamount() {
        return reduceamount;
    }

    public long getStartdate() {
        return startdate;
    }

    public int getUseable() {
        return useable;
    }

    public void setApps(List<Name> apps) {
        this.apps = apps;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setEnddate(long enddate) {
        this.enddate = enddate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLimittype(String limittype) {
        this.limittype = limittype;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setOveramount(int overamount) {
        this.overamount = overamount;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setReduceamount(int reduceamount) {
        this.reduceamount = reduceamount;
    }

    public void setStartdate(long startdate) {
        this.startdate = startdate;
    }

    public void setUseable(int useable) {
        this.useable = useable;
    }

    public static class Name implements Serializable {

        private static final long serialVersionUID = 1L;
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Returns 0 because no field is a file descriptor, the only content the flag marks.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the constructor that reads from the Parcel: int, three strings,
        // three ints, two longs, int, string, list.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(category);
        dest.writeString(limittype);
        dest.writeInt(rate);
        dest.writeInt(overamount);
        dest.writeInt(reduceamount);
        dest.writeLong(startdate);
        dest.writeLong(enddate);
        dest.writeInt(useable);
        dest.writeString(notice);
        dest.writeList(apps);
    }
}
