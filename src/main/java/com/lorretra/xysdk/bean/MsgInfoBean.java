/*
 * Reply with a list of messages; each Info carries title, body, date, id and a link string whose
 * format, per its field comment, chooses between opening an app detail page and a web page.
 */
package com.lorretra.xysdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 消息列表
 */
public class MsgInfoBean extends BaseResultBean {

    private static final long serialVersionUID = 1L;

    /**
     * getMsg returns this list directly; it is null if never filled.
     */
    private List<Info> msg;

    public List<Info> getMsg() {
        return msg;
    }

    public static class Info implements Serializable {

        private static final long serialVersionUID = 1L;

        private String body;
        /**
         * Kept as a string; no format is fixed or parsed in this class.
         */
        private String date;
        private String id;
        /**
         * "app:&lt;id&gt;[-&lt;name&gt;]" 打开市场详情，"http..." 打开网页
         */
        private String linkurl;
        private String title;

        public String getBody() {
            return body;
        }

        public String getDate() {
            return date;
        }

        public String getId() {
            return id;
        }

        public String getLinkurl() {
            return linkurl;
        }

        public String getTitle() {
            return title;
        }
    }
}
