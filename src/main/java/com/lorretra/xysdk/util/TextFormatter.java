/*
 * Builds display text for the SDK: signed and unsigned money amounts, coupon scope messages, dates
 * from second-based timestamps, masked phone numbers, and values parsed from comma-separated
 * "key=value" text. Message text comes from string resources by name through getString, which
 * TipsHelper also uses. getUserInfo serializes the server base parameter map to JSON with Gson.
 */
package com.lorretra.xysdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorretra.xysdk.api.ServerApi;
import com.lorretra.xysdk.bean.CouponBaseBean;
import com.lorretra.xysdk.tools.ResourceUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class TextFormatter {

    /**
     * At least one integer digit and exactly two decimals, e.g. 1234.5 becomes "1234.50" and 0.456
     * becomes "0.46"; the decimal separator follows the default locale.
     */
    static DecimalFormat decimalFormat = new DecimalFormat("######0.00");

    /**
     * Zero gets no sign; e.g. -3.2 gives "-" plus "3.20", and 5 gives "+5.00".
     */
    public static String getAmount(double amount) {
        String prefix = "";
        if (amount > 0)
            prefix = "+";
        if (amount < 0)
            prefix = "-";
        return prefix + getUnsignedAmount(amount);
    }

    /**
     * Empty rangeType returns "", and "full" returns a single message without using nameList.
     */
    public static String getCouponsInfo(Context context, String rangeType, List<CouponBaseBean.Name> nameList) {
        String result = "";
        if (TextUtils.isEmpty(rangeType)) {
            return result;
        }
        String tips1 = "", tips2 = "";
        // An unrecognised rangeType leaves both tips empty, so the result is just the quoted name
        // list.
        switch (rangeType) {
            case "full":
                result = getString(context, "xy_tips_coupons_support_all");
                return result;
            case "blacklist":
                tips1 = getString(context, "xy_tips_coupons_support_black_list_1");
                tips2 = getString(context, "xy_tips_coupons_support_black_list_2");
                break;
            case "whitelist":
                tips1 = getString(context, "xy_tips_coupons_support_white_list_1");
                tips2 = getString(context, "xy_tips_coupons_support_white_list_2");
                break;
        }
        // For names A and B this yields tips1 + “A”,“B” + tips2; an empty or null list returns ""
        // even for blacklist or whitelist.
        if (nameList != null && !nameList.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < nameList.size(); i++) {
                sb.append("“").append(nameList.get(i).getName()).append("”");
                if (i != nameList.size() - 1)
                    sb.append(",");
            }
            return tips1 + sb.toString() + tips2;
        }
        return "";
    }

    /**
     * timestamp is in seconds; multiplying by 1000 gives the milliseconds Date expects, formatted
     * in the default time zone.
     */
    public static String getDate(long timestamp) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
        return simpleDateFormat.format(new Date(timestamp * 1000));
    }

    public static String getDateTime(long timestamp) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return simpleDateFormat.format(new Date(timestamp * 1000));
    }

    /**
     * Only exactly 11-character input is masked, keeping the first three and last four characters,
     * e.g. "12345678901" becomes "123****8901"; anything else returns "".
     */
    public static String getMaskPhoneNumber(String phoneNumber) {
        String result = "";
        if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() != 11)
            return result;
        return phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7);
    }

    /**
     * The key is a resource name turned into an id by ResourceUtils; Resources.getString throws if
     * that id does not match a string resource.
     */
    public static String getString(Context context, String key) {
        int resId = ResourceUtils.getStringID(context, key);
        return context.getResources().getString(resId);
    }

    public static String getUnsignedAmount(double amount) {
        return decimalFormat.format(Math.abs(amount));
    }


    /**
     * TreeMap keeps keys sorted, so the JSON lists them in key order.
     */
    public static String getUserInfo() {
        TreeMap<String, String> map = ServerApi.getBaseMap();
        Gson gson = new Gson();
        return gson.toJson(map);
    }

    /**
     * Returns the value of the first comma-separated piece starting with "from=", e.g.
     * "id=7,from=push" gives "push"; no match gives "".
     */
    public static String parseFrom(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        String[] params = text.split(",");
        for (String p : params) {
            if (p.startsWith("from=")) {
                // replace removes every occurrence of the prefix in the piece, not just the
                // leading one.
                return p.replace("from=", "");
            }
        }
        return "";
    }

    public static String parseId(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        String[] params = text.split(",");
        for (String p : params) {
            if (p.startsWith("id=")) {
                return p.replace("id=", "");
            }
        }
        return "";
    }
}
