/*
 * Turns server response records into the beans the SDK screens display. Each list method returns a
 * new list, built in input order. Amounts arrive as integer fen and are divided by 100 before
 * TextFormatter formats them, and dates and times also go through TextFormatter. Coin records are
 * merged by event id into one bill with line items, while cash records map one to one. The three
 * welfare converters all build WelfareInfoBean and mark the source with the first constructor
 * argument: 1 for activities, 2 for coupons and 3 for gifts.
 */
package com.lorretra.xysdk.util;

import com.lorretra.xysdk.bean.AppBean;
import com.lorretra.xysdk.bean.BillBean;
import com.lorretra.xysdk.bean.CouponBaseBean;
import com.lorretra.xysdk.bean.QrCodeBean;
import com.lorretra.xysdk.bean.RMBBillItem;
import com.lorretra.xysdk.bean.RMBBillResultBean;
import com.lorretra.xysdk.bean.WelfareActivityBean;
import com.lorretra.xysdk.bean.WelfareGiftBean;
import com.lorretra.xysdk.bean.WelfareInfoBean;
import com.lorretra.xysdk.bean.XYBBillResultBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 把服务器数据转换成界面使用的数据，输入为null时返回空列表
 */
public class DataConverter {

    /**
     * 下载二维码：二维码内容为应用的下载地址
     */
    public static QrCodeBean AppInfo2QrCodeInfo(AppBean.AppInfo info) {
        // The QR code is built from the icon, the name and the download address, in that order,
        // taken straight from the AppInfo.
        return new QrCodeBean(info.getIconUrl(), info.getName(), info.getDownloadUrl());
    }

    /**
     * 逍遥币记录按eventid合并成一笔账，合计金额，每条记录作为一条明细；金额以分计
     */
    public static List<BillBean> XYBillRecord2ListXYBUIData(List<XYBBillResultBean.Record> records) {
        List<BillBean> result = new ArrayList<>();
        if (records == null) {
            return result;
        }
        // LinkedHashMap keeps event ids in the order they first appear, so the bill list follows
        // the order of the input records; records with a null event id form one group of their
        // own.
        Map<String, List<XYBBillResultBean.Record>> events = new LinkedHashMap<>();
        for (XYBBillResultBean.Record record : records) {
            List<XYBBillResultBean.Record> group = events.get(record.getEventid());
            if (group == null) {
                group = new ArrayList<>();
                events.put(record.getEventid(), group);
            }
            group.add(record);
        }
        for (List<XYBBillResultBean.Record> group : events.values()) {
            // The first record of each group supplies the subject, category, app name and time
            // shown for the whole bill; a group is never empty because it is only created when a
            // record is added.
            XYBBillResultBean.Record first = group.get(0);
            int total = 0;
            List<BillBean.BillDetailBean> details = new ArrayList<>();
            for (XYBBillResultBean.Record record : group) {
                // Total is summed in fen. For example, records of 300 and 200 with the same event
                // id give one bill with total 500, formatted from 5.0, and two details formatted
                // from 3.0 and 2.0.
                total += record.getAmount();
                details.add(new BillBean.BillDetailBean(record.getBillno(), record.getXybno(),
                        TextFormatter.getAmount(record.getAmount() / 100d)));
            }
            // The category is turned from null into an empty string so the screen never receives
            // null for it; subject and app name are passed as they are.
            result.add(new BillBean(first.getSubject(), nonNull(first.getBillcategory()), first.getAppname(),
                    TextFormatter.getDateTime(first.getCreatetime()), TextFormatter.getAmount(total / 100d), details));
        }
        return result;
    }

    /**
     * 现金充值记录，金额以分计
     */
    public static List<RMBBillItem> RMBillRecord2ListRMBUIData(List<RMBBillResultBean.Record> records) {
        List<RMBBillItem> result = new ArrayList<>();
        if (records == null) {
            return result;
        }
        for (RMBBillResultBean.Record record : records) {
            // Each cash record becomes one item; the amount goes through getUnsignedAmount rather
            // than getAmount, and a null pay type becomes an empty string.
            result.add(new RMBBillItem(record.getSubject(), record.getAppname(),
                    TextFormatter.getDateTime(record.getCreatetime()),
                    TextFormatter.getUnsignedAmount(record.getAmount() / 100d),
                    nonNull(record.getPaytype()), record.getOrderno()));
        }
        return result;
    }

    public static List<WelfareInfoBean> WelfareActivity2WelfareBeanInfo(List<WelfareActivityBean.Info> list) {
        List<WelfareInfoBean> result = new ArrayList<>();
        if (list == null) {
            return result;
        }
        for (WelfareActivityBean.Info info : list) {
            // Activities use type 1 and carry a link and method, but have no id and no gift state
            // or code.
            result.add(new WelfareInfoBean(1, null, info.getTitle(), TextFormatter.getDate(info.getStartdate()),
                    TextFormatter.getDate(info.getEnddate()), info.getDescription(), info.getUrl(), info.getMethod(),
                    null, null));
        }
        return result;
    }

    public static List<WelfareInfoBean> CouponsInfo2WelfareBeanInfo(List<CouponBaseBean> list) {
        List<WelfareInfoBean> result = new ArrayList<>();
        if (list == null) {
            return result;
        }
        for (CouponBaseBean coupon : list) {
            // Coupons use type 2, with the numeric id turned into text and the notice used as the
            // description; they have no link, method or gift fields.
            result.add(new WelfareInfoBean(2, String.valueOf(coupon.getId()), coupon.getName(),
                    TextFormatter.getDate(coupon.getStartdate()), TextFormatter.getDate(coupon.getEnddate()),
                    coupon.getNotice(), null, null, null, null));
        }
        return result;
    }

    /**
     * 礼包都是未领取状态（"0"），领取后由界面改为"1"并填入礼包码
     */
    public static List<WelfareInfoBean> WelfareGift2WelfareBeanInfo(List<WelfareGiftBean.Info> list) {
        List<WelfareInfoBean> result = new ArrayList<>();
        if (list == null) {
            return result;
        }
        for (WelfareGiftBean.Info info : list) {
            // Gifts use type 3 and start with state "0" and an empty code; their end date is read
            // from getDate, not from a field named like the start date.
            result.add(new WelfareInfoBean(3, info.getGiftId(), info.getName(), TextFormatter.getDate(info.getStart_date()),
                    TextFormatter.getDate(info.getDate()), info.getContent(), null, info.getMethod(), "0", ""));
        }
        return result;
    }

    /**
     * Maps null to an empty string and returns every other value unchanged.
     */
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
