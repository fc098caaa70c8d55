/*
 * Holds a single Info under levelinfo with id, experience, experience to the next level, level and
 * monthly rebate, all int; levelinfo itself is null until set.
 */
package com.lorretra.xysdk.bean;

import java.io.Serializable;

public class LevelResultBean extends BaseResultBean implements Serializable{


    /**
     * Kept at 1L like the other beans here; the nested Info has its own, checked separately when
     * it is deserialized.
     */
    private static final long serialVersionUID = 1L;

    private Info levelinfo;

    public Info getLevelinfo() {
        return levelinfo;
    }

    public void setLevelinfo(Info levelinfo) {
        this.levelinfo = levelinfo;
    }





    /**
     * Every field starts at -1, so a value never supplied reads as -1 rather than 0; a negative
     * nextlevelexperience means unknown, not already past the level.
     */
    public static class Info implements Serializable{
        private static final long serialVersionUID = 1L;
        ///id
        private int id = -1;
        ///当前等级对应的经验值
        private int experience = -1;
        ///距离下一级别还需要的经验值
        private int nextlevelexperience = -1;
        ///账号等级
        private int level = -1;
        ///该等级每月套餐返利
        private int monthrechargerebate = -1;

        public int getExperience() {
            return experience;
        }

        public int getId() {
            return id;
        }

        public int getLevel() {
            return level;
        }

        public int getMonthrechargerebate() {
            return monthrechargerebate;
        }

        public int getNextlevelexperience() {
            return nextlevelexperience;
        }

        public void setExperience(int experience) {
            this.experience = experience;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setMonthrechargerebate(int monthrechargerebate) {
            this.monthrechargerebate = monthrechargerebate;
        }

        public void setNextlevelexperience(int nextlevelexperience) {
            this.nextlevelexperience = nextlevelexperience;
        }

    }
}
