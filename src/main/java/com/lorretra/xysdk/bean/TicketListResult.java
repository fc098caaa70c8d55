/*
 * Reply holding a list of Ticket entries, each a CouponBaseBean with an added received int.
 */
package com.lorretra.xysdk.bean;

import java.util.List;

/**
 * 游戏发放的优惠券列表（ticket_list）
 */
public class TicketListResult extends BaseResultBean {

    private static final long serialVersionUID = 1L;

    private List<Ticket> tickets;

    public List<Ticket> getTickets() {
        return tickets;
    }

    /**
     * 列表里的一张券，received为1表示用户已领取
     */
    public static class Ticket extends CouponBaseBean {

        /**
         * Compare with 1; any other value, including the default 0, means not received.
         */
        private int received;

        public int getReceived() {
            return received;
        }
    }
}
