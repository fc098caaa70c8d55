/*
 * Holds the SDK's process-wide state in static fields and turns server replies into feature
 * switches. The endpoint URLs are fixed strings built once at class load from the base URL and
 * version. syncBaseInfo copies a login-style JSON reply into verifyFlags, gameUserInfo, the
 * current username and phone, and the ft feature flags, which the small predicate methods then
 * read. The login and logout callbacks start or stop a heartbeat service, and wxPay either calls
 * the bound pay service or binds it and parks the payment until onServiceConnected sends it.
 * activity, gameUserInfo, loginCallback and gameParamInfo must be set before the methods that
 * dereference them run.
 */
package com.lorretra.xysdk.api;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.lorretra.xysdk.GameParamInfo;
import com.lorretra.xysdk.GameUserInfo;
import com.lorretra.xysdk.InitCallbackListener;
import com.lorretra.xysdk.LoginCallbackListener;
import com.lorretra.xysdk.PayCallbackListener;
import com.lorretra.xysdk.PaymentInfo;
import com.lorretra.xysdk.SignStateListener;
import com.lorretra.xysdk.XYPayService;
import com.lorretra.xysdk.tools.AccountData;
import com.lorretra.xysdk.tools.AccountStorage;
import com.lorretra.xysdk.view.HeartbeatService;
import com.lorretra.xysdk.view.XYPayPluginDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于SDK中所有全局变量的存储
 */
public class SdkState {
	/**
	 * 上下文环境
	 */
	public static Context appContext = null;
	public static Activity activity = null;

	/**
	 * 设备信息
	 */
	public static String deviceType = null;
	public static String deviceId = null;
	public static String hostChannel = null;

	/**
	 * 游戏信息
	 */
	public static String appKey = "";
	public static String userToken = "";
	public static String romVersion = null;

	/**
	 * 服务器版本信息
	 */
	public static boolean debugMode = false;
	public static String apiVersion = "v6";
	public static String serviceScript = "service.php";
	/**
	 * Concatenated once during class initialization, so assigning apiVersion later does not change
	 * this value. Likewise each endpoint below captures apiBaseUrl as it is at that moment, and
	 * reassigning apiBaseUrl afterwards leaves them on the old base.
	 */
	public static String apiBaseUrl = "https://account.gamehub.example/" + apiVersion;
	public static String lorretraBaseUrl = "https://account.vendor.example/" + apiVersion;

	/**
	 * 网址接口
	 */
	public static String marketServiceUrl = "https://www.vendor.example/new_market/service.php?";
	public static String statUrl = "https://stat.vendor.example/new_market/service.php";
	public static String gameTicketUrl = apiBaseUrl + "/gameticket.php";
	public static String gameGiftUrl = apiBaseUrl + "/gamegift.php?";
	public static String verifyImageUrl = apiBaseUrl + "/vertifyimage.php?";
	public static String gameBookingUrl = apiBaseUrl + "/booking/getgamebooking.php?";
	public static String userGamesUrl = apiBaseUrl + "/getusergames.php?";
	public static String bookGameUrl = apiBaseUrl + "/booking/bookinggame.php?";
	public static String downloadGameUrl = apiBaseUrl + "/booking/downloadgame.php?";
	public static String recordIdCardUrl = apiBaseUrl + "/recordidcard.php?";
	public static String getIdCardUrl = apiBaseUrl + "/getidcard.php";
	public static String installPushUrl = apiBaseUrl + "/installpush.php";
	public static String installFetchUrl = apiBaseUrl + "/installfetch.php";


