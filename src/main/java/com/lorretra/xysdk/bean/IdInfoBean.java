/*
 * Wraps one Info under idcard holding a verified name and an ID number, both Strings; idcard stays
 * null if never set.
 */
package com.lorretra.xysdk.bean;

import java.io.Serializable;

public class IdInfoBean extends BaseResultBean implements Serializable {

    private static final long serialVersionUID = 1L;


    private Info idcard;

    public Info getIdcard() {
        return idcard;
    }

    public void setIdcard(Info idcard) {
        this.idcard = idcard;
    }

    public static class Info implements Serializable {

        private static final long serialVersionUID = 1L;
        /**
         * 实名认证名称
         */
        private String name;
        /**
         * 身份证
         */
        private String idnumber;

        /**
         * Kept as text, so no digits are lost to numeric conversion and the getter returns exactly
         * what was stored.
         */
        public String getIdnumber() {
            return idnumber;
        }

        public String getName() {
            return name;
        }

        public void setIdnumber(String idnumber) {
            this.idnumber = idnumber;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

}
