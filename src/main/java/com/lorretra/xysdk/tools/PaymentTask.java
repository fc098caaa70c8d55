/*
 * Starts payments of several kinds and reports each result to the caller's Handler as a message
 * code. doPay maps a numeric type to one of four flows. Mobile pay runs through this AsyncTask's
 * execute, doInBackground and onPostExecute. XY, WeChat H5 and QR pay each start a plain worker
 * thread. The H5, QR and mobile flows store the server's charge id in SdkState.lastChargeId on
 * success.
 */
package com.lorretra.xysdk.tools;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.lorretra.xysdk.PaymentInfo;
import com.lorretra.xysdk.api.SdkState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用於後臺支付請求， 返回值為charge。 目前支持的支付方式有：支付寶,微信,
 * 
 */
public class PaymentTask extends AsyncTask<PaymentRequest, Void, String> {
	/**
	 * Receives every result code, and is also the source of each Message. The worker-thread flows
	 * send to it from off the main thread, so its Looper decides where the results are handled.
	 */
	private Handler callerMsgHandler;
	
	public static final String CHANNEL_WECHAT = "wx_wap";
	public static final String CHANNEL_ALIPAY = "alipay";
	public static final String CHANNEL_UPACP = "upacp";    //银联
	public static final String CHANNEL_BFB = "bfb";  //百度
	public static final String CHANNEL_WECHAT_QR = "wx_pub_qr"; //微信扫码支付
	public static final String CHANNEL_ALIPAY_QR = "alipay_qr"; //支付宝扫码支付
	public static final String CHANNEL_XYPAY = "xypay";
	public static final String CHANNEL_QPAY = "qpay";// QQ钱包支付
	
	public PaymentTask(Handler handler) {
		this.callerMsgHandler = handler;
	}

	/**
	 * 提供一個外部調用的接口
	 * @param type 支付類型
	 * @param paymentInfo 包含商品信息
	 */
	public void doPay(int type, PaymentInfo paymentInfo){
		// "0" is the coupon id sent when no coupon is chosen.
		doPay(type,paymentInfo, "0");
	}
	/**
	 * 提供一個外部調用的接口
	 * @param type 支付類型
	 * @param paymentInfo 包含商品信息
	 */
	public void doPay(int type, PaymentInfo paymentInfo, String discountid){
		doPay(type, paymentInfo, SdkState.gameParamInfo.getAppid(), discountid);
	}

	/**
	 * 提供一個外部調用的接口
	 * @param type 支付類型
	 * @param paymentInfo 包含商品信息
	 */
	public void doPay(int type, PaymentInfo paymentInfo, String appid, String discountid){
		// Type 1 is Alipay, 2 Alipay QR, 3 WeChat H5, 4 WeChat QR, 5 UnionPay and 0 XY pay. Any
		// other value does nothing and sends no message.
		switch (type){
		case 1: // 支付宝
			doMobilePay(CHANNEL_ALIPAY, paymentInfo, appid, discountid);
			break;
		case 3: // 微信H5
			doWxH5Pay(CHANNEL_WECHAT, paymentInfo, appid, discountid);

			break;
		case 5: // 银联
			doMobilePay(CHANNEL_UPACP, paymentInfo, appid, discountid);
			break;
		case 0: // XY支付
			// The XY flow ignores appid and discountid; it signs its request from SdkState
			// instead.
			doXYPay(paymentInfo);
			break;
		case 4: // 微信扫码
			doQrPay(CHANNEL_WECHAT_QR, paymentInfo, appid,discountid);
			break;
		case 2: // 支付宝扫码
			doQrPay(CHANNEL_ALIPAY_QR, paymentInfo, appid,discountid);
			break;
		default:break;
		}
	}
	
	
	/**
	 * 利用微信支付宝等手机app进行支付。
	 * @param channel 支付方式的字符串表示
	 */
	public void doMobilePay(final String channel,final PaymentInfo paymentinfo){
		doMobilePay(channel, paymentinfo, SdkState.gameParamInfo.getAppid(), "0");
	}