	public static String accountUrl = apiBaseUrl + "/account.php?";
	public static String rebindPhoneUrl = apiBaseUrl + "/rebindphone.php?";
	public static String appAuthUrl = apiBaseUrl + "/appauth.php?";
	public static String payResultUrl = apiBaseUrl + "/payresult.php?";
	public static String sendSmsUrl = apiBaseUrl + "/SendTemplateSMS.php";
	public static String accountInfoUrl = apiBaseUrl + "/getaccountinfo.php";
	public static String payUrl = apiBaseUrl + "/pay.php";
	public static String pointsConvertInfoUrl = apiBaseUrl + "/pointsconvertinfo.php";
	public static String xyPayUrl = apiBaseUrl + "/xypay.php";
	public static String rechargeUrl = apiBaseUrl + "/xybrecharge.php";
	public static String finishTasksUrl = apiBaseUrl + "/finishtasks.php";
	public static String attendanceUrl = apiBaseUrl + "/attendance.php";
	public static String getAttendanceUrl = apiBaseUrl + "/getattendance.php";
	public static String everydayTasksUrl = apiBaseUrl + "/geteverydaytasks.php";
	public static String downloadUrl = apiBaseUrl + "/download.php";
	public static String retroactiveUrl = apiBaseUrl + "/retroactive.php";
	public static String pointsConvertXybUrl = apiBaseUrl + "/pointsconvertxyb.php";
	public static String pointRecordUrl = apiBaseUrl + "/getpointrecord.php";
	public static String rechargeRebateUrl = apiBaseUrl + "/getrechargerebate.php";
	public static String rebateActivityUrl = apiBaseUrl + "/getrebateactivity.php";
	public static String xybBillUrl = apiBaseUrl + "/getxybbill.php";
	public static String levelUpUrl = apiBaseUrl + "/getlevelup.php";
	public static String activityDescriptionUrl = apiBaseUrl + "/getactivitydescription.php";
	public static String levelListUrl = apiBaseUrl + "/getlevellist.php";
	public static String levelInfoUrl = apiBaseUrl + "/getlevelinfo.php";
	public static String rebateInfoUrl = apiBaseUrl + "/getrebateinfo.php";
	public static String tokenListUrl = apiBaseUrl + "/gettokenlist.php";
	public static String retroactiveInfoUrl = apiBaseUrl + "/getretroactiveinfo.php";
	public static String discountTicketUrl = apiBaseUrl + "/getdiscountticket.php";
	public static String discountAppsUrl = apiBaseUrl + "/getdiscountapps.php";
	public static String discountTicketCountUrl = apiBaseUrl + "/getdiscountticketcount.php";
	public static String presentTicketCountUrl = apiBaseUrl + "/getpresentticketcount.php";
	public static String payChannelUrl = apiBaseUrl + "/paychannel.php?";
	public static String activityShotUrl = apiBaseUrl + "/getactivityshot.php?";
	public static String presenterCouponsUrl = apiBaseUrl + "/getpresentercoupons.php?";
	public static String drawTaskUrl = apiBaseUrl + "/drawtask.php?";
	public static String userAuthUrl = apiBaseUrl + "/userauth.php?";
	public static String productUrl = apiBaseUrl + "/product.php?";
	public static String messageBaseUrl = "https://www.vendor.example/xymessage";
	public static String messageSdkUrl = messageBaseUrl + "/messagesdk.php";
	public static String apiVersionPath = "v2/";
	/**
	 * Static initializers run in textual order, so apiVersionPath and serviceScript, declared
	 * above, already hold their values when this string is built.
	 */
	public static String newMarketUrl = "https://www.vendor.example/new_market/" + apiVersionPath + serviceScript;
	public static String marketIndexUrl = "https://www.vendor.example/new_market/index.php?";

	public static SignStateListener signStateListener = null;
	public static LoginCallbackListener loginCallback = null;
	public static PayCallbackListener payCallback = null;
	public static GameParamInfo gameParamInfo = null;
	public static GameUserInfo gameUserInfo = null;
	public static PaymentInfo paymentInfo;
	public static PaymentInfo pendingPaymentInfo;
	public static boolean floatWindowShown = false;
	/**
	 * Default density used until initGlobalVariables overwrites it with the display's real
	 * densityDpi.
	 */
	public static int screenDpi = 192;
	public static InitCallbackListener initCallback = null;
	/**
	 * Only the value 1 enables the heartbeat start in onLoginCallback and the stop in
	 * onLoginoutCallback.
	 */
	public static int heartbeatEnabled = 0;

