package com.lorretra.xysdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * tickets can be null when the response omits it.
 */
public class CouponOwnedInfo extends BaseResultBean implements Serializable{

	private static final long serialVersionUID = 1L;
	private List<CouponBaseBean> tickets;
	public List<CouponBaseBean> getTickets() {
		return tickets;
	}
	public void setTickets(List<CouponBaseBean> tickets) {
		this.tickets = tickets;
	}
	
}
