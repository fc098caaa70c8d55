/*
 * One page of coin records: count is the total number of records, recorders holds only this page.
 * Each Record gives a signed amount in cents and createtime in seconds, and grouping records by
 * eventid into one bill is left to the caller.
 */
package com.lorretra.xysdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 逍遥币账单一页：count为总条数，同一eventid的多条记录属于同一笔账
 */
public class XYBBillResultBean extends BaseResultBean {

    private static final long serialVersionUID = 1L;

    /**
     * The total across all pages, so paging can stop once that many records are loaded; with 45
     * and pages of 20, three requests are needed.
     */
    private int count;
    private List<Record> recorders;

    public int getCount() {
        return count;
    }

    public List<Record> getRecorders() {
        return recorders;
    }

    public static class Record implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * A string, so compare with equals when grouping records that share it.
         */
        private String eventid;
        private String appname;
        /**
         * 变动数量，分；支出为负
         */
        private int amount;
        private String xybno;
        private String billno;
        private String billcategory;
        /**
         * 秒
         */
        private long createtime;
        private String subject;

        public String getEventid() {
            return eventid;
        }

        public String getAppname() {
            return appname;
        }

        /**
         * Signed cents: -500 is a 5.00 outflow and 500 a 5.00 inflow.
         */
        public int getAmount() {
            return amount;
        }

        public String getXybno() {
            return xybno;
        }

        public String getBillno() {
            return billno;
        }

        public String getBillcategory() {
            return billcategory;
        }

        /**
         * In seconds; multiply by 1000L before building a Date.
         */
        public long getCreatetime() {
            return createtime;
        }

        public String getSubject() {
            return subject;
        }
    }
}
