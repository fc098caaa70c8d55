/*
 * Rebate info reply with rc inherited; rebatetype decides whether maxrebate or the rebates list
 * applies, and each Stage gives a range in cents with a percentage ratio.
 */
package com.lorretra.xysdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 充值返利信息：rebatetype为"random"时看maxrebate，为"stage"时看rebates各档
 */
public class RebateResultBean extends BaseResultBean {

    private static final long serialVersionUID = 1L;

    private int privilegeused;
    private String rebatetype;
    private int maxrebate;
    /**
     * Kept in the order received; nothing here sorts the stages or checks that their ranges do not
     * overlap.
     */
    private List<Stage> rebates;
    /**
     * 用户还没有充值过（首充）
     */
    private boolean userfirstpaid;

    public int getPrivilegeused() {
        return privilegeused;
    }

    /**
     * A string, so compare with equals; a null rebatetype matches neither case.
     */
    public String getRebatetype() {
        return rebatetype;
    }

    public int getMaxrebate() {
        return maxrebate;
    }

    public List<Stage> getRebates() {
        return rebates;
    }

    public boolean isUserFirstPaid() {
        return userfirstpaid;
    }

    /**
     * 一档返利：金额以分计，rebateratio为百分比
     */
    public static class Stage implements Serializable {

        private static final long serialVersionUID = 1L;

        private int minmoney;
        private int maxmoney;
        /**
         * A percentage: a payment of 10000 cents in a stage with ratio 5 earns 10000 * 5 / 100 =
         * 500 cents.
         */
        private float rebateratio;

        public int getMinmoney() {
            return minmoney;
        }

        public int getMaxmoney() {
            return maxmoney;
        }

        public float getRebateratio() {
            return rebateratio;
        }
    }
}