	/**
	 * 利用微信支付宝等手机app进行支付。
	 * @param channel 支付方式的字符串表示
	 */
	public void doMobilePay(final String channel,final PaymentInfo paymentinfo, String strAppId, String ticketId){
		PaymentRequest request = PaymentRequest.initPaymentRequest(channel,
				paymentinfo, strAppId, ticketId);
		// An AsyncTask instance can be executed only once, so each PaymentTask supports a single
		// mobile payment. Create a new instance for each payment.
		execute(request);
	}
	
	/**
	 * 发起XY支付请求
	 */
	public void doXYPay(final PaymentInfo paymentInfo){
		// Cleared before the thread starts, and nothing in the XY flow sets it again.
		SdkState.lastChargeId = "";
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = callerMsgHandler.obtainMessage();
				try{
					String strReqParams = PaymentRequest.initXYPaymentRequest(paymentInfo);
					String resp = HttpUtils.postJson(SdkState.xyPayUrl, strReqParams);
					// A null or empty reply maps to 3001, rc 5 to 3002, and any other non-zero rc
					// to 3003. Success sends 2003 carrying the raw reply.
					if(null==resp||resp.equals("")){
						callerMsgHandler.sendEmptyMessage(3001);
						return;
					}
					JSONObject joResp = new JSONObject(resp);

					// getInt throws when rc is missing, and the catch then reports 3003.
					int rc = joResp.getInt("rc");
					if(rc==5){
						callerMsgHandler.sendEmptyMessage(3002);
						return;
					}
					if(rc!=0){
						callerMsgHandler.sendEmptyMessage(3003);
						return;
					}
					message.obj = resp;
					message.what = 2003;
					callerMsgHandler.sendMessage(message);
				}catch(Exception e){
					e.printStackTrace();
					callerMsgHandler.sendEmptyMessage(3003);
				}
			}
		}).start();

	}
	
	
	public void doWxH5Pay(final String channel,final PaymentInfo paymentInfo){
		doWxH5Pay(channel, paymentInfo, SdkState.gameParamInfo.getAppid(), "0");

	}

	/**
	 * 发起支付请求,得到支付所需要的charge(json字符串)
	 */
	public void doWxH5Pay(final String channel,final PaymentInfo paymentInfo,
								  final String strAppId, final String strTicketId){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String line = null;
				PaymentRequest request = PaymentRequest.initPaymentRequest(channel,
						paymentInfo, strAppId, strTicketId);
				try {
					Gson gson = new Gson();
					String strJsonParams = gson.toJson(request);
					// 发送http request，获取charge(json格式的字符串)
					line = HttpUtils.postJson(SdkState.payUrl, strJsonParams);
					JSONObject obj = new JSONObject(line);
					Message msg = callerMsgHandler.obtainMessage();
					// optInt yields 0 when rc is absent, so a reply without rc continues down the
					// success path.
					int rc = obj.optInt("rc");
					// rc 3 forwards the server's msg as 2029 and rc -18 is passed on as -18;
					// neither updates lastChargeId.
					if (rc == 3) {
						String serverMsg = obj.optString("msg");
						msg.what = 2029;
						msg.obj = serverMsg;
						callerMsgHandler.sendMessage(msg);
						return;
					}
					if (rc == -18) {
						msg.what = -18;
						callerMsgHandler.sendMessage(msg);
						return;
					}

					// A missing id throws into the catch, so success (1989) is sent only after
					// lastChargeId is stored.
					SdkState.lastChargeId = obj.getString("id"); // 保存ID

					// 1989 is the H5 success code, and the message carries the whole charge JSON.
					msg.what = 1989;
					msg.obj = line;
					callerMsgHandler.sendMessage(msg);
				} catch (Exception e) {
					// 如果发生异常
					e.printStackTrace();
					// A reply that is not JSON but equals this exact text, leading space included,
					// maps to 3030. Every other failure maps to 3001.
					if(line!=null&&line.equals(" discount ticket error")){
						callerMsgHandler.sendEmptyMessage(3030);
					}else{
						callerMsgHandler.sendEmptyMessage(3001);
					}
				}
			}
		}).start();
	}
	public void doQrPay(final String channel, final PaymentInfo paymentInfo){
		doQrPay(channel, paymentInfo, SdkState.gameParamInfo.getAppid(), "0");
	}

	public void doQrPay(final String channel, final PaymentInfo paymentInfo, final String strAppId, final String strTicketId){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String line = null;
				PaymentRequest request = PaymentRequest.initPaymentRequest(channel,
						paymentInfo, strAppId, strTicketId);
				try {
					Gson gson = new Gson();
					String params = gson.toJson(request);
					// 发送http request，获取charge(json格式的字符串)
					line = HttpUtils.postJson(SdkState.payUrl, params);
					JSONObject obj = new JSONObject(line);
					Message msg = callerMsgHandler.obtainMessage();

					int rc = obj.optInt("rc");
					if (rc == 3) {
						String serverMsg = obj.optString("msg");
						msg.what = 2029;
						msg.obj = serverMsg;
						callerMsgHandler.sendMessage(msg);
						return;
					}
					if (rc == -18) {
						msg.what = -18;
						callerMsgHandler.sendMessage(msg);
						return;
					}
					// If credential is absent, the optString call below throws. The catch then
					// reports 3001, but lastChargeId has already been stored by then.
					JSONObject credential = obj.optJSONObject("credential");

					SdkState.lastChargeId = obj.getString("id"); // 保存ID
					// The QR link is read under a key equal to the channel name, for example
					// "alipay_qr".
					String qrurl = credential.optString(channel);
					// Alipay QR success is 2000 and WeChat QR success is 2001. Any other channel
					// leaves what at its obtained value.
					if(CHANNEL_ALIPAY_QR.equals(channel)){
						msg.what = 2000;
					}else if(CHANNEL_WECHAT_QR.equals(channel)){
						msg.what = 2001;
					}
					msg.obj = qrurl;
					callerMsgHandler.sendMessage(msg);
				} catch (Exception e) {
					// 如果发生异常
					e.printStackTrace();
					if(line!=null&&line.equals(" discount ticket error")){
						callerMsgHandler.sendEmptyMessage(3030);
					}else{
						callerMsgHandler.sendEmptyMessage(3001);
					}
				}
			}
		}).start();
		
		
	}
	

	@Override
	protected void onPreExecute() {
	}

	/**
	 * 发起支付请求,得到支付所需要的charge(json字符串)
	 */
	@Override
	protected String doInBackground(PaymentRequest... paymentRequests) {
		String line = null;
		PaymentRequest request = paymentRequests[0];
		try {
			Gson gson = new Gson();
			String strJsonParams = gson.toJson(request);
			// 发送http request，获取charge(json格式的字符串)
			line = HttpUtils.postJson(SdkState.payUrl, strJsonParams);
		} catch (Exception e) {
			// 如果发生异常
			e.printStackTrace();
			// Sent from the background thread. cancel(true) makes AsyncTask call onCancelled
			// instead of onPostExecute, so no second message follows.
			callerMsgHandler.sendEmptyMessage(3001);
			cancel(true);
			return null;
		}

		return line;
	}

	/**
	 * 解析返回的charge,并通过handler把结果传回调用方
	 */
	@Override
	protected void onPostExecute(String line) {
		try {
			Message msg = callerMsgHandler.obtainMessage();
			// Unlike the thread flows, only JSONException is caught here.
			JSONObject obj = new JSONObject(line);
			int rc = obj.optInt("rc");
			if (rc == 3) {
				String serverMsg = obj.optString("msg");
				msg.what = 2029;
				msg.obj = serverMsg;
				callerMsgHandler.sendMessage(msg);
				return;
			}
			if (rc == -18) {
				msg.what = -18;
				callerMsgHandler.sendMessage(msg);
				return;
			}

			SdkState.lastChargeId = obj.getString("id"); // 保存ID

			// 2002 marks success for the mobile AsyncTask path, and the message carries the full
			// reply.
			msg.what = 2002;
			msg.obj = line;
			callerMsgHandler.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
			if(line!=null&&line.equals(" discount ticket error")){
				callerMsgHandler.sendEmptyMessage(3030);
			}else{
				callerMsgHandler.sendEmptyMessage(3001);
			}
		}
	}
	
}
