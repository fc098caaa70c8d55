/*
 * Holds two lists: levellist, one LevelInfo per level with experience, flag, two icons, monthly
 * rebate and ticket details; and privileges, one PrivilegesInfo per privilege with description,
 * enable flag, icon, level, name and note. Both nested types store every value as a String, unlike
 * LevelResultBean.Info, whose int fields default to -1. The lists are independent: the only value
 * they share is the level string, and nothing here links or sorts them.
 */
package com.lorretra.xysdk.bean;

import java.io.Serializable;
import java.util.List;

public class LevelListResultBean extends BaseResultBean implements Serializable {

    private static final long serialVersionUID = 1L;


    /**
     * Either list is null until set; the getters return the stored list itself, not a copy.
     */
    private List<LevelInfo> levellist;
    private List<PrivilegesInfo> privileges;


    public List<LevelInfo> getLevellist() {
        return levellist;
    }

    public List<PrivilegesInfo> getPrivileges() {
        return privileges;
    }

    public void setLevellist(List<LevelInfo> levellist) {
        this.levellist = levellist;
    }

    public void setPrivileges(List<PrivilegesInfo> privileges) {
        this.privileges = privileges;
    }

    public static class PrivilegesInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        private String description;
        /**
         * Text rather than boolean, so Boolean.parseBoolean(getEnable()) is true only for "true"
         * (any case) and false for "1".
         */
        private String enable;
        private String iconurl;
        /**
         * A String, so sorting by it as text puts "10" before "2"; it has to be parsed to an int
         * before ordering.
         */
        private String level;
        private String name;
        private String note;

        public String getDescription() {
            return description;
        }

        public String getEnable() {
            return enable;
        }

        public String getIconurl() {
            return iconurl;
        }

        public String getLevel() {
            return level;
        }

        public String getName() {
            return name;
        }

        public String getNote() {
            return note;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setEnable(String enable) {
            this.enable = enable;
        }

        public void setIconurl(String iconurl) {
            this.iconurl = iconurl;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNote(String note) {
            this.note = note;
        }
    }


    public static class LevelInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * experience and level are Strings here while LevelResultBean.Info holds the same kinds of
         * values as int, so moving data between the two needs parsing.
         */
        private String experience;
        private String flag;
        private String iconurl1;
        private String iconurl2;
        private String level;
        private String monthrechargerebate;
        /**
         * ticketcount, ticketid and ticketname are separate Strings with no check that they agree;
         * a level can carry a name with a null id.
         */
        private String ticketcount;
        private String ticketid;
        private String ticketname;

        public String getExperience() {
            return experience;
        }

        public String getFlag() {
            return flag;
        }

        public String getIconurl1() {
            return iconurl1;
        }

        public String getIconurl2() {
            return iconurl2;
        }

        public String getLevel() {
            return level;
        }

        public String getMonthrechargerebate() {
            return monthrechargerebate;
        }

        public String getTicketcount() {
            return ticketcount;
        }

        public String getTicketid() {
            return ticketid;
        }

        public String getTicketname() {
            return ticketname;
        }

        public void setExperience(String experience) {
            this.experience = experience;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }

        public void setIconurl1(String iconurl1) {
            this.iconurl1 = iconurl1;
        }

        public void setIconurl2(String iconurl2) {
            this.iconurl2 = iconurl2;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public void setMonthrechargerebate(String monthrechargerebate) {
            this.monthrechargerebate = monthrechargerebate;
        }

        public void setTicketcount(String ticketcount) {
            this.ticketcount = ticketcount;
        }

        public void setTicketid(String ticketid) {
            this.ticketid = ticketid;
        }

        public void setTicketname(String ticketname) {
            this.ticketname = ticketname;
        }
    }
}
