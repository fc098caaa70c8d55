/*
 * Holds an Info with three int amounts: experience granted for binding a phone, points granted for
 * it, and the number of coupons given.
 */
package com.lorretra.xysdk.bean;

import java.io.Serializable;

public class PhoneBindInfoBean extends BaseResultBean implements Serializable {

    private static final long serialVersionUID = 1L;


    /**
     * Named idcard, yet typed as this class's own Info with the phone-binding amounts, not
     * IdInfoBean.Info.
     */
    private Info idcard;

    public static class Info implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * 绑定手机赠送经验
         */
        private int bindphoneexperience;
        /**
         * 绑定手机赠送积点
         */
        private int bindphonepoints;
        /**
         * 赠送优惠券个数
         */
        private int presentticketcount;

        /**
         * All three amounts are ints with no initializer, so an unset amount reads 0, the same as
         * a real grant of nothing.
         */
        public int getBindphoneexperience() {
            return bindphoneexperience;
        }

        public int getBindphonepoints() {
            return bindphonepoints;
        }

        public int getPresentticketcount() {
            return presentticketcount;
        }

        public void setBindphoneexperience(int bindphoneexperience) {
            this.bindphoneexperience = bindphoneexperience;
        }

        public void setBindphonepoints(int bindphonepoints) {
            this.bindphonepoints = bindphonepoints;
        }

        public void setPresentticketcount(int presentticketcount) {
            this.presentticketcount = presentticketcount;
        }
    }
}
