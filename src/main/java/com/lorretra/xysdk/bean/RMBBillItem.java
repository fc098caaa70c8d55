/*
 * Display row for one cash payment record, built in code from strings already formatted; like
 * BillBean it carries a showDetails flag that starts false and is flipped to expand or collapse
 * the row.
 */
package com.lorretra.xysdk.bean;

/**
 * 现金充值记录的一行
 */
public class RMBBillItem {

    private String title;
    private String info;
    private String date;
    private String amount;
    private String channel;
    private String orderNumber;
    private boolean showDetails;

    public RMBBillItem(String title, String info, String date, String amount, String channel, String orderNumber) {
        this.title = title;
        this.info = info;
        this.date = date;
        // A display string, so any conversion from the int cents of RMBBillResultBean.Record must
        // be done before building the row.
        this.amount = amount;
        this.channel = channel;
        this.orderNumber = orderNumber;
    }

    public String getTitle() {
        return title;
    }

    public String getInfo() {
        return info;
    }

    public String getDate() {
        return date;
    }

    public String getAmount() {
        return amount;
    }

    public String getChannel() {
        return channel;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public boolean isShowDetails() {
        return showDetails;
    }

    public void setShowDetails(boolean showDetails) {
        this.showDetails = showDetails;
    }
}
