/*
 * Adds one int, bookingcount, to the base result; it reads 0 when never set, since no initializer
 * overrides the int default.
 */
package com.lorretra.xysdk.bean;

import java.io.Serializable;

public class BookResultBean extends BaseResultBean implements Serializable{

    private static final long serialVersionUID = 1L;

    private int bookingcount;
    

    public int getBookingcount() {
        return bookingcount;
    }

    public void setBookingcount(int bookingcount) {
        this.bookingcount = bookingcount;
    }
}
