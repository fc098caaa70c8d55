/*
 * Holds one bill record as eight fields filled through setters. amount is the only numeric field;
 * every other field, createtime included, is kept as a String.
 */
package com.lorretra.xysdk.tools;

/**
 * 逍遥币账单的一条记录
 */
public class BillRecord {

    private String eventid;
    private String appname;
    /**
     * An int, so a fractional or non-numeric amount cannot be stored here.
     */
    private int amount;
    private String xybno;
    private String billno;
    private String category;
    private String createtime;
    private String subject;

    public void setEventid(String eventid) {
        this.eventid = eventid;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setXybno(String xybno) {
        this.xybno = xybno;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
