/*
 * Stand-in for the XY pay plugin app (package com.lorretra.xypay): the service that
 * SdkState.wxPay binds with action "com.lorretra.xysdk.IXYPayService" to have a game item paid
 * with WeChat. The app is not served anywhere. This service takes each request and pays nothing:
 * no charge is made, so the order stays unpaid. A test binds it in the system's place.
 */
package com.lorretra.xypay;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lorretra.xysdk.PaymentInfo;
import com.lorretra.xysdk.XYPayService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class XYPayPluginService extends Service {

    /** The wxPay requests received, in order: "action product amount username appid channel hostchannel version coupon". */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private final XYPayService.Stub binder = new XYPayService.Stub() {
        @Override
        public void test(String arg) {
        }

        @Override
        public void wxPay(String action, PaymentInfo paymentInfo, String username, String appid, String channel,
                          String hostChannel, int version, String couponId) {
            requests.add(action + " " + (paymentInfo == null ? null : paymentInfo.getProductName() + " " + paymentInfo.getAmount())
                    + " " + username + " " + appid + " " + channel + " " + hostChannel + " " + version + " " + couponId);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
