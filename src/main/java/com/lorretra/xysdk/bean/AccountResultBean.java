/*
 * Carries account figures (balance, soon-to-expire balance and its time, points, last year's
 * points, points expiry, experience, experience to next level and level) as int fields that each
 * start at -1. A field that is never set keeps -1, so a reader can tell an absent value from a
 * real 0. It adds these to whatever BaseResultBean holds and is Serializable as one object.
 */
package com.lorretra.xysdk.bean;

import java.io.Serializable;

public class AccountResultBean extends BaseResultBean implements Serializable {

    /**
     * Fixed at 1L; changing it makes streams written with the old value fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;


    ///账号余额
    private int xymoney = -1;
    ///账号最近过期余额
    private int recentoverduexymoney = -1;
    ///账号最近过期时间
    private int recentoverduetime = -1;
    ///积点
    private int points = -1;
    ///去年的积点
    private int lastyearpoints = -1;
    ///积点过期日期
    private int points_overdue_date = -1;
    ///账号经验值
    private int experience = -1;
    ///距离下一个等级的经验值
    private int nextlevelexperience = -1;
    ///账号等级
    private int level = -1;


    public int getExperience() {
        return experience;
    }

    public int getLastyearpoints() {
        return lastyearpoints;
    }

    public int getLevel() {
        return level;
    }

    public int getNextlevelexperience() {
        return nextlevelexperience;
    }

    public int getPoints() {
        return points;
    }

    public int getPoints_overdue_date() {
        return points_overdue_date;
    }

    /**
     * Returned as int like every field here, whereas CouponBaseBean keeps its start and end times
     * as long.
     */
    public int getRecentoverduetime() {
        return recentoverduetime;
    }

    public int getRecentoverduexymoney() {
        return recentoverduexymoney;
    }

    public int getXymoney() {
        return xymoney;
    }

    public void setExperience(int experience) {
        this.experience = experience;
    }

    public void setLastyearpoints(int lastyearpoints) {
        this.lastyearpoints = lastyearpoints;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setNextlevelexperience(int nextlevelexperience) {
        this.nextlevelexperience = nextlevelexperience;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setPoints_overdue_date(int points_overdue_date) {
        this.points_overdue_date = points_overdue_date;
    }

    public void setRecentoverduetime(int recentoverduetime) {
        this.recentoverduetime = recentoverduetime;
    }

    public void setRecentoverduexymoney(int recentoverduexymoney) {
        this.recentoverduexymoney = recentoverduexymoney;
    }

    public void setXymoney(int xymoney) {
        this.xymoney = xymoney;
    }
}
