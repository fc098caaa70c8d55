/*
 * Polls the payment-result endpoint once a second on a background thread for as long as the
 * service runs. Each poll signs a request built from SdkState fields with the app secret; when the
 * server answers rc 1, it sends the local broadcast "XYSDK_WeChat_QR_SUCCESS" that
 * WeChatQRActivity listens for. WeChatQRActivity starts the service in onCreate and stops it in
 * onDestroy, and stopping clears the running flag.
 */
package com.lorretra.xysdk.view;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.tools.HttpUtils;
import com.lorretra.xysdk.tools.NameValuePair;
import com.lorretra.xysdk.tools.NameValuePairImpl;
import com.lorretra.xysdk.tools.SdkUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WeChatPayResultService extends Service {

    /**
     * Created in onStart; onDestroy stops it through its running flag.
     */
    private PollThread pollThread = null;

    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound; it is only started and stopped.
        return null;
    }

    @Override
    public void onDestroy() {
        // Clearing the flag lets the loop end after its current sleep or request completes; the
        // thread is not interrupted.
        pollThread.running = false;
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        pollThread = new PollThread();
        pollThread.running = true;
        pollThread.start();
        super.onStart(intent, startId);
    }

    class PollThread extends Thread {
        public boolean running = true;

        @Override
        public void run() {
            while (running) {
                try {
                    // The sleep comes first, so the first request goes out about one second after
                    // start.
                    Thread.sleep(1000);
                    int result = getServerResult();
                    // The loop keeps running after a success, so it broadcasts again every second
                    // while the server keeps answering rc 1, until the service is stopped.
                    if (result == 1) {
                        Intent successIntent = new Intent();
                        successIntent.setAction("XYSDK_WeChat_QR_SUCCESS");
                        LocalBroadcastManager.getInstance(getApplication()).sendBroadcast(successIntent);
                    }

                } catch (InterruptedException e) {

                }
            }
        }
    }

    /**
     * Returns 1 only when the response parses as JSON with rc equal to 1. A null or empty body,
     * unparsable JSON, a missing rc or any exception all yield 0, which just means the next poll
     * tries again.
     */
    public int getServerResult() {
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new NameValuePairImpl("appid", SdkState.gameParamInfo.getAppid()));
            params.add(new NameValuePairImpl("channel", SdkState.channel));
            params.add(new NameValuePairImpl("chargeid", SdkState.lastChargeId));
            params.add(new NameValuePairImpl("hostchannel", SdkState.hostChannel));
            // The signature is computed over the four parameters before "sign" is added, so it
            // never covers itself.
            String sign = SdkUtils.getContentSignature(params, SdkState.gameParamInfo.getAppsecret());
            params.add(new NameValuePairImpl("sign", sign));

            String content = HttpUtils.requestHttp(new URI(SdkState.payResultUrl), params);
            if (content == null)
                return 0;
            if (content.equals(""))
                return 0;

            JSONObject jsonObj = new JSONObject(content);
            int rc = jsonObj.getInt("rc");

            if (rc == 1) //有结果
                return 1;
            else
                return 0;

        } catch (Exception e) {
            return 0;
        }

    }
}