	public static boolean bindPhoneOutsideLogin = false;
	public static boolean sdkInitialized = false;
	public static boolean loggedIn = false;
	public static String gameName = "";
	public static boolean floatWindowCreated = false;
	/**
	 * Holds a payment requested while the pay service was not yet bound; onServiceConnected sends
	 * it and then sets this back to null.
	 */
	private static PaymentInfo pendingWxPayment = null;
	/**
	 * Null until the pay service connects and again after it disconnects; wxPay uses null to
	 * decide whether to bind first.
	 */
	public static XYPayService xyPayService = null;
	public static String publicKeyHex = "ec338c6966e2d1a3301a25fc88292ce3df40c71821d707ccd730e8c21f84";
	public static String channel = null;
	public static String lastChargeId = "";
	public static String username = "";
	public static String phoneNumber = "";
	public static int sdkType = 2000;
	/**
	 * Only the low four bits of the server's verifyid, written by syncVerifyId. Bit 1 is read by
	 * verifyForce, bit 2 by isVerified, and bits 0 to 2 together by needVerifyId.
	 */
	public static int verifyFlags = 0;
	//处理充值银币入口标记
	public static boolean rechargeFeatureEnabled = false;
	/**
	 * Like rechargeFeatureEnabled, these flags are rewritten on every syncFtInfo call. Each is
	 * true when its ft bit (0, 2, 3, 4, 5 or 6) is clear, so a reply without ft turns all of them
	 * on.
	 */
	public static boolean featureBit2Enabled = false;
	public static boolean rebateFeatureEnabled = false;
	public static boolean couponFeatureEnabled = false;
	public static boolean featureBit5Enabled = false;
	public static boolean featureBit6Enabled = false;
	//处理绑定手机弹窗
	public static boolean bindPhoneFeatureEnabled = false;
	/**
	 * Together with bindPhoneFeatureEnabled, this is true only when its ft bit is 1 (bit 9 here,
	 * bit 10 for the bind flag), so a missing ft leaves both false.
	 */
	public static boolean userNameRegisterHidden = false;
	//会员积分兑换、等级提示、QQ / 微信登录入口
	public static boolean creditsExchangeEnabled = true;
	/**
	 * These four start as true, and nothing in this class changes them.
	 */
	public static boolean levelTipsEnabled = true;
	public static boolean qqLoginEnabled = true;
	public static boolean wechatLoginEnabled = true;

	public static int loginMode = 0;
	public static int tokenRecordCount = 0;

	public static String validStatus = "valid";
	public static String invalidStatus = "invalid";

	public static String signingCertificateHexA = "30820122300d06092a864886f70d01010105000382010f003082010a0282010100";
	public static String signingKeyHex = "a7baf7fd88fa5b0ff9de8760196547d827822e150d3c2e96bae3ff4c778513370f16bf0b0011b54c896ee69ee913ea";
	public static String signingCertificateHexB = "30820122300d06092a864886f70d01010105000382010f003082010a0282010100d602";

