/*
 * Reply listing this game's gifts; each Info has strings for name, content, method and ids plus
 * start and end times in seconds.
 */
package com.lorretra.xysdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 本游戏的礼包列表（GetGiftsByAppid）
 */
public class WelfareGiftBean extends BaseResultBean {

    private static final long serialVersionUID = 1L;

    private List<Info> data;

    public List<Info> getData() {
        return data;
    }

    public static class Info implements Serializable {

        private static final long serialVersionUID = 1L;

        private String content;
        /**
         * 截止时间，秒
         */
        private long date;
        private String game_name;
        private String giftId;
        private String method;
        private String name;
        /**
         * 开始时间，秒
         */
        private long start_date;

        public String getContent() {
            return content;
        }

        /**
         * Seconds, unlike the yyyy-MM-dd string in GameGiftEntity.NameBean.date; multiply by 1000L
         * to get milliseconds before formatting.
         */
        public long getDate() {
            return date;
        }

        public String getGame_name() {
            return game_name;
        }

        public String getGiftId() {
            return giftId;
        }

        public String getMethod() {
            return method;
        }

        public String getName() {
            return name;
        }

        /**
         * Also seconds, so compare it with the current time in seconds, not milliseconds.
         */
        public long getStart_date() {
            return start_date;
        }
    }
}
