/*
 * One row of a bill list, built in code through the constructor from strings already formatted for
 * display, together with its detail lines. showDetails is the only mutable field and is toggled to
 * expand or collapse the row. BillDetailBean holds one detail line's order number, id and amount,
 * also as display strings.
 */
package com.lorretra.xysdk.bean;

import java.util.List;

/**
 * 逍遥币账单的一行（一笔账），明细为各条逍遥币记录
 */
public class BillBean {

    /**
     * No arithmetic happens here, so nothing checks that totalAmount matches the sum of the detail
     * amounts.
     */
    private String subject;
    private String billCategory;
    private String info;
    private String date;
    private String totalAmount;
    /**
     * Stored as passed, not copied, so later changes to the caller's list show through
     * getLstDetails.
     */
    private List<BillDetailBean> lstDetails;
    /**
     * Starts false, so a new row is collapsed until setShowDetails(true) is called.
     */
    private boolean showDetails;

    public BillBean(String subject, String billCategory, String info, String date, String totalAmount,
                    List<BillDetailBean> lstDetails) {
        this.subject = subject;
        this.billCategory = billCategory;
        this.info = info;
        this.date = date;
        this.totalAmount = totalAmount;
        this.lstDetails = lstDetails;
    }

    public String getSubject() {
        return subject;
    }

    public String getBillCategory() {
        return billCategory;
    }

    public String getInfo() {
        return info;
    }

    public String getDate() {
        return date;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public List<BillDetailBean> getLstDetails() {
        return lstDetails;
    }

    public boolean isShowDetails() {
        return showDetails;
    }

    public void setShowDetails(boolean showDetails) {
        this.showDetails = showDetails;
    }

    public static class BillDetailBean {

        private String orderNumber;
        private String xybId;
        private String amount;

        public BillDetailBean(String orderNumber, String xybId, String amount) {
            this.orderNumber = orderNumber;
            this.xybId = xybId;
            this.amount = amount;
        }

        public String getOrderNumber() {
            return orderNumber;
        }

        public String getXybId() {
            return xybId;
        }

        public String getAmount() {
            return amount;
        }
    }
}
