/*
 * Reply listing welfare activities; each Info has a title, description and image URL, a url whose
 * meaning depends on method, and start and end times in seconds.
 */
package com.lorretra.xysdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 福利活动列表
 */
public class WelfareActivityBean extends BaseResultBean {

    private static final long serialVersionUID = 1L;

    private List<Info> list;

    public List<Info> getList() {
        return list;
    }

    public static class Info implements Serializable {

        private static final long serialVersionUID = 1L;

        private String title;
        private String description;
        private String imageUrl;
        /**
         * 参与活动的链接，method为"detail"时是市场应用参数，为"activity"/"activityEx"时是网页
         */
        private String url;
        /**
         * A string, so compare with equals; a null method matches none of the values named on url.
         */
        private String method;
        /**
         * 起止时间，秒
         */
        private long startdate;
        /**
         * Seconds like startdate; to compare with System.currentTimeMillis() divide that by 1000
         * first, so 1000000 ms becomes 1000 s.
         */
        private long enddate;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getUrl() {
            return url;
        }

        public String getMethod() {
            return method;
        }

        public long getStartdate() {
            return startdate;
        }

        public long getEnddate() {
            return enddate;
        }
    }
}
