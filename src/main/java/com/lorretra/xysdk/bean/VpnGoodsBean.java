/*
 * Reply listing purchasable packages; each Goods has id and name strings plus int days and an int
 * price in cents.
 */
package com.lorretra.xysdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 加速器套餐列表（getpackagelist）
 */
public class VpnGoodsBean extends BaseResultBean {

    private static final long serialVersionUID = 1L;

    private List<Goods> list;

    public List<Goods> getList() {
        return list;
    }

    public static class Goods implements Serializable {

        private static final long serialVersionUID = 1L;

        private String id;
        private String name;
        /**
         * 天数
         */
        private int days;
        /**
         * 价格，单位分
         */
        private int price;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getDays() {
            return days;
        }

        /**
         * In cents, so 1500 shows as 15.00; divide by 100.0 to keep the fraction.
         */
        public int getPrice() {
            return price;
        }
    }
}
