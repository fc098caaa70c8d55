/*
 * Holds presenttickets, a list of Info entries each pairing a CouponBaseBean with an int count;
 * the list is null until set.
 */
package com.lorretra.xysdk.bean;

import java.io.Serializable;
import java.util.List;

public class CouponPresenterInfo extends BaseResultBean implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private List<Info> presenttickets;
	public List<Info> getPresenttickets() {
		return presenttickets;
	}
	public void setPresenttickets(List<Info> presenttickets) {
		this.presenttickets = presenttickets;
	}

	public static class Info implements Serializable{
		private static final long serialVersionUID = 1L;
		/**
		 * count defaults to 0 and ticket to null when unset, so ticket needs a null check before
		 * its fields are read.
		 */
		private int count;
		private CouponBaseBean ticket;
		public int getCount() {
			return count;
		}
		public CouponBaseBean getTicket() {
			return ticket;
		}
		public void setCount(int count) {
			this.count = count;
		}
		public void setTicket(CouponBaseBean ticket) {
			this.ticket = ticket;
		}
	}
	
}
