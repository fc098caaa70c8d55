/*
 * One page of cash payment records, with rc inherited; record holds this page's entries and
 * maxcount an int from the reply. Each Record gives its amount in cents and createtime in seconds,
 * so both need converting for display.
 */
package com.lorretra.xysdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 现金（人民币）充值记录一页
 */
public class RMBBillResultBean extends BaseResultBean {

    private static final long serialVersionUID = 1L;

    private List<Record> record;
    /**
     * Returned as received; nothing here relates it to record.size().
     */
    private int maxcount;

    public List<Record> getRecord() {
        return record;
    }

    public int getMaxcount() {
        return maxcount;
    }

    public static class Record implements Serializable {

        private static final long serialVersionUID = 1L;

        private String subject;
        private String appname;
        /**
         * 金额，分
         */
        private int amount;
        /**
         * 支付方式：alipay、wx_pub_qr、upacp、qpay、bfb
         */
        private String paytype;
        private String orderno;
        /**
         * 秒
         */
        private long createtime;

        public String getSubject() {
            return subject;
        }

        public String getAppname() {
            return appname;
        }

        /**
         * In cents, so 1999 shows as 19.99; divide by 100.0, not 100, to keep the fraction.
         */
        public int getAmount() {
            return amount;
        }

        public String getPaytype() {
            return paytype;
        }

        public String getOrderno() {
            return orderno;
        }

        /**
         * In seconds, so multiply by 1000L before handing it to java.util.Date or Calendar; 60
         * becomes 60000 milliseconds.
         */
        public long getCreatetime() {
            return createtime;
        }
    }
}
