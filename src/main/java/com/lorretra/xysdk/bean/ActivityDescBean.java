/*
 * Reply carrying one popup activity record in activity, with rc from BaseResultBean. Nothing in
 * this file assigns the fields, and getActivity returns activity without a null check, so callers
 * must handle null.
 */
package com.lorretra.xysdk.bean;

import java.io.Serializable;

/**
 * 充值/活动弹窗信息
 */
public class ActivityDescBean extends BaseResultBean {

    private static final long serialVersionUID = 1L;

    private Info activity;

    public Info getActivity() {
        return activity;
    }

    /**
     * Info must implement Serializable itself, because serializing the reply also serializes this
     * nested field and would otherwise fail with NotSerializableException.
     */
    public static class Info implements Serializable {

        private static final long serialVersionUID = 1L;

        private String url;
        private int displaycount;
        private String imageurl;
        private String link;
        private int displaytime;

        public String getUrl() {
            return url;
        }

        public int getDisplaycount() {
            return displaycount;
        }

        public String getImageurl() {
            return imageurl;
        }

        public String getLink() {
            return link;
        }

        public int getDisplaytime() {
            return displaytime;
        }
    }
}
