/*
 * Keeps one static array of five payment options, each built from a drawable id, a display label
 * and a number. initPayitemList must run after SdkState.activity is set and before payItems is
 * read, and payItems stays null until then. Calling it again rebuilds the array.
 */
package com.lorretra.xysdk.view.common;

import android.content.Context;

import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.bean.PayItem;
import com.lorretra.xysdk.tools.ResourceUtils;

public class PayItems {

    public static PayItem[] payItems ;

    public static void initPayitemList () {
        Context applicationContext = SdkState.activity.getApplicationContext();
        payItems = new PayItem[]{
                new PayItem(ResourceUtils.getDrawableId(applicationContext, "xysdk_pay_icon"), "支付宝扫码支付", 2),
                new PayItem(ResourceUtils.getDrawableId(applicationContext, "xysdk_wechat_qr"), "微信扫码支付", 2),
                new PayItem(ResourceUtils.getDrawableId(applicationContext, "xysdk_alipay"), "支付宝", 0),
                new PayItem(ResourceUtils.getDrawableId(applicationContext, "xysdk_unionpay"), "银联手机支付", 0),
                new PayItem(ResourceUtils.getDrawableId(applicationContext, "xysdk_wechatpay"), "微信支付", 1),
        };
    }


}
