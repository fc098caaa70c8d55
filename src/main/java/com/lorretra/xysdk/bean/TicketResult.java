/*
 * Builds on CouponOwnedInfo and adds ticket and count; a reply of one kind leaves the other kind's
 * field at null or 0.
 */
package com.lorretra.xysdk.bean;

/**
 * 领取优惠券的应答：get_ticket 领到的一张（ticket），get_all_tickets 领到的张数和列表（count, tickets）
 */
public class TicketResult extends CouponOwnedInfo {

    private static final long serialVersionUID = 1L;

    private CouponBaseBean ticket;
    private int count;

    public CouponBaseBean getTicket() {
        return ticket;
    }

    public int getCount() {
        return count;
    }
}