	/**
	 * Expands the presenttickets array into one map per usable coupon copy. A reply without that
	 * array raises a JSONException, which is caught and yields an empty list. Missing ticket
	 * fields become 0 or empty strings through the opt getters.
	 */
	public static ArrayList<Map<String, String>> getCouponsList(JSONObject result) {

		ArrayList<Map<String, String>> couponList = new ArrayList<Map<String, String>>();

		try {

			JSONArray presentTickets = result.getJSONArray("presenttickets");

			for (int i = 0; i < presentTickets.length(); i++) {
				int ticketcount = presentTickets.getJSONObject(i).optInt("count");
				JSONObject ticketdata = presentTickets.getJSONObject(i)
						.optJSONObject("ticket");
				// Entries whose count is 0 or absent, or that have no ticket object, add nothing
				// to the list.
				if (ticketcount == 0 || ticketdata == null) {
					continue;
				}
				Map<String, String> coupons = new HashMap<String, String>();
				// Numbers are stored as decimal strings, so an overamount of 100 becomes "100".
				coupons.put("overamount", ""
						+ ticketdata.optInt("overamount"));
				coupons.put("reduceamount", ""
						+ ticketdata.optInt("reduceamount"));
				coupons.put("category", ticketdata.optString("category"));
				coupons.put("rate", "" + ticketdata.optInt("rate"));
				coupons.put("name", ticketdata.optString("name"));
				coupons.put("enddate", "" + ticketdata.optLong("enddate"));
				coupons.put("ticketid", "" + ticketdata.optInt("id"));
				coupons.put("limittype", ticketdata.optString("limittype"));

				// The same map instance is added count times. For example, a count of 3 gives
				// three list entries that all refer to one map, so editing one entry changes all
				// three.
				for (int k = 0; k < ticketcount; k++) {
					couponList.add(coupons);
				}
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return couponList;
	}

	/**
	 * Needs an activity with an attached window. It records the real screen density and creates
	 * the qrcode folder under external storage, without checking whether mkdirs succeeds.
	 */
	public static void initGlobalVariables(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		SdkState.screenDpi = dm.densityDpi;

		String imgSaveDirectory = Environment.getExternalStorageDirectory()
				+ "/xysdk/qrcode/";
		File path = new File(imgSaveDirectory);
		if (!path.exists()) {
			path.mkdirs();
		}
	}

	/**
	 * Reports whether a package is present by asking PackageManager for its info; the not-found
	 * exception becomes false.
	 */
	public static boolean isApkInstalled(Context context, String packagename) {

		PackageInfo packageInfo;
		PackageManager pm = context.getPackageManager();
		try {
			packageInfo = pm.getPackageInfo(packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
		}

		return packageInfo != null;
	}
	
	/**
	 * True only for the deviceType strings "1" and "12"; null or any other value gives false.
	 */
	public static boolean isEmulator(){
		return "1".equals(deviceType) || "12".equals(deviceType);
	}

	/**
	 * True only when both ft bit 0 and ft bit 3 were clear in the last syncFtInfo.
	 */
	public static boolean isRechargeModeEnable() {
		//处理充值银币入口标记
		return rechargeFeatureEnabled && rebateFeatureEnabled;
	}

	/**
	 * Needs ft bit 10 set and no stored phone number; TextUtils.isEmpty treats null and "" alike.
	 */
	public static boolean isShowBindPhoneDialog() {
		//处理绑定手机弹窗
		return bindPhoneFeatureEnabled && TextUtils.isEmpty(phoneNumber);
	}

	public static boolean isVerified() {
		// Tests bit 2, so a verifyFlags of 4 gives true and 3 gives false.
		return (verifyFlags >> 2 & 0x01) == 0x01;
	}

	public static boolean needVerifyId() {
		// True when bit 2 is clear and bit 0 or bit 1 is set. For example, flags 3 give 3&6 = 2
		// and so true, while flags 7 give 6 and 5 and so false.
		return (verifyFlags & 0x06) == 0x02 || (verifyFlags & 0x05) == 0x01;
	}

	/**
	 * Notifies the game first, then reads userflag, which syncGameUserInfo fills from verifyid
	 * bits 2 and 3. The heartbeat starts only on code 200 with heartbeatEnabled 1 and userflag bit
	 * 1 clear; for example, verifyid 8 gives userflag 2 and no heartbeat.
	 */
	public static void onLoginCallback(int code) {
		loginCallback.onLogin(code, gameUserInfo);
		int userflag = gameUserInfo.getUserflag();
		if (code == 200 && heartbeatEnabled == 1 && (userflag & 0x02) == 0) {
			Intent intent = new Intent(activity, HeartbeatService.class);
			intent.setAction("com.lorretra.xysdk.heart_action_start");
			activity.startService(intent);
		}
	}

	/*
	* 登出回调，成功时停止心跳服务
	* */
	public static void onLoginoutCallback(int code, String msg) {
		// Unlike login, the stop intent ignores userflag. It is sent before the game's onLogout
		// runs.
		if (code == 200 && heartbeatEnabled == 1) {
			Intent intent = new Intent(activity, HeartbeatService.class);
			intent.setAction("com.lorretra.xysdk.heart_action_finish");
			activity.startService(intent);
		}
		loginCallback.onLogout(code, msg);
	}

	public static void syncBaseInfo(JSONObject result) {
		// A null reply changes nothing. Otherwise each sync step reads its own keys from the same
		// object, so none depends on another's output; gameUserInfo must already exist.
		if (result == null) {
			return;
		}
		syncVerifyId(result);
		syncGameUserInfo(result);
		syncCurrentInfo(result);
		syncFtInfo(result);
	}

	public static void syncCurrentInfo(JSONObject result) {

		// Missing keys become empty strings. The username is saved through AccountStorage as the
		// last login name even when it is empty.
		username = result.optString("username");
		phoneNumber = result.optString("phonenumber");
		AccountStorage.setLastLoginUserName(username);
	}

	public static void syncFtInfo(final JSONObject response) {
		// For example, ft = 0x401 sets bits 0 and 10. That makes rechargeFeatureEnabled false and
		// bindPhoneFeatureEnabled true, leaves userNameRegisterHidden false, and makes the other
		// five flags true.
		int ft = response.optInt("ft");
		rechargeFeatureEnabled = false;
		if((ft & 0x01) == 0){
			rechargeFeatureEnabled = true;
		}
		featureBit2Enabled = false;
		if((ft>>2 & 0x01)==0){
			featureBit2Enabled = true;
		}
		rebateFeatureEnabled = false;
		if((ft>>3 & 0x01)==0){
			rebateFeatureEnabled = true;
		}
		couponFeatureEnabled = false;
		if((ft>>4 & 0x01)==0){
			couponFeatureEnabled = true;
		}
		featureBit5Enabled = false;
		if((ft>>5 & 0x01)==0){
			featureBit5Enabled = true;
		}
		featureBit6Enabled = false;
		if((ft>>6 & 0x01)==0){
			featureBit6Enabled = true;
		}
		userNameRegisterHidden = false;
		// Bits 9 and 10 use the opposite sense from the bits above: a set bit turns the flag on.
		if((ft>>9 & 0x01)==1){
			userNameRegisterHidden = true;
		}
		bindPhoneFeatureEnabled = false;
		if((ft>>10 & 0x01)==1){
			bindPhoneFeatureEnabled = true;
		}

	}

	public static void syncGameUserInfo(JSONObject result) {
		int verifyid = result.optInt("verifyid");
		// Keeps verifyid bits 2 and 3 as a two-bit value; verifyid 12 gives 3.
		gameUserInfo.setUserflag((verifyid >> 2) & 0x03);
		gameUserInfo.setUsername(result.optString("username"));
		gameUserInfo.setTimestamp(result.optString("timestamp"));
		gameUserInfo.setSign(result.optString("sign"));
		String birthday = result.optString("birthday");
		gameUserInfo.setBirthday(birthday);
		// The user counts as authenticated whenever the reply carries a non-empty birthday.
		gameUserInfo.setAuthenticated(!"".equals(birthday));
		gameUserInfo.setOversea(result.optBoolean("oversea"));
		gameUserInfo.setId_type(result.optInt("id_type"));
		gameUserInfo.setId(result.optString("id"));
	}

	public static void syncVerifyId(JSONObject result) {
		// Masking with 0x0F keeps bits 0 to 3, so verifyid 0x1D becomes 0x0D.
		SdkState.verifyFlags = result.optInt("verifyid") & 0x0F;
	}

	public static boolean verifyForce() {
		return (verifyFlags >> 1 & 0x01) == 0x01;
	}
	
	/**
	 * Stops with a plugin prompt if the pay app is missing. Otherwise it pays at once through a
	 * bound service, or binds first and leaves the payment for onServiceConnected.
	 */
	public static void wxPay(Activity activity, PaymentInfo pay) {
		if (!SdkState.isApkInstalled(activity, "com.lorretra.xypay")) {
			XYPayPluginDialog payDlg = new XYPayPluginDialog(activity);
			payDlg.show();
			return;
		}
		if (xyPayService == null) {
			Intent payIntent = new Intent("com.lorretra.xysdk.IXYPayService");
			payIntent.setPackage("com.lorretra.xypay");
			// Binds through the stored SdkState.activity, not the activity argument, so the stored
			// one must be set.
			SdkState.activity.bindService(
					payIntent,
					xyPayConnection, Context.BIND_AUTO_CREATE);
			pendingWxPayment = pay;
		} else {
			try {
				// Username, appid, channel, hostChannel and coupon id come from shared state and
				// must be filled before paying. On a RemoteException, code 205 goes to payCallback
				// if one is registered.
				xyPayService.wxPay("wx", pay, username,
						gameParamInfo.getAppid(), channel, hostChannel, 533,
						AccountData.couponId);
			} catch (RemoteException e) {
				e.printStackTrace();
				if (payCallback != null) {
					payCallback.onPayFinished(205);
				}
			}
		}
	}

	/**
	 * Shared binding callback that sets and clears xyPayService and sends any payment left by
	 * wxPay.
	 */
	public static ServiceConnection xyPayConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			xyPayService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// An existing proxy is kept rather than replaced.
			if (xyPayService == null) {
				xyPayService = XYPayService.Stub
						.asInterface(service);
			}
			try {
				// The pending payment is sent once and cleared, so a reconnect after a disconnect
				// does not send it again.
				if (pendingWxPayment != null) {
					xyPayService.wxPay("wx", pendingWxPayment, username,
							gameParamInfo.getAppid(), channel, hostChannel, 533,
							AccountData.couponId);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				if (payCallback != null) {
					payCallback.onPayFinished(205);
				}
			}
			// Cleared after the try, so a send that threw is dropped too rather than retried on
			// the next connection.
			pendingWxPayment = null;
		}
	};
}
