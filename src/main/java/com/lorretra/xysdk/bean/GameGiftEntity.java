/*
 * Reply carrying a list of gift packs under name, with rc inherited. NameBean describes one gift
 * pack and is also the base of GameGiftResultBean.GameGifts, and GiftListResult extends this
 * class, so a field change here alters all those replies.
 */
package com.lorretra.xysdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 按游戏名查到的礼包列表（GetGiftsName2）
 */
public class GameGiftEntity extends BaseResultBean {

    private static final long serialVersionUID = 1L;

    /**
     * Holds NameBean gift entries; getName returns this list itself, which is null if never
     * filled.
     */
    private List<NameBean> name;

    public List<NameBean> getName() {
        return name;
    }

    public static class NameBean implements Serializable {

        private static final long serialVersionUID = 1L;

        private String content;
        /**
         * 截止日期 yyyy-MM-dd
         */
        private String date;
        private String game_name;
        private String giftId;
        private String icon;
        /**
         * left and total are plain ints with no relation enforced here, so a caller computing left
         * / total must guard against total 0.
         */
        private int left;
        private String method;
        private String name;
        private int total;

        public String getContent() {
            return content;
        }

        public String getDate() {
            return date;
        }

        public String getGame_name() {
            return game_name;
        }

        public String getGiftId() {
            return giftId;
        }

        public String getIcon() {
            return icon;
        }

        public int getLeft() {
            return left;
        }

        public String getMethod() {
            return method;
        }

        public String getName() {
            return name;
        }

        public int getTotal() {
            return total;
        }
    }
}
