/*
 * Describes one level-up result under levelup: an Info with an icon URL, a level as String, a
 * notice and a list of Privilege entries, each holding only an icon URL and a name. Privilege is a
 * smaller shape than LevelListResultBean.PrivilegesInfo, with no description, enable flag or
 * level.
 */
package com.lorretra.xysdk.bean;

import java.io.Serializable;
import java.util.List;

public class LevelUpBaseBean extends BaseResultBean implements Serializable {

    private static final long serialVersionUID = 1L;


    private Info levelup;

    public Info getLevelup() {
        return levelup;
    }

    public void setLevelup(Info levelup) {
        this.levelup = levelup;
    }

    public static class Privilege implements Serializable {

        private static final long serialVersionUID = 1L;

        private String iconurl;
        private String name;

        public String getIconurl() {
            return iconurl;
        }

        public String getName() {
            return name;
        }

        public void setIconurl(String iconurl) {
            this.iconurl = iconurl;
        }

        public void setName(String name) {
            this.name = name;
        }

    }

    public static class Info implements Serializable {

        private static final long serialVersionUID = 1L;
        private String iconurl;
        /**
         * Text, not int, so it must be parsed before comparing with the int levels in
         * LevelResultBean.
         */
        private String level;
        private String notice;
        /**
         * Null until set; the getter returns the stored list, so changes made through it show up
         * in this Info.
         */
        private List<Privilege> privileges;

        public String getIconurl() {
            return iconurl;
        }

        public String getLevel() {
            return level;
        }

        public String getNotice() {
            return notice;
        }

        public List<Privilege> getPrivileges() {
            return privileges;
        }

        public void setIconurl(String iconurl) {
            this.iconurl = iconurl;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public void setNotice(String notice) {
            this.notice = notice;
        }

        public void setPrivileges(List<Privilege> privileges) {
            this.privileges = privileges;
        }

    }

}
