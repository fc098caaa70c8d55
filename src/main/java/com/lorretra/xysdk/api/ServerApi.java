/*
 * Sends the SDK's account, payment, level, coupon, gift, booking and booster requests to its
 * servers and hands back the replies. Most calls start their own thread, build a parameter set
 * from SdkState (appid, channel, hostchannel, username) plus the stored password, and sign it with
 * the app secret. Older account calls sign an ordered NameValuePair list with getContentSignature;
 * newer ones start from the sorted TreeMap of getBaseMap and sign it with getSign2. Handler
 * overloads post a Message whose what is an integer code and whose obj is the raw JSON.
 * ResultCallback overloads record failures on the callback, then call onSuccess or onFailure from
 * the worker thread. Some successes also refresh UserDataCache or clear its stale flags, and
 * query-string GETs go through jointPhp, getJsonData and convertStream2Json.
 */
package com.lorretra.xysdk.api;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorretra.xysdk.XYSDK;
import com.lorretra.xysdk.bean.AccountResultBean;
import com.lorretra.xysdk.bean.ActivityDescBean;
import com.lorretra.xysdk.bean.AppBean;
import com.lorretra.xysdk.bean.AppListResultBean;
import com.lorretra.xysdk.bean.BaseResultBean;
import com.lorretra.xysdk.bean.BookResultBean;
import com.lorretra.xysdk.bean.CouponOwnedInfo;
import com.lorretra.xysdk.bean.CouponPresenterInfo;
import com.lorretra.xysdk.bean.DrawTaskBean;
import com.lorretra.xysdk.bean.GameDetailEntity;
import com.lorretra.xysdk.bean.GameGiftEntity;
import com.lorretra.xysdk.bean.GameGiftResultBean;
import com.lorretra.xysdk.bean.GiftBean;
import com.lorretra.xysdk.bean.GiftListResult;
import com.lorretra.xysdk.bean.GiftResultCode;
import com.lorretra.xysdk.bean.GiftbagEntity;
import com.lorretra.xysdk.bean.GuessBean;
import com.lorretra.xysdk.bean.IdInfoBean;
import com.lorretra.xysdk.bean.LevelListResultBean;
import com.lorretra.xysdk.bean.LevelResultBean;
import com.lorretra.xysdk.bean.LevelUpBaseBean;
import com.lorretra.xysdk.bean.MsgInfoBean;
import com.lorretra.xysdk.bean.PointBillResultBean;
import com.lorretra.xysdk.bean.PointsConvertResultBean;
import com.lorretra.xysdk.bean.QrCodeBean;
import com.lorretra.xysdk.bean.RMBBillResultBean;
import com.lorretra.xysdk.bean.RebateResultBean;
import com.lorretra.xysdk.bean.SmsInfoBean;
import com.lorretra.xysdk.bean.TicketListResult;
import com.lorretra.xysdk.bean.TicketResult;
import com.lorretra.xysdk.bean.VpnGameBean;
import com.lorretra.xysdk.bean.VpnGoodsBean;
import com.lorretra.xysdk.bean.VpnInfoBean;
import com.lorretra.xysdk.bean.WelfareActivityBean;
import com.lorretra.xysdk.bean.WelfareGiftBean;
import com.lorretra.xysdk.bean.XYBBillResultBean;
import com.lorretra.xysdk.callback.ResultCallback;
import com.lorretra.xysdk.tools.AccountStorage;
import com.lorretra.xysdk.tools.DeviceInfo;
import com.lorretra.xysdk.tools.HttpUtils;
import com.lorretra.xysdk.tools.NameValuePair;
import com.lorretra.xysdk.tools.NameValuePairImpl;
import com.lorretra.xysdk.tools.SdkUtils;
import com.lorretra.xysdk.util.DataConverter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络接口
 */
public class ServerApi {

	/**
	 * Logs in with a name and password on a new thread and reports the outcome to handler as a
	 * Message. The password goes into the request exactly as passed in; no get32MD5Str hashing
	 * happens in this method, so the caller decides its form.
	 */
	public static void accountLogin(final Handler handler,final String username,final String password){
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// obtainMessage returns a Message already targeted at handler, so sendMessage
				// queues it for the handler's own thread. Its what field is 0 and obj is null
				// until a branch below sets them.
				Message msg = handler.obtainMessage();
				try {
					// Keys are added in alphabetical order up to sign. Keep that order when
					// inserting a key, since the list as it stands at that point is exactly what
					// getContentSignature receives.
					List<NameValuePair> params =  new ArrayList<NameValuePair>();
					params.add(new NameValuePairImpl("action", "login"));
					params.add(new NameValuePairImpl("appid", SdkState.gameParamInfo.getAppid()));
					params.add(new NameValuePairImpl("channel", SdkState.channel));
					params.add(new NameValuePairImpl("hostchannel", SdkState.hostChannel));
					params.add(new NameValuePairImpl("password",password));
					// Picks the key from the shape of the input: a value that
					// SdkUtils.isPhoneNumber accepts is sent as phonenumber, anything else as
					// username. Either key sorts after password, so the alphabetical order holds
					// in both cases.
					params.add(new NameValuePairImpl(SdkUtils.isPhoneNumber(username)?"phonenumber":"username",username));
					// The signature covers only the six entries added so far. property and
					// clientversion are appended after it, so they travel with the request but are
					// outside the signed set.
					params.add(new NameValuePairImpl("sign", SdkUtils.getContentSignature(params, SdkState.gameParamInfo.getAppsecret())));
					params.add(new NameValuePairImpl("property", SdkState.deviceType));
					params.add(new NameValuePairImpl("clientversion", String.valueOf(533)));
					// requestHttp runs on this worker thread and returns the body as text. A
					// malformed SdkState.accountUrl makes new URI throw URISyntaxException, which
					// also ends in the catch as 404.
					String data = HttpUtils.requestHttp(new URI(SdkState.accountUrl), params);

					// A null or empty body is reported as what 404, the same code the catch uses
					// for URI, network and JSON failures, so the receiver cannot tell these apart.
					if(data==null || data.equals("")){
					    msg.what=404;
						handler.sendMessage(msg);
						return;
					}

					JSONObject job = new JSONObject(data);
					// getInt throws when rc is missing or not numeric, which sends the flow to the
					// catch and 404 rather than to the default branch of the switch.
					int rcValue = job.getInt("rc");

					// Maps rc to what: 0 carries the whole JSON in obj for the receiver to parse,
					// 1 carries the server's msg text, -4 and -5 pass through with no obj, and any
					// other rc becomes -100. Example: a reply of {"rc":-5} reaches the handler as
					// what -5 with obj still null.
					switch (rcValue) {
                        case 0:
                            msg.what=0;
                            msg.obj=data;
                            handler.sendMessage(msg);
                            break;
                        case 1:
                            msg.what=1;
                            msg.obj = job.optString("msg");
                            handler.sendMessage(msg);
                            break;
                        case -4:
                            msg.what=-4;
                            handler.sendMessage(msg);
                            break;
                        case -5:
                            msg.what=-5;
                            handler.sendMessage(msg);
                            break;

                        default:
                            msg.what=-100;
                            handler.sendMessage(msg);
                            break;
					}
				} catch (Exception e) {
					msg.what=404;
					handler.sendMessage(msg);
				}
			}
		});
		// start returns at once, so accountLogin hands control back to its caller before any
		// request has been made.
		thread.start();

	}

    /**
     * Sends the same signed login request as the Handler overload and reports through callback
     * instead. A parsed rc other than 0 is recorded with setRcError; on success onSuccess receives
     * the raw JSON string, and the BaseResultBean is used only for the rc check.
     */
    public static void accountLogin(final String username, final String password, final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<NameValuePair> params =  new ArrayList<NameValuePair>();
                    params.add(new NameValuePairImpl("action", "login"));
                    params.add(new NameValuePairImpl("appid", SdkState.gameParamInfo.getAppid()));
                    params.add(new NameValuePairImpl("channel", SdkState.channel));
                    params.add(new NameValuePairImpl("hostchannel", SdkState.hostChannel));
                    params.add(new NameValuePairImpl("password",password));
                    params.add(new NameValuePairImpl(SdkUtils.isPhoneNumber(username)?"phonenumber":"username",username));
                    params.add(new NameValuePairImpl("sign", SdkUtils.getContentSignature(params, SdkState.gameParamInfo.getAppsecret())));
                    params.add(new NameValuePairImpl("property", SdkState.deviceType));
                    params.add(new NameValuePairImpl("clientversion", String.valueOf(533)));
                    String data = HttpUtils.requestHttp(new URI(SdkState.accountUrl), params);
                    // The JSON check, the null-entity check and the rc check each report a failure
                    // through a set method on callback; the choice between onSuccess and onFailure
                    // is made once afterwards from callback.isSuccess().
                    if (callback.isJsonValid(data)) {
                        // Gson.fromJson returns null for an empty or whitespace-only string, which
                        // is the case the null check right after it handles.
                        BaseResultBean entity = new Gson().fromJson(data, BaseResultBean.class);
                        if (entity == null) {
                            callback.setEntityError();
                        } else if (entity.getRc() != 0) {
                            callback.setRcError(entity.getRc());
                        }
                    } else {
                        callback.setJsonError();
                    }

                    // Both outcomes are delivered on this worker thread, not on the thread that
                    // called accountLogin, so a receiver that touches views has to switch threads
                    // itself.
                    if (callback.isSuccess()) {
                        callback.onSuccess(data);
                    } else {
                        callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    }
                } catch (Exception e) {
                    // Any exception, from a bad URI to a Gson parse failure, is recorded with
                    // setException and then reported through onFailure with the code and reason
                    // read back from callback.
                    callback.setException(e.toString());
                    callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    e.printStackTrace();
                }
            }
        }).start();
    }

	/**
	 * 第三方登录
	 */
	public static void thirdPartyLogin(final Handler handler, final String accessToken, final String openId, final String loginType) {
		// Exchanges a third-party accessToken and openId for an SDK login on a new thread, with
		// loginType sent as thirdlogintype. The seven keys before sign are in alphabetical order;
		// unlike accountLogin, only clientversion follows the sign and no property key is sent.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new NameValuePairImpl("accesstoken", accessToken));
					params.add(new NameValuePairImpl("action", "thirdpartylogin"));
					params.add(new NameValuePairImpl("appid", SdkState.gameParamInfo.getAppid()));
					params.add(new NameValuePairImpl("channel", SdkState.channel));
					params.add(new NameValuePairImpl("hostchannel", SdkState.hostChannel));
					params.add(new NameValuePairImpl("openid", openId));
					params.add(new NameValuePairImpl("thirdlogintype", loginType));
					params.add(new NameValuePairImpl("sign", SdkUtils.getContentSignature(params, SdkState.gameParamInfo.getAppsecret())));
					params.add(new NameValuePairImpl("clientversion", String.valueOf(533)));
					String data = HttpUtils.requestHttp(new URI(SdkState.accountUrl), params);

					// An empty or null body becomes 404, as in accountLogin.
					if (data == null || data.equals("")) {
						msg.what = 404;
						handler.sendMessage(msg);
						return;
					}

					JSONObject job = new JSONObject(data);
					int rcValue = job.getInt("rc");

					// Failure codes match accountLogin (1 with msg, -4, -5, -100 and 404); only
					// the success case differs, by splitting rc 0 on the newaccount field.
					switch (rcValue) {
						// optString returns the default "0" when newaccount is missing and turns a
						// numeric 1 into the text "1", so a value equal to 1 gives 12, while a
						// missing field, 0 or any other value gives 11.
						case 0:
							// 12: 新注册帐号, 11: 已有帐号
							msg.what = "1".equals(job.optString("newaccount", "0")) ? 12 : 11;
							msg.obj = data;
							handler.sendMessage(msg);
							break;
						case 1:
							msg.what = 1;
							msg.obj = job.optString("msg");
							handler.sendMessage(msg);
							break;
						case -4:
							msg.what = -4;
							handler.sendMessage(msg);
							break;
						case -5:
							msg.what = -5;
							handler.sendMessage(msg);
							break;
						default:
							msg.what = -100;
							handler.sendMessage(msg);
							break;
					}
				} catch (Exception e) {
					msg.what = 404;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Callback form of thirdPartyLogin with the same signed request. A parsed rc other than 0 is
	 * recorded through setRcError, and onSuccess receives the raw JSON text, so the receiver reads
	 * newaccount itself.
	 */
	public static void thirdPartyLogin(final String accessToken, final String openId, final String loginType, final ResultCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new NameValuePairImpl("accesstoken", accessToken));
					params.add(new NameValuePairImpl("action", "thirdpartylogin"));
					params.add(new NameValuePairImpl("appid", SdkState.gameParamInfo.getAppid()));
					params.add(new NameValuePairImpl("channel", SdkState.channel));
					params.add(new NameValuePairImpl("hostchannel", SdkState.hostChannel));
					params.add(new NameValuePairImpl("openid", openId));
					params.add(new NameValuePairImpl("thirdlogintype", loginType));
					params.add(new NameValuePairImpl("sign", SdkUtils.getContentSignature(params, SdkState.gameParamInfo.getAppsecret())));
					params.add(new NameValuePairImpl("clientversion", String.valueOf(533)));
					String data = HttpUtils.requestHttp(new URI(SdkState.accountUrl), params);
					// Same validation sequence as the callback accountLogin: JSON shape, then a
					// null bean, then rc, each recorded on callback before the single isSuccess
					// decision.
					if (callback.isJsonValid(data)) {
						BaseResultBean entity = new Gson().fromJson(data, BaseResultBean.class);
						if (entity == null) {
							callback.setEntityError();
						} else if (entity.getRc() != 0) {
							callback.setRcError(entity.getRc());
						}
					} else {
						callback.setJsonError();
					}

					if (callback.isSuccess()) {
						callback.onSuccess(data);
					} else {
						callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					}
				} catch (Exception e) {
					callback.setException(e.toString());
					callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 心跳，rc为1时退出登录，为2时提示剩余次数
	 */
	public static void doHeartbeat() {
		// Sends one heartbeat for SdkState.username on a new thread and acts on just two rc
		// values; nothing is reported back to any caller. As in accountLogin, property and
		// clientversion follow the sign and are not part of the signed list.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new NameValuePairImpl("action", "heartbeat"));
					params.add(new NameValuePairImpl("appid", SdkState.gameParamInfo.getAppid()));
					params.add(new NameValuePairImpl("channel", SdkState.channel));
					params.add(new NameValuePairImpl("hostchannel", SdkState.hostChannel));
					params.add(new NameValuePairImpl("username", SdkState.username));
					params.add(new NameValuePairImpl("sign", SdkUtils.getContentSignature(params, SdkState.gameParamInfo.getAppsecret())));
					params.add(new NameValuePairImpl("property", SdkState.deviceType));
					params.add(new NameValuePairImpl("clientversion", "533"));
					String data = HttpUtils.requestHttp(new URI(SdkState.accountUrl), params);
					// A null or non-JSON body makes this line throw, and the catches below only
					// print the stack trace, so a failed heartbeat leaves the session as it is.
					JSONObject job = new JSONObject(data);
					// optInt yields 0 for a missing rc, so a reply without rc is treated like an
					// ordinary heartbeat with no action. rc 1 logs the account out and returns at
					// once; rc 2 hands left and msg to showLeftTimes.
					int rcValue = job.optInt("rc");
					if (rcValue == 1) {
						logoutAccount();
						return;
					}
					if (rcValue == 2) {
						showLeftTimes(job.optInt("left"), job.optString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Called from the heartbeat worker thread, so runOnUiThread moves the work onto the activity's
	 * main thread. There the float window is cancelled first and then XYSDK.logoutAccount runs
	 * with XYSDK.SDK_LOGOUT_ACCOUNT. A null SdkState.activity makes this throw inside
	 * doHeartbeat's try, where it is only printed.
	 */
	private static void logoutAccount() {
		SdkState.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				XYSDK.cancelFloatWindow(SdkState.activity);
				XYSDK.logoutAccount(SdkState.activity, XYSDK.SDK_LOGOUT_ACCOUNT);
			}
		});
	}

	/**
	 * A null or empty message returns before anything is posted; TextUtils.isEmpty covers both
	 * cases.
	 */
	private static void showLeftTimes(int leftTimes, final String message) {
		if (TextUtils.isEmpty(message)) {
			return;
		}
		// Toast must be shown from the main thread, so the call is posted to SdkState.activity
		// through runOnUiThread and uses the short duration.
		SdkState.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(SdkState.activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 修改密码接口
	 */
	public static void changePassword(final Handler handler,final String oldPwd,final String newPwd,final boolean isGlobal ,final String globalOldPwd){
		// Changes the logged-in user's password on a new thread. Both passwords are hashed with
		// get32MD5Str before sending; when isGlobal is true the oldpassword field carries the hash
		// of globalOldPwd instead of the hash of oldPwd.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					// Hashes are taken up front; which old-password hash is sent is chosen by
					// isGlobal a few lines below.
					String oldPassword = SdkUtils.get32MD5Str(oldPwd);
					String newPassword = SdkUtils.get32MD5Str(newPwd);
					List<NameValuePair> params =  new ArrayList<NameValuePair>();
					params.add(new NameValuePairImpl("action", "changepassword"));
					params.add(new NameValuePairImpl("appid", SdkState.gameParamInfo.getAppid()));
					params.add(new NameValuePairImpl("channel", SdkState.channel));
					params.add(new NameValuePairImpl("hostchannel",SdkState.hostChannel));
					
					//是否是全局密码
					if(isGlobal){
						params.add(new NameValuePairImpl("oldpassword", SdkUtils.get32MD5Str(globalOldPwd)));
					}else{
						params.add(new NameValuePairImpl("oldpassword", oldPassword));
					}
					
					// oldpassword, password and username keep the alphabetical order before sign,
					// and clientversion is appended after it.
					params.add(new NameValuePairImpl("password", newPassword));
					params.add(new NameValuePairImpl("username", SdkState.username));
					params.add(new NameValuePairImpl("sign", SdkUtils.getContentSignature(params, SdkState.gameParamInfo.getAppsecret())));
					params.add(new NameValuePairImpl("clientversion", "533"));
					String data = HttpUtils.requestHttp(new URI(SdkState.accountUrl), params);
					// Only three server outcomes are told apart: rc 0 gives what 0, rc -4 gives -4
					// and every other rc -100, while an empty body or any exception gives 404. No
					// response text is attached in any case.
					if(data!=null&& (!data.equals(""))){
						JSONObject job = new JSONObject(data);
						int rcValue = job.getInt("rc");
						if(rcValue== 0){
							msg.what=0;
							handler.sendMessage(msg);
						}else if(rcValue==-4){
							msg.what=-4;
							handler.sendMessage(msg);
						}else{
							msg.what=-100;
							handler.sendMessage(msg);
						}
					}else{
						msg.what=404;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					msg.what=404;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

    /**
     * Builds the captcha image URL with no network call by appending sessionid= and the session to
     * SdkState.verifyImageUrl, so that URL must already end with ? or &. The session is not
     * URL-encoded. Example: a base ending in code? with session ab12 gives a URL ending in
     * code?sessionid=ab12.
     */
    public static String getImageCaptcha(String session) {
        String codeUrl = SdkState.verifyImageUrl;
        codeUrl += "sessionid=" + session;
        return codeUrl;
    }


	/**
	 * 修改密码接口
	 */
	public static void changePassword(final String oldPwd, final String newPwd, final ResultCallback callback) {
		// Callback form without the global-password option: oldPwd and newPwd are both hashed with
		// get32MD5Str inline.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new NameValuePairImpl("action", "changepassword"));
					params.add(new NameValuePairImpl("appid", SdkState.gameParamInfo.getAppid()));
					params.add(new NameValuePairImpl("channel", SdkState.channel));
					params.add(new NameValuePairImpl("hostchannel", SdkState.hostChannel));

					params.add(new NameValuePairImpl("oldpassword", SdkUtils.get32MD5Str(oldPwd)));

					params.add(new NameValuePairImpl("password", SdkUtils.get32MD5Str(newPwd)));
					params.add(new NameValuePairImpl("username", SdkState.username));
					params.add(new NameValuePairImpl("sign", SdkUtils.getContentSignature(params, SdkState.gameParamInfo.getAppsecret())));
					params.add(new NameValuePairImpl("clientversion", "533"));
					String data = HttpUtils.requestHttp(new URI(SdkState.accountUrl), params);
                    BaseResultBean entity = null;
                    if (callback.isJsonValid(data)) {
                        entity = new Gson().fromJson(data, BaseResultBean.class);
                        if (entity == null) {
                            callback.setEntityError();
                        }
                    } else {
                        callback.setJsonError();
                    }

                    // rc is not turned into an error here, so any parsed reply, including a
                    // rejected change, reaches onSuccess as a BaseResultBean whose getRc() the
                    // receiver must inspect.
                    if (callback.isSuccess()) {
                        callback.onSuccess(entity);
                    } else {
                        callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    }
				} catch (Exception e) {
					callback.setException(e.toString());
					callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 发送短信验证码
	 */
	public static void sendSms(final Handler handler,final String phoneNum,final String type){
		// Requests an SMS code for phoneNum on a new thread. Every key here, clientversion
		// included, is added before sign in alphabetical order, so all six are covered by the
		// signature. The reply uses a success flag rather than rc.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new NameValuePairImpl("appid", SdkState.gameParamInfo.getAppid()));
					params.add(new NameValuePairImpl("channel", SdkState.channel));
					params.add(new NameValuePairImpl("clientversion", "533"));
					params.add(new NameValuePairImpl("hostchannel", SdkState.hostChannel));
					params.add(new NameValuePairImpl("phonenumber", phoneNum));
					params.add(new NameValuePairImpl("type", type));
					params.add(new NameValuePairImpl("sign", SdkUtils.getContentSignature(params, SdkState.gameParamInfo.getAppsecret())));
					String data = HttpUtils.requestHttp(new URI(SdkState.sendSmsUrl), params);
					// The Message is obtained only after the request returns; the catch blocks
					// below send empty messages instead of this one.
					Message msg = handler.obtainMessage();
					if(data==null || data.equals("")){
						msg.what=404;
						handler.sendMessage(msg);
						return;
					}
					JSONObject job = new JSONObject(data);
					// getString also accepts a JSON boolean and returns its text, so both "false"
					// and false match. Only that exact text counts as failure; true or any other
					// value leads to what 153.
					String success = job.getString("success");
					if(success.equals("false")){
						String errorcode = job.getString("errorcode");
						// A failure whose errorcode is isv.BUSINESS_LIMIT_CONTROL is reported as
						// -7 and any other failure as -100. A missing errorcode makes getString
						// throw, which ends as 404.
						if(errorcode.equals("isv.BUSINESS_LIMIT_CONTROL")){
							msg.what=-7;
							handler.sendMessage(msg);
						}else {
							msg.what=-100;
							handler.sendMessage(msg);
						}
						return;
					}else{
						msg.what=153;
						handler.sendMessage(msg);
						return;
					}
				} catch (URISyntaxException e) {
					// The URI and JSON failures are both mapped to 404, the same code as an empty
					// body.
					handler.sendEmptyMessage(404);
				} catch (JSONException e) {
					handler.sendEmptyMessage(404);
				}
			}
		});
		thread.start();
	}

    /**
     * Callback form of sendSms with the same six signed keys, sent to sendSmsUrl.
     */
    public static void sendSms(final String phoneNum, final String type, final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new NameValuePairImpl("appid", SdkState.gameParamInfo.getAppid()));
                    params.add(new NameValuePairImpl("channel", SdkState.channel));
                    params.add(new NameValuePairImpl("clientversion", "533"));
                    params.add(new NameValuePairImpl("hostchannel", SdkState.hostChannel));
                    params.add(new NameValuePairImpl("phonenumber", phoneNum));
                    params.add(new NameValuePairImpl("type", type));
                    params.add(new NameValuePairImpl("sign", SdkUtils.getContentSignature(params, SdkState.gameParamInfo.getAppsecret())));
                    String data = HttpUtils.requestHttp(new URI(SdkState.sendSmsUrl), params);
                    SmsInfoBean entity = null;
                    if (callback.isJsonValid(data)) {
                        entity = new Gson().fromJson(data, SmsInfoBean.class);
                        if (entity == null) {
                            callback.setEntityError();
                        }
                    } else {
                        callback.setJsonError();
                    }

                    // Neither the success flag nor rc is checked here: a reply that parses into
                    // SmsInfoBean goes straight to onSuccess, and the receiver decides whether the
                    // SMS was sent.
                    if (callback.isSuccess()) {
                        callback.onSuccess(entity);
                    } else {
                        callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    }
                } catch (Exception e) {
                    callback.setException(e.toString());
                    callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    e.printStackTrace();
                }
            }
        }).start();
    }

	/**
	 * 修改手机短信验证码
	 */
	public static void sendChangeSms(final Handler handler,final String phoneNum,final String type){
		// Sends the same signed SMS request as sendSms but uses its own result codes: a success
		// value of false gives -4, and otherwise the caller's type picks 1001 or 1002.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new NameValuePairImpl("appid", SdkState.gameParamInfo.getAppid()));
					params.add(new NameValuePairImpl("channel", SdkState.channel));
					params.add(new NameValuePairImpl("clientversion", "533"));
					params.add(new NameValuePairImpl("hostchannel", SdkState.hostChannel));
					params.add(new NameValuePairImpl("phonenumber", phoneNum));
					params.add(new NameValuePairImpl("type", type));
					params.add(new NameValuePairImpl("sign", SdkUtils.getContentSignature(params, SdkState.gameParamInfo.getAppsecret())));
					String data = HttpUtils.requestHttp(new URI(SdkState.sendSmsUrl), params);
					Message msg = handler.obtainMessage();
					if(data==null || data.equals("")){
						msg.what=404;
						handler.sendMessage(msg);
						return;
					}
					JSONObject job = new JSONObject(data);
					String success = job.getString("success");
					if(success.equals("false")){
						msg.what=-4;
						handler.sendMessage(msg);
						return;
					}else{
						// The branch tests the caller's own type argument, not a field of the
						// reply, so the receiver learns which kind of code it asked for: type 3
						// gives 1001 and every other type 1002.
						if(type.equals("3")){
							msg.what=1001;
						}else {
							msg.what=1002;
						}
						handler.sendMessage(msg);
						return;
					}
				} catch (URISyntaxException e) {
				} catch (JSONException e) {
					// A JSON failure, including a missing success field, is reported as -4, the
					// same code as a false success flag.
					handler.sendEmptyMessage(-4);
				}
			}
		});
		thread.start();
	}

    /**
     * Same request and handling as the callback sendSms; the only difference is that clientversion
     * is written as String.valueOf(533), which yields the same text as the literal used there.
     * Keep the two in step when changing either.
     */
    public static void sendChangeSms(final String phoneNum, final String type, final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new NameValuePairImpl("appid", SdkState.gameParamInfo.getAppid()));
                    params.add(new NameValuePairImpl("channel", SdkState.channel));
                    params.add(new NameValuePairImpl("clientversion", String.valueOf(533)));
                    params.add(new NameValuePairImpl("hostchannel", SdkState.hostChannel));
                    params.add(new NameValuePairImpl("phonenumber", phoneNum));
                    params.add(new NameValuePairImpl("type", type));
                    params.add(new NameValuePairImpl("sign", SdkUtils.getContentSignature(params, SdkState.gameParamInfo.getAppsecret())));
                    String data = HttpUtils.requestHttp(new URI(SdkState.sendSmsUrl), params);
                    SmsInfoBean entity = null;
                    if (callback.isJsonValid(data)) {
                        entity = new Gson().fromJson(data, SmsInfoBean.class);
                        if (entity == null) {
                            callback.setEntityError();
                        }
                    } else {
                        callback.setJsonError();
                    }

                    if (callback.isSuccess()) {
                        callback.onSuccess(entity);
                    } else {
                        callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    }
                } catch (Exception e) {
                    callback.setException(e.toString());
                    callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Moves the account to a new phone number using a code sent to the old number and one sent to
     * the new one. It starts from getBaseMap, adds the three fields, signs the sorted map with
     * getSign2 and posts the whole map as a JSON body to rebindPhoneUrl.
     */
    public static void rebindPhone(final String oldCode, final String newPhone, final String newCode, final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TreeMap<String, String> map = getBaseMap();
                    map.put("oldcode", oldCode);
                    map.put("newphone", newPhone);
                    map.put("newcode", newCode);
                    String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
                    // sign is added only after getSign2 has run, so it is never part of its own
                    // input; adding it earlier would change the signed content.
                    map.put("sign", sign);

                    String result = HttpUtils.requestHttp(new URI(SdkState.rebindPhoneUrl), new Gson().toJson(map));
                    BaseResultBean entity = null;
                    if (callback.isJsonValid(result)) {
                        entity = new Gson().fromJson(result, BaseResultBean.class);
                        if (entity == null) {
                            callback.setEntityError();
                        }
                    } else {
                        callback.setJsonError();
                    }

                    // rc is not turned into an error here; a parsed reply of any rc reaches
                    // onSuccess, so the receiver reads getRc() to know whether the rebind
                    // happened.
                    if (callback.isSuccess()) {
                        callback.onSuccess(entity);
                    } else {
                        callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    }
                } catch (Exception e) {
                    callback.setException(e.toString());
                    callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    e.printStackTrace();
                }
            }
        }).start();
    }


	/**
	 * 校验帐号
	 */
	public static void checkAccount(final Handler handler,final String method,final String username,final int isMobile){
        // Runs the account-check action named by method for a name or phone number on a new
        // thread. isMobile selects the key: 0 sends username, 1 sends phonenumber, and any other
        // value sends neither, leaving the request with no account field.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                try {
                    List<NameValuePair> params =  new ArrayList<NameValuePair>();
                    params.add(new NameValuePairImpl("action", method));
                    params.add(new NameValuePairImpl("appid", SdkState.gameParamInfo.getAppid()));
                    params.add(new NameValuePairImpl("channel", SdkState.channel));
                    params.add(new NameValuePairImpl("hostchannel", SdkState.hostChannel));
                    if(0== isMobile){
                        params.add(new NameValuePairImpl("username",username));
                    }
                    if(1 == isMobile){
                        params.add(new NameValuePairImpl("phonenumber",username));
                    }
                    params.add(new NameValuePairImpl("sign", SdkUtils.getContentSignature(params, SdkState.gameParamInfo.getAppsecret())));
                    params.add(new NameValuePairImpl("clientversion", "533"));
                    String data = HttpUtils.requestHttp(new URI(SdkState.accountUrl), params);

                    if(data==null || data.equals("")){
                        msg.what=404;
                        handler.sendMessage(msg);
                        return;
                    }

                    JSONObject job = new JSONObject(data);
                    // The server's rc is passed straight through as what with no obj. The receiver
                    // has to keep rc values apart from the 404 this method sends for an empty body
                    // or any exception.
                    msg.what = job.getInt("rc");
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    msg.what=404;
                    handler.sendMessage(msg);
                }
            }
        });
        thread.start();

    }

    /**
     * Phone-only form with the action fixed to check_account. Any parsed BaseResultBean goes to
     * onSuccess whatever its rc, so whether the number is already taken is read from getRc() by
     * the receiver.
     */
    public static void checkAccount(final String phoneNumber, final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new NameValuePairImpl("action", "check_account"));
                    params.add(new NameValuePairImpl("appid", SdkState.gameParamInfo.getAppid()));
                    params.add(new NameValuePairImpl("channel", SdkState.channel));
                    params.add(new NameValuePairImpl("hostchannel", SdkState.hostChannel));
                    params.add(new NameValuePairImpl("phonenumber",phoneNumber));
                    params.add(new NameValuePairImpl("sign", SdkUtils.getContentSignature(params, SdkState.gameParamInfo.getAppsecret())));
                    params.add(new NameValuePairImpl("clientversion", "533"));
                    String data = HttpUtils.requestHttp(new URI(SdkState.accountUrl), params);
                    BaseResultBean entity = null;
                    if (callback.isJsonValid(data)) {
                        entity = new Gson().fromJson(data, BaseResultBean.class);
                        if (entity == null) {
                            callback.setEntityError();
                        }
                    } else {
                        callback.setJsonError();
                    }

                    if (callback.isSuccess()) {
                        callback.onSuccess(entity);
                    } else {
                        callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    }
                } catch (Exception e) {
                    callback.setException(e.toString());
                    callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    e.printStackTrace();
                }
            }
        }).start();
    }

	/**
	 * Checks a phone number with a caller-chosen action and translates rc: -2 stays -2, -16
	 * becomes 98, 0 stays 0 and anything else -100; an empty body or exception gives 404. Example:
	 * {"rc":-16} reaches the handler as what 98.
	 */
	public static void checkBindAccount(final Handler handler,final String method,final String phoneNumber){
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					List<NameValuePair> params =  new ArrayList<NameValuePair>();
					params.add(new NameValuePairImpl("action", method));
					params.add(new NameValuePairImpl("appid", SdkState.gameParamInfo.getAppid()));
					params.add(new NameValuePairImpl("channel", SdkState.channel));
					params.add(new NameValuePairImpl("hostchannel", SdkState.hostChannel));
					params.add(new NameValuePairImpl("phonenumber",phoneNumber));
					params.add(new NameValuePairImpl("sign", SdkUtils.getContentSignature(params, SdkState.gameParamInfo.getAppsecret())));
					params.add(new NameValuePairImpl("clientversion", "533"));
					String data = HttpUtils.requestHttp(new URI(SdkState.accountUrl), params);
					
					if(data==null || data.equals("")){
						msg.what=404;
						handler.sendMessage(msg);
						return;
					}
					
					JSONObject job = new JSONObject(data);
					int rcValue = job.getInt("rc");
					if(rcValue== -2){
						msg.what=-2;
						handler.sendMessage(msg);
					}else if(rcValue==-16){
						msg.what=98;
						handler.sendMessage(msg);
					}else if(rcValue==0){
						msg.what=0;
						handler.sendMessage(msg);
					}else {
						msg.what=-100;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					msg.what=404;
					handler.sendMessage(msg);
				}
			}
		});
		thread.start();

	}


	/**
	 * 用户注册
	 */
	public static void registerAccount(final Handler handler,final String username,final String phoneNum,final String code,final String password){
		// Registers an account from a user name, phone number, SMS code and password on a new
		// thread. rc 0 carries the full JSON in obj so the receiver can read the new account data.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					String newPassword = "";
					// An empty password is sent as an empty string, not passed through
					// get32MD5Str; any other value is hashed. A null password makes equals throw,
					// which the catch reports as 404.
					if(!password.equals("")){
						newPassword = SdkUtils.get32MD5Str(password);
					}
					List<NameValuePair> params =  new ArrayList<NameValuePair>();
					params.add(new NameValuePairImpl("action", "register"));
					params.add(new NameValuePairImpl("appid", SdkState.gameParamInfo.getAppid()));
					params.add(new NameValuePairImpl("channel",  SdkState.channel));
					params.add(new NameValuePairImpl("hostchannel", SdkState.hostChannel));
					params.add(new NameValuePairImpl("password", newPassword));
					params.add(new NameValuePairImpl("phonenumber", phoneNum));
					params.add(new NameValuePairImpl("smscode", code));
					params.add(new NameValuePairImpl("username", username));
					params.add(new NameValuePairImpl("sign", SdkUtils.getContentSignature(params, SdkState.gameParamInfo.getAppsecret())));
					params.add(new NameValuePairImpl("clientversion", "533"));
					String data = HttpUtils.requestHttp(new URI(SdkState.accountUrl), params);

					if(data==null || data.equals("")){
						msg.what=404;
						handler.sendMessage(msg);
						return;
					}

					JSONObject job = new JSONObject(data);
					int rcValue = job.getInt("rc");
					// rc 0, -8, -3 and -20 reach the handler unchanged, with only rc 0 carrying
					// obj; any other rc becomes -100.
					if(rcValue== 0){
						msg.what=0;
						msg.obj=data;
						handler.sendMessage(msg);
					} else if(rcValue == -8) {
						msg.what=-8;
						handler.sendMessage(msg);
                    } else if(rcValue == -3) {
                        msg.what=-3;
                        handler.sendMessage(msg);
                    } else if (rcValue == -20) {
                        msg.what=-20;
                        handler.sendMessage(msg);
                    } else {
						msg.what=-100;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					msg.what=404;
					handler.sendMessage(msg);
				}
			}
		});
		thread.start();
	}


	/**
	 * 绑定手机
	 */
	public static void bindPhone(final Handler handler,final String phoneNum,final String verification,final String password){
		// Binds phoneNum to the logged-in SdkState.username using the SMS code in verification and
		// an optional password, hashed only when non-empty as in registerAccount. rc -8 passes
		// through, rc 0 carries the full JSON in obj, other rc values become -100, and an empty
		// body or exception 404.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					String newPassword = "";
					if(!password.equals("")){
						newPassword = SdkUtils.get32MD5Str(password);
					}
					List<NameValuePair> params =  new ArrayList<NameValuePair>();
					params.add(new NameValuePairImpl("action", "bindphonenumber"));
					params.add(new NameValuePairImpl("appid", SdkState.gameParamInfo.getAppid()));
					params.add(new NameValuePairImpl("channel", SdkState.channel));
					params.add(new NameValuePairImpl("hostchannel", SdkState.hostChannel));
					params.add(new NameValuePairImpl("password", newPassword));
					params.add(new NameValuePairImpl("phonenumber", phoneNum));
					params.add(new NameValuePairImpl("smscode", verification));
					params.add(new NameValuePairImpl("username",  SdkState.username));
					params.add(new NameValuePairImpl("sign", SdkUtils.getContentSignature(params, SdkState.gameParamInfo.getAppsecret())));
					params.add(new NameValuePairImpl("clientversion", "533"));
					String data = HttpUtils.requestHttp(new URI(SdkState.accountUrl), params);
					
					if(data==null || data.equals("")){
						msg.what=404;
						handler.sendMessage(msg);
						return;
					}
					JSONObject job = new JSONObject(data);
					int rcValue = job.getInt("rc");
					if(rcValue== -8){ 
						msg.what=-8;
						handler.sendMessage(msg);
					}else if(rcValue==0){
						msg.obj=data;
						msg.what=0;
						handler.sendMessage(msg);
					}else {
						msg.what=-100;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					msg.what=404;
					handler.sendMessage(msg);
				}
			}
		});
		thread.start();
	}

    /**
     * Note the argument order: verification comes before phoneNum here, the reverse of the Handler
     * overload. No password field is sent, and the remaining keys keep alphabetical order before
     * sign.
     */
    public static void bindPhone(final String verification, final String phoneNum, final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new NameValuePairImpl("action", "bindphonenumber"));
                    params.add(new NameValuePairImpl("appid", SdkState.gameParamInfo.getAppid()));
                    params.add(new NameValuePairImpl("channel", SdkState.channel));
                    params.add(new NameValuePairImpl("hostchannel", SdkState.hostChannel));
                    params.add(new NameValuePairImpl("phonenumber", phoneNum));
                    params.add(new NameValuePairImpl("smscode", verification));
                    params.add(new NameValuePairImpl("username", SdkState.username));
                    params.add(new NameValuePairImpl("sign", SdkUtils.getContentSignature(params, SdkState.gameParamInfo.getAppsecret())));
                    params.add(new NameValuePairImpl("clientversion", "533"));
                    String data = HttpUtils.requestHttp(new URI(SdkState.accountUrl), params);
                    BaseResultBean entity = null;
                    if (callback.isJsonValid(data)) {
                        entity = new Gson().fromJson(data, BaseResultBean.class);
                        if (entity == null) {
                            callback.setEntityError();
                        }
                    } else {
                        callback.setJsonError();
                    }

                    // Any parsed reply reaches onSuccess whatever its rc; the receiver checks
                    // getRc() to know if the phone was bound.
                    if (callback.isSuccess()) {
                        callback.onSuccess(entity);
                    } else {
                        callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    }
                } catch (Exception e) {
                    callback.setException(e.toString());
                    callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    e.printStackTrace();
                }
            }
        }).start();
    }

	/**
	 * 重置密码
	 */
	public static void resetPwd(final Handler handler,final String password,final String phoneNum,final String verification){
		// Resets the password by phone number and SMS code, with no username. The new password is
		// always passed through get32MD5Str, with no empty-string shortcut as in registerAccount
		// and bindPhone. rc -3, -8 and 0 pass through, 0 with the JSON in obj, and other rc values
		// become -100.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					String newPassword = SdkUtils.get32MD5Str(password);
					List<NameValuePair> params =  new ArrayList<NameValuePair>();
					params.add(new NameValuePairImpl("action", "resetpassword"));
					params.add(new NameValuePairImpl("appid", SdkState.gameParamInfo.getAppid()));
					params.add(new NameValuePairImpl("channel", SdkState.channel));
					params.add(new NameValuePairImpl("hostchannel", SdkState.hostChannel));
					params.add(new NameValuePairImpl("password", newPassword));
					params.add(new NameValuePairImpl("phonenumber", phoneNum));
					params.add(new NameValuePairImpl("smscode", verification));
					params.add(new NameValuePairImpl("sign", SdkUtils.getContentSignature(params, SdkState.gameParamInfo.getAppsecret())));
					params.add(new NameValuePairImpl("clientversion", "533"));
					String data = HttpUtils.requestHttp(new URI(SdkState.accountUrl), params);

					if(data==null || data.equals("")){
						msg.what=404;
						handler.sendMessage(msg);
						return;
					}
					JSONObject job = new JSONObject(data);
					int rcValue = job.getInt("rc");
					if(rcValue== -3){
						msg.what=-3;
						handler.sendMessage(msg);
					}else if(rcValue== -8){
						msg.what=-8;
						handler.sendMessage(msg);
					}else if(rcValue==0){
						msg.obj=data;
						msg.what=0;
						handler.sendMessage(msg);
					}else {
						msg.what=-100;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					msg.what=404;
					handler.sendMessage(msg);
				}
			}
		});
		thread.start();
	}

    /**
     * Callback form of resetPwd: newPassword is hashed inline and the parsed BaseResultBean
     * reaches onSuccess for any rc.
     */
    public static void resetPwd(final String newPassword, final String phoneNum, final String verification, final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new NameValuePairImpl("action", "resetpassword"));
                    params.add(new NameValuePairImpl("appid", SdkState.gameParamInfo.getAppid()));
                    params.add(new NameValuePairImpl("channel", SdkState.channel));
                    params.add(new NameValuePairImpl("hostchannel", SdkState.hostChannel));
                    params.add(new NameValuePairImpl("password", SdkUtils.get32MD5Str(newPassword)));
                    params.add(new NameValuePairImpl("phonenumber", phoneNum));
                    params.add(new NameValuePairImpl("smscode", verification));
                    params.add(new NameValuePairImpl("sign", SdkUtils.getContentSignature(params, SdkState.gameParamInfo.getAppsecret())));
                    params.add(new NameValuePairImpl("clientversion", "533"));
                    String data = HttpUtils.requestHttp(new URI(SdkState.accountUrl), params);

                    BaseResultBean entity = null;
                    if (callback.isJsonValid(data)) {
                        entity = new Gson().fromJson(data, BaseResultBean.class);
                        if (entity == null) {
                            callback.setEntityError();
                        }
                    } else {
                        callback.setJsonError();
                    }

                    if (callback.isSuccess()) {
                        callback.onSuccess(entity);
                    } else {
                        callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    }
                } catch (Exception e) {
                    callback.setException(e.toString());
                    callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    e.printStackTrace();
                }
            }
        }).start();
    }
	
	//用户游戏列表
	public static void getUserGame(final String option, final ResultCallback callback) {
		// Fetches the user's game list from userGamesUrl. The request is getBaseMap plus gver, the
		// Android release string from Build.VERSION.RELEASE, hver from DeviceInfo.getMemuVersion
		// and ver set to option, signed with getSign2 and posted as JSON.
		new Thread(new Runnable() {

			@Override
			public void run() {
				AppBean entity = null;
				try {
					TreeMap<String, String> map = getBaseMap();
					map.put("gver", Build.VERSION.RELEASE);
					map.put("hver", DeviceInfo.getMemuVersion());
					map.put("ver", option);
					String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
					map.put("sign", sign);
					// Gson writes the TreeMap in its sorted key order, so the body lists keys
					// alphabetically with sign placed among them by name.
					String data = HttpUtils.requestHttp(new URI(SdkState.userGamesUrl), new Gson().toJson(map));
					if (callback.isJsonValid(data)) {
						entity = new Gson().fromJson(data, AppBean.class);
					} else {
						callback.setJsonError();
					}

					if (callback.isSuccess()) {
						// An empty app list is reported as onSuccess(null), so the receiver sees
						// null rather than an AppBean with no apps; a non-empty list delivers the
						// whole AppBean.
						if(entity.getApp().isEmpty()){
                            callback.onSuccess(null);
						}else{
                            callback.onSuccess(entity);
						}
					} else {
						callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					}
				} catch (Exception e) {
					e.printStackTrace();
					callback.setException(e.toString());
					callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	//用户预约图标
	public static void getUserBooked(final String option, final ResultCallback callback) {
		// Lists the games the current user has booked. action userbooked is added, and username is
		// put again with the same SdkState.username that getBaseMap already stored, so that entry
		// keeps its value. The request goes to gameBookingUrl like the other booking calls.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				AppListResultBean entity = null;
				try {
					TreeMap<String, String> map = getBaseMap();
					map.put("gver", Build.VERSION.RELEASE);
					map.put("hver", DeviceInfo.getMemuVersion());
					map.put("ver", option);
					map.put("action", "userbooked");
					map.put("username", SdkState.username);
					String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
					map.put("sign", sign);
					// The body is trimmed before isJsonValid sees it, so leading or trailing
					// whitespace around the JSON is removed first.
					String data = HttpUtils.requestHttp(new URI(SdkState.gameBookingUrl), new Gson().toJson(map))
							.trim();
					if (callback.isJsonValid(data)) {
						entity = new Gson().fromJson(data, AppListResultBean.class);
						if (entity == null) {
							callback.setEntityError();
						} else if (entity.getRc() != 0) {
							callback.setRcError(entity.getRc());
						}
					} else {
						callback.setJsonError();
					}

					// After an rc of 0 has passed, an empty app list becomes onSuccess(null) and a
					// non-empty one the whole AppListResultBean.
					if (callback.isSuccess()) {
						if(entity.getApp().isEmpty()){
							callback.onSuccess(null);
						}else{
							callback.onSuccess(entity);
						}
					} else {
						callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					}
				} catch (Exception e) {
					e.printStackTrace();
					callback.setException(e.toString());
					callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					e.printStackTrace();
				}
			}
		}).start();
	}


	/**
	 * 查询历史安装游戏
	 */
	public static void getHistoryInstalledApp(final int position, final int count, final ResultCallback callback){
		// Pages previously installed apps with position and count. password is overwritten with
		// AccountStorage.getFirstPassword() after getBaseMap filled it, so the signed map carries
		// that value instead of getPassword().
		new Thread(new Runnable() {
			@Override
			public void run() {
				String data = null;
				try {
					TreeMap<String, String> map = getBaseMap();
					map.put("count", String.valueOf(count));
					map.put("password", AccountStorage.getFirstPassword());
					map.put("position", String.valueOf(position));
					String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
					map.put("sign", sign);
					data = HttpUtils.requestHttp(new URI(SdkState.installFetchUrl), new Gson().toJson(map));
					// Only JSON shape is checked; the raw text, whatever its rc, goes to onSuccess
					// for the receiver to parse.
					if (!callback.isJsonValid(data)) {
						callback.setJsonError();
					}

					if (callback.isSuccess()) {
						callback.onSuccess(data);
					} else {
						callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					}
				} catch (Exception e) {
					callback.setException(e.toString());
					callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					e.printStackTrace();
				}
			}
		}).start();
	}

	//记录已安装应用
	public static void recordInstalledApp(final String appName, final String packageName) {
		// Reports one installed app by name and package and ignores the outcome: the return value
		// of postJson is dropped and any exception is only printed. Like getHistoryInstalledApp it
		// signs with getFirstPassword in place of the base password, and clienttype is fixed to
		// mobile.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					TreeMap<String, String> map = getBaseMap();
					map.put("appname", appName);
					map.put("clienttype", "mobile");
					map.put("packagename", packageName);
					map.put("password", AccountStorage.getFirstPassword());
					String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
					map.put("sign", sign);
					HttpUtils.postJson(SdkState.installPushUrl, new Gson().toJson(map));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	//游戏预约数量查询
	public static void getGameBookingList(final int count, final int position,final String option,final ResultCallback callback,final boolean isCalendar) {
		// Pages the booking list with count and position, which come in that order here rather
		// than position first. When isCalendar is true the request carries action gamecalendar;
		// otherwise no action key is sent at all.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				AppListResultBean entity = null;
				try {
					TreeMap<String, String> map = getBaseMap();
					if (isCalendar) {
						map.put("action", "gamecalendar");
					}
					map.put("count", String.valueOf(count));
					map.put("position", String.valueOf(position));
					map.put("gver", Build.VERSION.RELEASE);
					map.put("hver", DeviceInfo.getMemuVersion());
					map.put("ver", option);
					String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
					map.put("sign", sign);
					String data = HttpUtils.requestHttp(new URI(SdkState.gameBookingUrl), new Gson().toJson(map));
					if (callback.isJsonValid(data)) {
						entity = new Gson().fromJson(data, AppListResultBean.class);
						if (entity == null) {
							callback.setEntityError();
						} else if (entity.getRc() != 0) {
							callback.setRcError(entity.getRc());
						}
					} else {
						callback.setJsonError();
					}

					if (callback.isSuccess()) {
						// On success the receiver gets entity.getApp(), the list itself, rather
						// than the result bean.
						callback.onSuccess(entity.getApp());
					} else {
						callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					}
				} catch (Exception e) {
					callback.setException(e.toString());
					callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					e.printStackTrace();
				}
			}
		}).start();
	}

	//自动下载游戏列表
	public static void getGameAutoDownloadList(final String option, final ResultCallback callback) {
		// Asks gameBookingUrl for action autodownload with ver set to option. The BaseResultBean
		// is parsed only to confirm the reply maps onto it; onSuccess receives the raw text and rc
		// is not checked.
		new Thread(new Runnable() {

			@Override
			public void run() {
				BaseResultBean entity = null;
				try {
					TreeMap<String, String> map = getBaseMap();
					map.put("action", "autodownload");
					map.put("ver", option);
					String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
					map.put("sign", sign);
					String data = HttpUtils.requestHttp(new URI(SdkState.gameBookingUrl), new Gson().toJson(map));
					if (callback.isJsonValid(data)) {
						entity = new Gson().fromJson(data, BaseResultBean.class);
						if (entity == null) {
							callback.setEntityError();
						}
					} else {
						callback.setJsonError();
					}

					if (callback.isSuccess()) {
						callback.onSuccess(data);
					} else {
						callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					}
				} catch (Exception e) {
					callback.setException(e.toString());
					callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	//游戏预约状态查询
	public static void getGameBookStatus(final String gameId, final String gameFrom, final String option,final ResultCallback callback) {
		// Looks up one game's booking state by reusing the booking-list request with count 1 and
		// position 0, plus gameid and gamefrom to pick the game, and the same gver, hver and ver
		// fields as the list call.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				AppListResultBean entity = null;
				try {
					TreeMap<String, String> map = getBaseMap();
					map.put("gameid", gameId);
					map.put("gamefrom", gameFrom);
					map.put("count", String.valueOf(1));
					map.put("position", String.valueOf(0));
					map.put("gver", Build.VERSION.RELEASE);
					map.put("hver", DeviceInfo.getMemuVersion());
					map.put("ver", option);
					String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
					map.put("sign", sign);
					String data = HttpUtils.requestHttp(new URI(SdkState.gameBookingUrl), new Gson().toJson(map));
					if (callback.isJsonValid(data)) {
						entity = new Gson().fromJson(data, AppListResultBean.class);
						if (entity == null) {
							callback.setEntityError();
						} else if (entity.getRc() != 0) {
							callback.setRcError(entity.getRc());
						}
					} else {
						callback.setJsonError();
					}

					// Hands onSuccess the first AppEntry, or null when the list is empty. Example:
					// a reply with rc 0 and an empty app array gives onSuccess(null).
					if (callback.isSuccess()) {
						AppListResultBean.AppEntry app = null;
						if (!entity.getApp().isEmpty()) {
							app = entity.getApp().get(0);
						}
						callback.onSuccess(app);
					} else {
						callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					}
				} catch (Exception e) {
					e.printStackTrace();
					callback.setException(e.toString());
					callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					e.printStackTrace();
				}
			}
		}).start();
	}

	//预约游戏
	public static void bookGame(final String bookingId, final int type, final ResultCallback callback) {
		// Books bookingId with download set from type, posting the signed base map to bookGameUrl.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				BookResultBean entity = null;
				try {
					TreeMap<String, String> map = getBaseMap();
					map.put("bookingid", bookingId);
					map.put("download", String.valueOf(type));
					String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
					map.put("sign", sign);
					String data = HttpUtils.requestHttp(new URI(SdkState.bookGameUrl), new Gson().toJson(map));
					if (callback.isJsonValid(data)) {
						entity = new Gson().fromJson(data, BookResultBean.class);
						if (entity == null) {
							callback.setEntityError();
						} else if (entity.getRc() != 0) {
							callback.setRcError(entity.getRc());
						}
					} else {
						callback.setJsonError();
					}

					// On rc 0 only the booking count from BookResultBean reaches onSuccess, not
					// the bean itself.
					if (callback.isSuccess()) {
						callback.onSuccess(entity.getBookingcount());
					} else {
						callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					}
				} catch (Exception e) {
					callback.setException(e.toString());
					callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Shorthand that books with download type 1.
	 */
	public static void bookGame(final String bookingId, final ResultCallback callback) {
		bookGame(bookingId, 1, callback);
	}

	//下载游戏
	public static void downloadGame(final String bookingId) {
		// Sends bookingId with gver and hver to downloadGameUrl, signed like the booking calls.
		// The reply is discarded and failures are only printed, so no caller learns the outcome.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					TreeMap<String, String> map = getBaseMap();
					map.put("bookingid", bookingId);
					map.put("gver", Build.VERSION.RELEASE);
					map.put("hver", DeviceInfo.getMemuVersion());
					String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
					map.put("sign", sign);
					HttpUtils.requestHttp(new URI(SdkState.downloadGameUrl), new Gson().toJson(map));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}


    /**
     * Destroys an account with action destroyaccount. userName comes from the caller rather than
     * SdkState.username, the password is hashed with get32MD5Str, and an SMS code is sent with it.
     */
    public static void cancelAccount(final String userName, final String password, final String smsCode, final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new NameValuePairImpl("action", "destroyaccount"));
                    params.add(new NameValuePairImpl("appid", SdkState.gameParamInfo.getAppid()));
                    params.add(new NameValuePairImpl("channel", SdkState.channel));
                    params.add(new NameValuePairImpl("hostchannel", SdkState.hostChannel));
                    params.add(new NameValuePairImpl("password", SdkUtils.get32MD5Str(password)));
                    params.add(new NameValuePairImpl("smscode", smsCode));
                    params.add(new NameValuePairImpl("username", userName));
                    params.add(new NameValuePairImpl("sign", SdkUtils.getContentSignature(params, SdkState.gameParamInfo.getAppsecret())));
                    params.add(new NameValuePairImpl("clientversion", "533"));
                    String data = HttpUtils.requestHttp(new URI(SdkState.accountUrl), params);
                    BaseResultBean entity = null;
                    if (callback.isJsonValid(data)) {
                        entity = new Gson().fromJson(data, BaseResultBean.class);
                        if (entity == null) {
                            callback.setEntityError();
                        }
                    } else {
                        callback.setJsonError();
                    }

                    // A parsed reply reaches onSuccess for any rc; the receiver confirms the
                    // deletion through getRc().
                    if (callback.isSuccess()) {
                        callback.onSuccess(entity);
                    } else {
                        callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    }
                } catch (Exception e) {
                    callback.setException(e.toString());
                    callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    e.printStackTrace();
                }
            }
        }).start();
    }
	
	
	//登录帐号信息
	public static void getAccountInfo(final ResultCallback callback) {
		// Fetches account details with only the signed base map. A non-zero rc becomes an rc
		// error.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				AccountResultBean entity = null;
				try {
					TreeMap<String, String> map = getBaseMap();
					String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
					map.put("sign", sign);
					String data = HttpUtils.requestHttp(new URI(SdkState.accountInfoUrl), new Gson().toJson(map));
					if (callback.isJsonValid(data)) {
						entity = new Gson().fromJson(data, AccountResultBean.class);
						if (entity == null) {
							callback.setEntityError();
						} else if (entity.getRc() != 0) {
							callback.setRcError(entity.getRc());
						}
					} else {
						callback.setJsonError();
					}

					// UserDataCache.updateAccountInfo runs before onSuccess, so that order holds
					// for anything onSuccess triggers.
					if (callback.isSuccess()) {
                        UserDataCache.updateAccountInfo(entity);
						callback.onSuccess(entity);
					} else {
						callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					}
				} catch (Exception e) {
                    callback.setException(e.toString());
                    callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    e.printStackTrace();
				}
			}
		}).start();
	}

	
	//登录帐号信息
	public static void getAccountInfo(final Handler handler) {
		// Handler form of getAccountInfo: what 2004 with the JSON on success, 3004 for a non-zero
		// rc, and 3001 for an empty body or any exception.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					TreeMap<String, String> map = getBaseMap();
					String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
					map.put("sign", sign);
					String data = HttpUtils.requestHttp(new URI(SdkState.accountInfoUrl), new Gson().toJson(map));
					if(data==null || data.equals("")){
						handler.sendEmptyMessage(3001);
						return;
					}
					JSONObject job = new JSONObject(data);
					// optInt returns 0 when rc is missing, so a JSON object without rc counts as
					// success here, whereas the getInt calls elsewhere would throw and take the
					// failure path.
					int rcValue = job.optInt("rc");
					if(rcValue== 0){
						msg.obj=data;
						msg.what=2004;
						// accountStale is cleared before sendMessage, so code run by the handler
						// already sees it false. This is the only place in this class that clears
						// it.
						UserDataCache.accountStale = false;
						handler.sendMessage(msg);
					}else{
						handler.sendEmptyMessage(3004);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(3001);
				}
			}
		}).start();
	}

    /**
     * Posts the signed base map to activityShotUrl and parses the reply into ActivityDescBean, the
     * same bean getActivityRecharge uses for activityDescriptionUrl. A non-zero rc becomes an rc
     * error.
     */
    public static void getActivityShotInfo(final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ActivityDescBean entity = null;
                try {
                    TreeMap<String, String> map = getBaseMap();
                    String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
                    map.put("sign", sign);
                    String data = HttpUtils.requestHttp(new URI(SdkState.activityShotUrl), new Gson().toJson(map));
                    if (callback.isJsonValid(data)) {
                        entity = new Gson().fromJson(data, ActivityDescBean.class);
                        if (entity == null) {
                            callback.setEntityError();
                        } else if (entity.getRc() != 0) {
                            callback.setRcError(entity.getRc());
                        }
                    } else {
                        callback.setJsonError();
                    }

                    if (callback.isSuccess()) {
                        callback.onSuccess(entity);
                    } else {
                        callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    }
                } catch (Exception e) {
                    callback.setException(e.toString());
                    callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Twin of getActivityShotInfo that differs only in the URL; keep both in step when changing
     * the request.
     */
    public static void getActivityRecharge(final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ActivityDescBean entity = null;
                try {
                    TreeMap<String, String> map = getBaseMap();
                    String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
                    map.put("sign", sign);
                    String data = HttpUtils.requestHttp(new URI(SdkState.activityDescriptionUrl), new Gson().toJson(map));
                    if (callback.isJsonValid(data)) {
                        entity = new Gson().fromJson(data, ActivityDescBean.class);
                        if (entity == null) {
                            callback.setEntityError();
                        } else if (entity.getRc() != 0) {
                            callback.setRcError(entity.getRc());
                        }
                    } else {
                        callback.setJsonError();
                    }

                    if (callback.isSuccess()) {
                        callback.onSuccess(entity);
                    } else {
                        callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    }
                } catch (Exception e) {
                    callback.setException(e.toString());
                    callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    e.printStackTrace();
                }
            }
        }).start();
    }

	//获取福利活动
	public static void getWelfareActivity(final String packageName, final ResultCallback callback) {
		// Fetches activities for packageName with a GET instead of a POST: the signed map is built
		// as usual, then sent as a query string.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				WelfareActivityBean entity = null;
				try {
					TreeMap<String, String> map = getBaseMap();
					map.put("pkgname", packageName);
					map.put("action", "getactivity");
					map.put("gver", Build.VERSION.RELEASE);
					map.put("hver", DeviceInfo.getMemuVersion());
					String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
					map.put("sign",sign);
					// SdkUtils.getAddr turns the whole map, sign included, into the query appended
					// after jointPhp. getJsonData returns null for a non-200 status or any I/O
					// error, and that null is what isJsonValid then sees.
					String data = getJsonData(jointPhp(SdkState.newMarketUrl) + SdkUtils.getAddr(map));
					if (callback.isJsonValid(data)) {
						entity = new Gson().fromJson(data, WelfareActivityBean.class);
						if (entity == null) {
							callback.setEntityError();
						} else if (entity.getRc() != 0) {
							callback.setRcError(entity.getRc());
						}
					} else {
						callback.setJsonError();
					}

					if (callback.isSuccess()) {
						callback.onSuccess(entity);
					} else {
						callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					}
				} catch (Exception e) {
					callback.setException(e.toString());
					callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					e.printStackTrace();
				}
			}
		}).start();
	}

	//获取福利GIFT
	public static void getWelfareGift(final ResultCallback callback) {
		// Same GET pattern as getWelfareActivity against gameGiftUrl with action GetGiftsByAppid;
		// the app is named only by the appid already in the base map.
		new Thread(new Runnable() {

			@Override
			public void run() {
				WelfareGiftBean entity = null;
				try {
					TreeMap<String, String> map = getBaseMap();
					map.put("action", "GetGiftsByAppid");
					map.put("gver", Build.VERSION.RELEASE);
					map.put("hver", DeviceInfo.getMemuVersion());
					String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
					map.put("sign",sign);
					String data = getJsonData(jointPhp(SdkState.gameGiftUrl) + SdkUtils.getAddr(map));
					if (callback.isJsonValid(data)) {
						entity = new Gson().fromJson(data, WelfareGiftBean.class);
						if (entity == null) {
							callback.setEntityError();
						} else if (entity.getRc() != 0) {
							callback.setRcError(entity.getRc());
						}
					} else {
						callback.setJsonError();
					}

					if (callback.isSuccess()) {
						callback.onSuccess(entity);
					} else {
						callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					}
				} catch (Exception e) {
					callback.setException(e.toString());
					callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 查询支付结果
	 * @param chargeid 支付id
	 */
	public static boolean getPayResultInfo(String chargeid) {
		// Runs on the calling thread: no thread is started and the answer is returned directly, so
		// the caller waits for the whole request. Success here is rc 1, not 0 as elsewhere; an
		// empty body, any other rc, a missing rc or any exception all return false. Example: a
		// reply of {"rc":0} returns false.
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new NameValuePairImpl("appid", SdkState.gameParamInfo.getAppid()));
			params.add(new NameValuePairImpl("channel", SdkState.channel));
			params.add(new NameValuePairImpl("chargeid", chargeid));
			params.add(new NameValuePairImpl("hostchannel", SdkState.hostChannel));
			// Only four keys are signed and no clientversion is sent for this request.
			params.add(new NameValuePairImpl("sign", SdkUtils.getContentSignature(params, SdkState.gameParamInfo.getAppsecret())));

			String data = HttpUtils.requestHttp(new URI(SdkState.payResultUrl), params);

			if(TextUtils.isEmpty(data)){
				return false;
			}
			JSONObject jsonObject = new JSONObject(data);
			int rc = jsonObject.getInt("rc");
			if(rc != 1){
				return false;
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * token查询接口
	 */
	public static void getTokenList(final Handler handler,final int position,final int newFlag){
		// Pages the token record list from position, signing six alphabetical keys with
		// getContentSignature and sending no clientversion. The password is
		// AccountStorage.getPassword(), the same value getBaseMap uses.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					List<NameValuePair> params =  new ArrayList<NameValuePair>();
					params.add(new NameValuePairImpl("appid", SdkState.gameParamInfo.getAppid()));
					params.add(new NameValuePairImpl("channel", SdkState.channel));
					params.add(new NameValuePairImpl("hostchannel", SdkState.hostChannel));
					params.add(new NameValuePairImpl("password",AccountStorage.getPassword()));
					params.add(new NameValuePairImpl("position",String.valueOf(position)));
					params.add(new NameValuePairImpl("username",SdkState.username));
					params.add(new NameValuePairImpl("sign", SdkUtils.getContentSignature(params, SdkState.gameParamInfo.getAppsecret())));
					String data = HttpUtils.requestHttp(new URI(SdkState.tokenListUrl), params);
					// Only null is caught here; an empty string reaches new JSONObject, throws,
					// and ends as 3001 in the catch, the same code. A non-zero rc gives 3018.
					if(data==null){
						handler.sendEmptyMessage(3001);
						return;
					}
					JSONObject jsonObject = new JSONObject(data);
					int rc = jsonObject.getInt("rc");
					if(rc != 0){
						handler.sendEmptyMessage(3018);
						return;
					}

					// getJSONArray throws when recorders is missing, which also ends as 3001.
					JSONArray array = jsonObject.getJSONArray("recorders");
					// The size of each page is added to SdkState.tokenRecordCount, so the count
					// accumulates across pages; it is never reset in this class.
					SdkState.tokenRecordCount=SdkState.tokenRecordCount + array.length();
					// newFlag picks the code: an empty page with newFlag 0 gives -1, newFlag 1
					// gives 2017 even for an empty page, and newFlag 0 with records gives 2021.
					// Any other newFlag leaves what at obtainMessage's 0. Example: a page of 3
					// records with newFlag 0 adds 3 to the count and sends 2021.
					if(array.length()==0 && newFlag == 0){
						msg.obj=data;
						msg.what = -1;
						handler.sendMessage(msg);
						return;
					}else if(newFlag == 1){
						msg.what = 2017;
					} else if (newFlag == 0) {
						msg.what = 2021;
					}
					msg.obj=data;
					// Reached by every path except the empty-page -1 case, which returns earlier,
					// so only those paths clear tokenListStale.
					UserDataCache.tokenListStale = false;
					handler.sendMessage(msg);
				} catch (Exception e) {
					handler.sendEmptyMessage(3001);
				}
			}
		});
		thread.start();
	}

	//等级信息
	public static void getLevelInfo(final Handler handler){
		// Handler form: 2010 with the JSON for rc 0, 3011 for a non-zero rc and 3001 for an empty
		// body or exception. rc is read with optInt, so a reply missing rc counts as 0 and
		// succeeds.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					TreeMap<String, String> map = getBaseMap();
					String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
					map.put("sign", sign);
					String data = HttpUtils.requestHttp(new URI(SdkState.levelInfoUrl), new Gson().toJson(map));
					if(data==null || data.equals("")){
						handler.sendEmptyMessage(3001);
						return;
					}
					JSONObject jsonObject = new JSONObject(data);
					int rc = jsonObject.optInt("rc");
					if(rc != 0){
						handler.sendEmptyMessage(3011);
						return;
					}

					msg.obj=data;
					msg.what=2010;
					handler.sendMessage(msg);

				} catch (Exception e) {
					handler.sendEmptyMessage(3001);
				}
			}
		});
		thread.start();
	}

    /**
     * Callback form: on rc 0, UserDataCache.updateLevelInfo runs before onSuccess receives the
     * LevelResultBean.
     */
    public static void getLevelInfo(final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LevelResultBean entity = null;
                try {
                    TreeMap<String, String> map = getBaseMap();
                    String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
                    map.put("sign", sign);
                    String data = HttpUtils.requestHttp(new URI(SdkState.levelInfoUrl), new Gson().toJson(map));
                    if (callback.isJsonValid(data)) {
                        entity = new Gson().fromJson(data, LevelResultBean.class);
                        if (entity == null) {
                            callback.setEntityError();
                        } else if (entity.getRc() != 0) {
                            callback.setRcError(entity.getRc());
                        }
                    } else {
                        callback.setJsonError();
                    }

                    if (callback.isSuccess()) {
                        UserDataCache.updateLevelInfo(entity);
                        callback.onSuccess(entity);
                    } else {
                        callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    }
                } catch (Exception e) {
                    callback.setException(e.toString());
                    callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    e.printStackTrace();
                }
            }
        }).start();
    }

	//等级列表
	public static void getLevelList(final Handler handler){
		// Same pattern as getLevelInfo against levelListUrl: 2014 with the JSON on success, 3015
		// for a non-zero rc and 3001 otherwise.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					TreeMap<String, String> map = getBaseMap();
					String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
					map.put("sign", sign);
					String data = HttpUtils.requestHttp(new URI(SdkState.levelListUrl), new Gson().toJson(map));
					if(data==null || data.equals("")){
						handler.sendEmptyMessage(3001);
						return;
					}
					JSONObject jsonObject = new JSONObject(data);
					int rc = jsonObject.optInt("rc");
					if(rc != 0){
						handler.sendEmptyMessage(3015);
						return;
					}

					msg.obj=data;
					msg.what=2014;
					handler.sendMessage(msg);

				} catch (Exception e) {
					handler.sendEmptyMessage(3001);
				}
			}
		});
		thread.start();
	}

    /**
     * Callback form that stores the list through UserDataCache.updateLevelList before onSuccess.
     */
    public static void getLevelList(final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LevelListResultBean entity = null;
                try {
                    TreeMap<String, String> map = getBaseMap();
                    String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
                    map.put("sign", sign);
                    String data = HttpUtils.requestHttp(new URI(SdkState.levelListUrl), new Gson().toJson(map));
                    if (callback.isJsonValid(data)) {
                        entity = new Gson().fromJson(data, LevelListResultBean.class);
                        if (entity == null) {
                            callback.setEntityError();
                        } else if (entity.getRc() != 0) {
                            callback.setRcError(entity.getRc());
                        }
                    } else {
                        callback.setJsonError();
                    }

                    if (callback.isSuccess()) {
                        UserDataCache.updateLevelList(entity);
                        callback.onSuccess(entity);
                    } else {
                        callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    }
                } catch (Exception e) {
                    callback.setException(e.toString());
                    callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    e.printStackTrace();
                }
            }
        }).start();
    }

	//获取等级福利
    public static void getLevelUp(final ResultCallback callback) {
        // Posts the signed base map to levelUpUrl and returns a LevelUpBaseBean; unlike the level
        // info and list calls, nothing is written to UserDataCache.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LevelUpBaseBean entity = null;
                try {
                    TreeMap<String, String> map = getBaseMap();
                    String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
                    map.put("sign", sign);
                    String data = HttpUtils.requestHttp(new URI(SdkState.levelUpUrl), new Gson().toJson(map));
                    if (callback.isJsonValid(data)) {
                        entity = new Gson().fromJson(data, LevelUpBaseBean.class);
                        if (entity == null) {
                            callback.setEntityError();
                        } else if (entity.getRc() != 0) {
                            callback.setRcError(entity.getRc());
                        }
                    } else {
                        callback.setJsonError();
                    }

                    if (callback.isSuccess()) {
                        callback.onSuccess(entity);
                    } else {
                        callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    }
                } catch (Exception e) {
                    callback.setException(e.toString());
                    callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    e.printStackTrace();
                }
            }
        }).start();
    }
	
	/**
	 * 支付返利结果详情查询
	 */
	public static void getRebateResult(final Handler handler) {
		// Looks up the rebate for SdkState.lastChargeId. With no charge id, an empty body, a
		// non-zero rc or any exception the handler gets 3012; only rc 0 returns early with 2011
		// and the JSON.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				if (!TextUtils.isEmpty(SdkState.lastChargeId)) {
					try {
						TreeMap<String, String> map = getBaseMap();
						map.put("chargeid", SdkState.lastChargeId);
						String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
						map.put("sign", sign);
						String data = HttpUtils.requestHttp(new URI(SdkState.rebateInfoUrl), new Gson().toJson(map));
						if (data == null || data.equals("")) {
							handler.sendEmptyMessage(3012);
							return;
						}
						JSONObject jsonObject = new JSONObject(data);
						int rc = jsonObject.optInt("rc");
						if (rc != 0) {
							handler.sendEmptyMessage(3012);
							return;
						}
						msg.obj = data;
						msg.what = 2011;
						handler.sendMessage(msg);
						return;

					} catch (Exception e) {

					}
				}
				// Reached when lastChargeId is empty or when an exception fell through the catch
				// above, so every failure ends with the single code 3012.
				handler.sendEmptyMessage(3012);
			}
		}).start();
	}

	//充值返利
	public static void getRechargeRebate(final Handler handler){
		// Handler form: every failure, whether an empty body, a non-zero rc or an exception, is
		// reported as 3010, and success as 2009 with the JSON.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					TreeMap<String, String> map = getBaseMap();
					String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
					map.put("sign", sign);
					String data = HttpUtils.requestHttp(new URI(SdkState.rechargeRebateUrl), new Gson().toJson(map));
					if(data==null || data.equals("")){
						handler.sendEmptyMessage(3010);
						return;
					}
					JSONObject jsonObject = new JSONObject(data);
					int rc = jsonObject.optInt("rc");
					if(rc != 0){
						handler.sendEmptyMessage(3010);
						return;
					}

					msg.what=2009;
					msg.obj=data;
					handler.sendMessage(msg);

				} catch (Exception e) {
					handler.sendEmptyMessage(3010);
				}
			}
		});
		thread.start();
	}


    /**
     * Callback form: caches the RebateResultBean through UserDataCache.updateRebateInfo before
     * onSuccess.
     */
    public static void getRechargeRebate(final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RebateResultBean entity = null;
                try {
                    TreeMap<String, String> map = getBaseMap();
                    String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
                    map.put("sign", sign);
                    String data = HttpUtils.requestHttp(new URI(SdkState.rechargeRebateUrl), new Gson().toJson(map));
                    if (callback.isJsonValid(data)) {
                        entity = new Gson().fromJson(data, RebateResultBean.class);
                        if (entity == null) {
                            callback.setEntityError();
                        } else if (entity.getRc() != 0) {
                            callback.setRcError(entity.getRc());
                        }
                    } else {
                        callback.setJsonError();
                    }

                    if (callback.isSuccess()) {
                        UserDataCache.updateRebateInfo(entity);
                        callback.onSuccess(entity);
                    } else {
                        callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    }
                } catch (Exception e) {
                    callback.setException(e.toString());
                    callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    e.printStackTrace();
                }
            }
        }).start();
    }

	/**
	 * 获取内置折扣
	 */
	public static void getInternalRebate(final ResultCallback callback) {
		// Reads the built-in discount rate from rebateActivityUrl without a bean. rc is checked
		// with org.json, where a missing rc counts as 0 and passes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					TreeMap<String, String> map = getBaseMap();
					String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
					map.put("sign", sign);
					String data = HttpUtils.requestHttp(new URI(SdkState.rebateActivityUrl), new Gson().toJson(map));
					
					if (callback.isJsonValid(data)) {
						int rc = new JSONObject(data).optInt("rc");
						if (rc != 0) {
							callback.setRcError(rc);
						}
					} else {
						callback.setJsonError();
					}

					if (callback.isSuccess()) {
                        // The body is parsed a second time to pass rebaterate as an int; optInt
                        // gives 0 when the field is absent, so a missing rate arrives as 0.
                        callback.onSuccess(new JSONObject(data).optInt("rebaterate"));
					} else {
						callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					}
				} catch (Exception e) {
                    e.printStackTrace();
                    callback.setException(e.toString());
                    callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    e.printStackTrace();
				}
			}
		}).start();
	}

    /**
     * Handler form: 2006 with the JSON for rc 0, 3006 for a non-zero rc and 3001 for an empty body
     * or exception.
     */
    public static void getEverydayTasks(final Handler handler) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                try {
                    TreeMap<String, String> map = getBaseMap();

                    String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
                    map.put("sign", sign);

                    String data = HttpUtils.requestHttp(new URI(SdkState.everydayTasksUrl), new Gson().toJson(map));
                    if(data==null || data.equals("")){
                        handler.sendEmptyMessage(3001);
                        return;
                    }

                    JSONObject job = new JSONObject(data);
                    int rcValue = job.optInt("rc");
                    if(rcValue == 0){
                        msg.obj=data;
                        msg.what=2006;
                        // everydayTaskStale is cleared before the message is queued, so the
                        // handler already sees it false when it runs.
                        UserDataCache.everydayTaskStale = false;
                        handler.sendMessage(msg);
                    } else{
                        handler.sendEmptyMessage(3006);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(3001);
                }
            }
        });
        thread.start();
    }

	//签到信息
	public static void getAttendanceInfo(final Handler handler) {
		// Same shape as getEverydayTasks for attendanceUrl data: 2007 and attendanceStale cleared
		// on rc 0, 3007 for a non-zero rc, 3001 otherwise.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					TreeMap<String, String> map = getBaseMap();
					String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
					map.put("sign", sign);
					String data = HttpUtils.requestHttp(new URI(SdkState.getAttendanceUrl), new Gson().toJson(map));
					if (data == null || data.equals("")) {
						handler.sendEmptyMessage(3001);
						return;
					}
					JSONObject jsonObject = new JSONObject(data);
					if (jsonObject.optInt("rc") != 0) {
						handler.sendEmptyMessage(3007);
						return;
					}
					msg.obj = data;
					msg.what = 2007;
					UserDataCache.attendanceStale = false;
					handler.sendMessage(msg);
				} catch (Exception e) {
					handler.sendEmptyMessage(3001);
				}
			}
		}).start();
	}

	/**
	 * 每日签到
	 */
	public static void doAttendTask(final Handler handler) {
		// Posts the signed base map to attendanceUrl. rc 0 sends 2008 with the JSON, rc 1 gives
		// 3008, any other rc 3009, and an empty body or exception 3001.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					TreeMap<String, String> map = getBaseMap();
					String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
					map.put("sign", sign);
					String data = HttpUtils.requestHttp(new URI(SdkState.attendanceUrl), new Gson().toJson(map));
					if (data == null || data.equals("")) {
						handler.sendEmptyMessage(3001);
						return;
					}
					JSONObject jsonObject = new JSONObject(data);
					if (data == null || data.equals("")) {
						handler.sendEmptyMessage(3001);
						return;
					}

					// getInt throws when rc is missing, so such a reply ends as 3001 rather than
					// 3009.
					int rc = jsonObject.getInt("rc");
					switch (rc) {
						case 0:
							msg.obj = data;
							msg.what = 2008;
							handler.sendMessage(msg);
							
							// The listener runs on this worker thread right after the message is
							// queued, so the handler's processing and the listener may run in
							// either order.
							if(SdkState.signStateListener != null){
								SdkState.signStateListener.onSignStateChange();
							}
							break;
						case 1:
							handler.sendEmptyMessage(3008);
							break;
						default:
							handler.sendEmptyMessage(3009);
							break;
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(3001);
				}
			}
		}).start();
	}

	/**
	 * 补签
	 */
	public static void doRetroactiveTask(final Handler handler, final int day) {
		// Sends day as index to retroactiveUrl. rc 0 gives 2018 with the JSON, rc 2 gives 3019, rc
		// 5 gives 3020, any other rc 3021, and an empty body or exception 3001.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					TreeMap<String, String> map = getBaseMap();
					map.put("index", String.valueOf(day));
					String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
					map.put("sign", sign);

					String data = HttpUtils.requestHttp(new URI(SdkState.retroactiveUrl), new Gson().toJson(map));
					if (data == null || data.equals("")) {
						handler.sendEmptyMessage(3001);
						return;
					}
					JSONObject jsonObject = new JSONObject(data);
					int rc = jsonObject.getInt("rc");
					switch (rc) {
						case 0:
							msg.obj = data;
							msg.what = 2018;
							handler.sendMessage(msg);
							break;
						case 2:
							handler.sendEmptyMessage(3019);
							break;
						// Example: {"rc":5} sends 3020, the same code doExchangePoints uses for
						// its own rc 5, so a handler shared by both cannot tell them apart by
						// code.
						case 5:
							handler.sendEmptyMessage(3020);
							break;
						default:
							handler.sendEmptyMessage(3021);
							break;
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(3001);
				}
			}
		}).start();
	}

	//补签信息
	public static void getRetroactiveInfo(final Handler handler) {
		// Reads retroactiveInfoUrl with a plain GET through HttpUtils.sendGet, unsigned and with
		// no account fields. 2012 with the JSON on rc 0, 3013 for a non-zero rc or a JSON parse
		// failure, 3001 for an empty body.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					String data = HttpUtils.sendGet(SdkState.retroactiveInfoUrl);
					if (data == null || data.equals("")) {
						handler.sendEmptyMessage(3001);
						return;
					}
					JSONObject jsonObject = new JSONObject(data);
					if (jsonObject.optInt("rc") != 0) {
						handler.sendEmptyMessage(3013);
						return;
					}
					msg.obj = data;
					msg.what = 2012;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					handler.sendEmptyMessage(3013);
				}
			}
		}).start();
	}

	/**
	 * 点券兑换麦粒
	 */
	public static void doExchangePoints(final Handler handler, final int count) {
		// Sends count as points to pointsConvertXybUrl. rc 0 gives 2019 with the JSON; rc 2, 3 and
		// 5 give 3022, 3023 and 3020; any other rc gives 3024 with no obj; an empty body or
		// exception gives 3001.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					TreeMap<String, String> map = getBaseMap();
					map.put("points", String.valueOf(count));
					String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
					map.put("sign", sign);

					String data = HttpUtils.requestHttp(new URI(SdkState.pointsConvertXybUrl), new Gson().toJson(map));
					if (data == null || data.equals("")) {
						handler.sendEmptyMessage(3001);
						return;
					}
					JSONObject jsonObject = new JSONObject(data);
					
					int rc = jsonObject.getInt("rc");
					switch (rc) {
						case 2:
							handler.sendEmptyMessage(3022);
							break;
						case 3:
							handler.sendEmptyMessage(3023);
							break;
						case 5:
							handler.sendEmptyMessage(3020);
							break;
						case 0:
							msg.obj = data;
							msg.what = 2019;
							handler.sendMessage(msg);
							break;
						default:
							msg.what = 3024;
							handler.sendMessage(msg);
							break;
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(3001);
				}
			}
		}).start();
	}

	/**
	 * Callback form taking points as text and parsing the reply as AccountResultBean.
	 */
	public static void doExchangePoints(final String points, final ResultCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					TreeMap<String, String> map = getBaseMap();
					map.put("points", points);
					String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
					map.put("sign", sign);

					String data = HttpUtils.requestHttp(new URI(SdkState.pointsConvertXybUrl), new Gson().toJson(map));
					AccountResultBean entity = null;
					if (callback.isJsonValid(data)) {
						entity = new Gson().fromJson(data, AccountResultBean.class);
						if (entity == null) {
							callback.setEntityError();
						} else if (entity.getRc() == 0) {
							UserDataCache.updateAccountInfo(entity);
						}
					} else {
						callback.setJsonError();
					}

					if (callback.isSuccess()) {
						callback.onSuccess(entity);
					} else {
						callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					}
				} catch (Exception e) {
					callback.setException(e.toString());
					callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					e.printStackTrace();
				}
			}
		}).start();
	}

	//积分流水
	public static void getPointBill(final String start, final ResultCallback callback) {
		// Fetches a page of point records from pointRecordUrl; the start argument is sent under
		// the key points. A parsed PointBillResultBean reaches onSuccess for any rc.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					TreeMap<String, String> map = getBaseMap();
					map.put("points", start);
					String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
					map.put("sign", sign);

					String data = HttpUtils.requestHttp(new URI(SdkState.pointRecordUrl), new Gson().toJson(map));
					PointBillResultBean entity = null;
					if (callback.isJsonValid(data)) {
						entity = new Gson().fromJson(data, PointBillResultBean.class);
						if (entity == null) {
							callback.setEntityError();
						}
					} else {
						callback.setJsonError();
					}

					if (callback.isSuccess()) {
						callback.onSuccess(entity);
					} else {
						callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					}
				} catch (Exception e) {
					callback.setException(e.toString());
					callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					e.printStackTrace();
				}
			}
		}).start();
	}

    /**
     * Unsigned GET of pointsConvertInfoUrl with no try block and no JSON check: any non-empty body
     * is sent as 2013 with the text, an empty or null one as 3014.
     */
    public static void getPointsConvertInfo(final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String data = HttpUtils.sendGet(SdkState.pointsConvertInfoUrl);
                if(data==null || data.equals("")){
                    handler.sendEmptyMessage(3014);
                    return;
                }
                Message msg = handler.obtainMessage();
                msg.what=2013;
                msg.obj=data;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Reads the same URL as getPointsConvertInfo but reports 2020 on a non-empty body and 3001
     * otherwise; the codes differ, so a handler can tell which of the two answered.
     */
    public static void getConvertInfo(final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String data = HttpUtils.sendGet(SdkState.pointsConvertInfoUrl);
                Message msg = handler.obtainMessage();
                if (data != null && !data.equals("")) {
                    msg.what = 2020;
                    msg.obj = data;
                    handler.sendMessage(msg);
                    return;
                }
                handler.sendEmptyMessage(3001);
            }
        }).start();
    }


    /**
     * Parses the same reply into PointsConvertResultBean, stores it with
     * UserDataCache.updatePointsConvertInfo and passes it on; rc is not checked.
     */
    public static void getConvertInfo(final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String data = HttpUtils.sendGet(SdkState.pointsConvertInfoUrl);
                    PointsConvertResultBean entity = null;
                    if (callback.isJsonValid(data)) {
                        entity = new Gson().fromJson(data, PointsConvertResultBean.class);
                        if (entity == null) {
                            callback.setEntityError();
                        }
                    } else {
                        callback.setJsonError();
                    }

                    if (callback.isSuccess()) {
                        UserDataCache.updatePointsConvertInfo(entity);
                        callback.onSuccess(entity);
                    } else {
                        callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    }
                } catch (Exception e) {
                    callback.setException(e.toString());
                    callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    e.printStackTrace();
                }
            }
        }).start();
    }

	/**
	 * 券码详情查询
	 */
	public static void getCouponsDetail(final Handler handler, final String ticketid) {
		// Sends ticketid to discountAppsUrl; 2023 with the JSON on rc 0 and 3026 for every
		// failure, whether an empty body, a non-zero rc or an exception.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					TreeMap<String, String> map = getBaseMap();
					map.put("ticketid", ticketid);
					String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
					map.put("sign", sign);

					String data = HttpUtils.requestHttp(new URI(SdkState.discountAppsUrl), new Gson().toJson(map));
					if (data == null || data.equals("")) {
						handler.sendEmptyMessage(3026);
						return;
					}
					JSONObject jsonObject = new JSONObject(data);
					int rc = jsonObject.getInt("rc");
					if (rc != 0) {
						handler.sendEmptyMessage(3026);
						return;
					}
					msg.what = 2023;
					msg.obj = data;
					handler.sendMessage(msg);
					return;
				} catch (Exception e) {
					handler.sendEmptyMessage(3026);
				}
			}
		}).start();
	}

	/**
	 * 获取可用的优惠券
	 */
	public static void getCouponsForPay(final Handler handler) {
		// Asks discountTicketUrl for coupons that apply to SdkState.lastChargeId; 2028 with the
		// JSON on rc 0, 3032 for a non-zero rc, 3001 for an empty body or exception.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					TreeMap<String, String> map = getBaseMap();
					map.put("chargeid", SdkState.lastChargeId);
					String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
					map.put("sign", sign);
					String data = HttpUtils.requestHttp(new URI(SdkState.discountTicketUrl), new Gson().toJson(map));
					if (data == null || data.equals("")) {
						handler.sendEmptyMessage(3001);
						return;
					}
					JSONObject jsonObject = new JSONObject(data);
					int rc = jsonObject.getInt("rc");
					if (rc != 0) {
						handler.sendEmptyMessage(3032);
						return;
					}
					msg.what = 2028;
					msg.obj = data;
					handler.sendMessage(msg);
					return;
				} catch (Exception e) {
					handler.sendEmptyMessage(3001);
				}
			}
		}).start();
	}

	/**
	 * 查询有效数量
	 */
	public static void getEffectiveCouponsCount(final Handler handler) {
		// Posts the bare signed base map to presentTicketCountUrl; 2025 with the JSON on rc 0,
		// 3028 for a non-zero rc and 3001 otherwise.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					TreeMap<String, String> map = getBaseMap();
					String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
					map.put("sign", sign);
					String data = HttpUtils.requestHttp(new URI(SdkState.presentTicketCountUrl), new Gson().toJson(map));
					if (data == null || data.equals("")) {
						handler.sendEmptyMessage(3001);
						return;
					}
					JSONObject jsonObject = new JSONObject(data);
					int rc = jsonObject.getInt("rc");
					if (rc != 0) {
						handler.sendEmptyMessage(3028);
						return;
					}
					msg.what = 2025;
					msg.obj = data;
					// The success path clears UserDataCache.levelStale before queueing the
					// message.
					UserDataCache.levelStale = false;
					handler.sendMessage(msg);
					return;
				} catch (Exception e) {
					handler.sendEmptyMessage(3001);
				}
			}
		}).start();
	}

	/**
	 * 查询是否领取
	 */
	public static void getWhetherObtainedCoupons(final Handler handler) {
		// Sends exactly the same request as getEffectiveCouponsCount and differs only in its
		// codes, 2027 and 3031, and in leaving every stale flag alone.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					TreeMap<String, String> map = getBaseMap();
					String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
					map.put("sign", sign);
					String data = HttpUtils.requestHttp(new URI(SdkState.presentTicketCountUrl), new Gson().toJson(map));
					if (data == null || data.equals("")) {
						handler.sendEmptyMessage(3001);
						return;
					}
					JSONObject jsonObject = new JSONObject(data);
					int rc = jsonObject.getInt("rc");
					if (rc != 0) {
						handler.sendEmptyMessage(3031);
						return;
					}
					msg.what = 2027;
					msg.obj = data;
					handler.sendMessage(msg);
					return;
				} catch (Exception e) {
					handler.sendEmptyMessage(3001);
				}
			}
		}).start();
	}

	/**
	 * 可用的优惠券
	 */
	public static void getCouponsFromApp(final Handler handler, final int position, final String status) {
		// Pages discountTicketUrl from position with status sent as type and, unlike getCoupons,
		// no limit_appid; 2024 on rc 0, 3027 for a non-zero rc, 3001 otherwise.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					TreeMap<String, String> map = getBaseMap();
					map.put("position", String.valueOf(position));
					map.put("type", status);
					String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
					map.put("sign", sign);

					String data = HttpUtils.requestHttp(new URI(SdkState.discountTicketUrl), new Gson().toJson(map));
					if (data == null || data.equals("")) {
						handler.sendEmptyMessage(3001);
						return;
					}
					JSONObject jsonObject = new JSONObject(data);
					int rc = jsonObject.getInt("rc");
					if (rc != 0) {
						handler.sendEmptyMessage(3027);
						return;
					}
					msg.what = 2024;
					msg.obj = data;
					handler.sendMessage(msg);
					return;

				} catch (Exception e) {
					handler.sendEmptyMessage(3001);
				}
			}
		}).start();
	}

	/**
	 * 查询本应用可用优惠券数量
	 */
	public static void getEffectiveCouponsFromAppsCount(final Handler handler) {
		// Counts coupons for the current payment: amount comes from SdkState.paymentInfo and
		// limit_appid is the SDK's own appid. A null paymentInfo throws here and ends as 3001.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					TreeMap<String, String> map = getBaseMap();
					map.put("amount", String.valueOf(SdkState.paymentInfo.getAmount()));
					map.put("limit_appid", SdkState.gameParamInfo.getAppid());
					String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
					map.put("sign", sign);
					String data = HttpUtils.requestHttp(new URI(SdkState.presentTicketCountUrl), new Gson().toJson(map));
					if (data == null || data.equals("")) {
						handler.sendEmptyMessage(3001);
						return;
					}
					JSONObject jsonObject = new JSONObject(data);
					int rc = jsonObject.getInt("rc");
					if (rc != 0) {
						handler.sendEmptyMessage(3029);
						return;
					}
					// On rc 0 the reply goes out as 2026 after couponsFromAppsStale is cleared; a
					// non-zero rc gives 3029.
					msg.what = 2026;
					msg.obj = data;
					UserDataCache.couponsFromAppsStale = false;
					handler.sendMessage(msg);
					return;
				} catch (Exception e) {
					handler.sendEmptyMessage(3001);
				}
			}
		}).start();
	}

	//支付流水
	public static void getXYBBill(final int position, final ResultCallback callback) {
		// Pages the bill list at xybBillUrl from position; a non-zero rc becomes an rc error
		// before onSuccess could run.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					TreeMap<String, String> map = getBaseMap();
					map.put("position", String.valueOf(position));
					String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
					map.put("sign", sign);
					String data = HttpUtils.requestHttp(new URI(SdkState.xybBillUrl), new Gson().toJson(map));
					XYBBillResultBean entity = null;
					if (callback.isJsonValid(data)) {
						entity = new Gson().fromJson(data, XYBBillResultBean.class);
						if (entity == null) {
							callback.setEntityError();
						} else if (entity.getRc() != 0) {
							callback.setRcError(entity.getRc());
						}
					} else {
						callback.setJsonError();
					}

					if (callback.isSuccess()) {
						callback.onSuccess(entity);
					} else {
						callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					}
				} catch (Exception e) {
					callback.setException(e.toString());
					callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					e.printStackTrace();
				}
			}
		}).start();
	}

	//支付流水
	public static void getRMBBill(final int position, final ResultCallback callback) {
		// Fetches payment records from the account endpoint with list-based signing: action
		// paymentrecord, the stored password, SdkState.phoneNumber and start set to position, all
		// alphabetical before sign, with clientversion appended after it.
		new Thread(new Runnable() {

			@Override
			public void run() {
				RMBBillResultBean entity = null;
				try {
					List<NameValuePair> params =  new ArrayList<NameValuePair>();
					params.add(new NameValuePairImpl("action", "paymentrecord"));
					params.add(new NameValuePairImpl("appid", SdkState.gameParamInfo.getAppid()));
					params.add(new NameValuePairImpl("channel", SdkState.channel));
					params.add(new NameValuePairImpl("hostchannel", SdkState.hostChannel));
					params.add(new NameValuePairImpl("password", AccountStorage.getPassword()));
					params.add(new NameValuePairImpl("phonenumber", SdkState.phoneNumber));
					params.add(new NameValuePairImpl("start", String.valueOf(position)));
					params.add(new NameValuePairImpl("username", SdkState.username));
					params.add(new NameValuePairImpl("sign", SdkUtils.getContentSignature(params, SdkState.gameParamInfo.getAppsecret())));
					params.add(new NameValuePairImpl("clientversion", "533"));
					String data = HttpUtils.requestHttp(new URI(SdkState.accountUrl), params);
					if (callback.isJsonValid(data)) {
						entity = new Gson().fromJson(data, RMBBillResultBean.class);
						if (entity == null) {
							callback.setEntityError();
						} else if (entity.getRc() != 0) {
							callback.setRcError(entity.getRc());
						}
					} else {
						callback.setJsonError();
					}

					if (callback.isSuccess()) {
						callback.onSuccess(entity);
					} else {
						callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					}
				} catch (Exception e) {
					callback.setException(e.toString());
					callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					e.printStackTrace();
				}
			}
		}).start();
	}

	//获取下载任务
	public static void getDrawTask(final ResultCallback callback) {
		// Posts action gettask to drawTaskUrl and returns a DrawTaskBean, with a non-zero rc
		// recorded as an error.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					TreeMap<String, String> map = getBaseMap();
					map.put("action", "gettask");
					String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
					map.put("sign", sign);
					String data = HttpUtils.requestHttp(new URI(SdkState.drawTaskUrl), new Gson().toJson(map));
					DrawTaskBean entity = null;
					if (callback.isJsonValid(data)) {
						entity = new Gson().fromJson(data, DrawTaskBean.class);
						if (entity == null) {
							callback.setEntityError();
						} else if (entity.getRc() != 0) {
							callback.setRcError(entity.getRc());
						}
					} else {
						callback.setJsonError();
					}

					if (callback.isSuccess()) {
						callback.onSuccess(entity);
					} else {
						callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					}
				} catch (Exception e) {
					callback.setException(e.toString());
					callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					e.printStackTrace();
				}
			}
		}).start();
	}

	//下载任务完成
	public static void completeDrawTask(final String taskId, final ResultCallback callback) {
		// Reports taskId with action downloadcomplete. mac is put again from a fresh
		// DeviceInfo.getHostMacProp() call, replacing the value getBaseMap stored from the same
		// call.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					TreeMap<String, String> map = getBaseMap();
					map.put("action", "downloadcomplete");
					map.put("taskid", taskId);
					map.put("mac", DeviceInfo.getHostMacProp());
					String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
					map.put("sign", sign);
					String data = HttpUtils.requestHttp(new URI(SdkState.drawTaskUrl), new Gson().toJson(map));
					if (callback.isJsonValid(data)) {
						BaseResultBean entity = new Gson().fromJson(data, BaseResultBean.class);
						if (entity == null) {
							callback.setEntityError();
						} else if (entity.getRc() != 0) {
							callback.setRcError(entity.getRc());
						}
					} else {
						callback.setJsonError();
					}

					if (callback.isSuccess()) {
						// onSuccess receives taskId itself rather than the reply, so the receiver
						// knows which task the answer belongs to.
						callback.onSuccess(taskId);
					} else {
						callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					}
				} catch (Exception e) {
					callback.setException(e.toString());
					callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					e.printStackTrace();
				}
			}
		}).start();
	}

	//二维码信息
	public static void getQrCodeInfo(final ResultCallback callback) {
		// Returns at once, without calling the callback, when SdkState.gameParamInfo is null,
		// since the URL below needs its appid.
		if (SdkState.gameParamInfo == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The query is appended straight to marketIndexUrl without jointPhp, so that
					// URL must already end with a separator; the request is an unsigned GET.
					String url = SdkState.marketIndexUrl + "action=GetInfoFromAppid&appid=" + SdkState.gameParamInfo.getAppid();
					String data = HttpUtils.sendGet(url);
					QrCodeBean entity = null;
					if (callback.isJsonValid(data)) {
						AppBean appBean = new Gson().fromJson(data, AppBean.class);
						// Only the first entry of getApk() is converted by
						// DataConverter.AppInfo2QrCodeInfo; a null bean or a null or empty apk
						// list is recorded as an entity error.
						if (appBean != null && appBean.getApk() != null && !appBean.getApk().isEmpty()) {
							entity = DataConverter.AppInfo2QrCodeInfo(appBean.getApk().get(0));
						} else {
							callback.setEntityError();
						}
					} else {
						callback.setJsonError();
					}

					if (callback.isSuccess()) {
						callback.onSuccess(entity);
					} else {
						callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					}
				} catch (Exception e) {
					callback.setException(e.toString());
					callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					e.printStackTrace();
				}
			}
		}).start();
	}

	//加速器验证码
	public static void getVpnCode(final String appId, final String appSecret, final ResultCallback callback) {
		// Here the appid and signing secret come from the caller: appId replaces the base map's
		// appid and appSecret signs the map. Posts action getcode to userAuthUrl and parses a
		// VpnInfoBean.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					TreeMap<String, String> map = getBaseMap();
					map.put("appid", appId);
					map.put("action", "getcode");
					String sign = SdkUtils.getSign2(map, appSecret);
					map.put("sign", sign);
					String data = HttpUtils.requestHttp(new URI(SdkState.userAuthUrl), new Gson().toJson(map));
					VpnInfoBean entity = null;
					if (callback.isJsonValid(data)) {
						entity = new Gson().fromJson(data, VpnInfoBean.class);
						if (entity == null) {
							callback.setEntityError();
						} else if (entity.getRc() != 0) {
							callback.setRcError(entity.getRc());
						}
					} else {
						callback.setJsonError();
					}

					if (callback.isSuccess()) {
						callback.onSuccess(entity);
					} else {
						callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					}
				} catch (Exception e) {
					callback.setException(e.toString());
					callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					e.printStackTrace();
				}
			}
		}).start();
	}

	//加速游戏
	public static void getVpnGame(final String packageName, final ResultCallback callback) {
		// GET to newMarketUrl with action getboosterapp and packagename, signed with the SDK's own
		// secret and sent as a query string through getAddr, as in getWelfareActivity.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					TreeMap<String, String> map = getBaseMap();
					map.put("action", "getboosterapp");
					map.put("packagename", packageName);
					map.put("gver", Build.VERSION.RELEASE);
					map.put("hver", DeviceInfo.getMemuVersion());
					String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
					map.put("sign", sign);
					String data = getJsonData(jointPhp(SdkState.newMarketUrl) + SdkUtils.getAddr(map));
					VpnGameBean entity = null;
					if (callback.isJsonValid(data)) {
						entity = new Gson().fromJson(data, VpnGameBean.class);
						if (entity == null) {
							callback.setEntityError();
						} else if (entity.getRc() != 0) {
							callback.setRcError(entity.getRc());
						}
					} else {
						callback.setJsonError();
					}

					if (callback.isSuccess()) {
						callback.onSuccess(entity);
					} else {
						callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					}
				} catch (Exception e) {
					callback.setException(e.toString());
					callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					e.printStackTrace();
				}
			}
		}).start();
	}

	//加速器套餐
	public static void getVpnGoods(final String appId, final String appSecret, final ResultCallback callback) {
		// Same caller-supplied appid and secret scheme as getVpnCode, with action getpackagelist
		// posted to productUrl.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					TreeMap<String, String> map = getBaseMap();
					map.put("appid", appId);
					map.put("action", "getpackagelist");
					String sign = SdkUtils.getSign2(map, appSecret);
					map.put("sign", sign);
					String data = HttpUtils.requestHttp(new URI(SdkState.productUrl), new Gson().toJson(map));
					VpnGoodsBean entity = null;
					if (callback.isJsonValid(data)) {
						entity = new Gson().fromJson(data, VpnGoodsBean.class);
						if (entity == null) {
							callback.setEntityError();
						} else if (entity.getRc() != 0) {
							callback.setRcError(entity.getRc());
						}
					} else {
						callback.setJsonError();
					}

					if (callback.isSuccess()) {
						callback.onSuccess(entity);
					} else {
						callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					}
				} catch (Exception e) {
					callback.setException(e.toString());
					callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					e.printStackTrace();
				}
			}
		}).start();
	}

	//用户加速器信息
	public static void getVpnInfo(final ResultCallback callback) {
		// Posts action getuserbooster to productUrl, signed with the SDK's own appid and secret;
		// the reply uses the same VpnInfoBean as getVpnCode.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					TreeMap<String, String> map = getBaseMap();
					map.put("action", "getuserbooster");
					String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
					map.put("sign", sign);
					String data = HttpUtils.requestHttp(new URI(SdkState.productUrl), new Gson().toJson(map));
					VpnInfoBean entity = null;
					if (callback.isJsonValid(data)) {
						entity = new Gson().fromJson(data, VpnInfoBean.class);
						if (entity == null) {
							callback.setEntityError();
						} else if (entity.getRc() != 0) {
							callback.setRcError(entity.getRc());
						}
					} else {
						callback.setJsonError();
					}

					if (callback.isSuccess()) {
						callback.onSuccess(entity);
					} else {
						callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					}
				} catch (Exception e) {
					callback.setException(e.toString());
					callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					e.printStackTrace();
				}
			}
		}).start();
	}

    /**
     * Handler form that treats only rc 1 as failure, sent as 3033; rc 0, any other rc or a missing
     * one gives 3034 with the JSON. An empty body or exception gives 3001.
     */
    public static void getIdInfo(final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                try {
                    TreeMap<String, String> map = getBaseMap();
                    String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
                    map.put("sign", sign);

                    String data = HttpUtils.requestHttp(new URI(SdkState.getIdCardUrl), new Gson().toJson(map));
                    if (data == null || data.equals("")) {
                        handler.sendEmptyMessage(3001);
                        return;
                    }
                    JSONObject job = new JSONObject(data);
                    int rcValue = job.optInt("rc");
                    // The callback overload is stricter, treating any rc other than 0 as an error.
                    // Example: {"rc":2} is 3034 here but an rc error there.
                    if (rcValue == 1) {
                        handler.sendEmptyMessage(3033);
                    } else {
                        msg.obj = data;
                        msg.what = 3034;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(3001);
                }
            }
        }).start();
    }

    public static void getIdInfo(final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                IdInfoBean idInfoEntity = null;
                try {
                    TreeMap<String, String> map = getBaseMap();
                    String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
                    map.put("sign", sign);

                    String data = HttpUtils.requestHttp(new URI(SdkState.getIdCardUrl), new Gson().toJson(map));
                    if (callback.isJsonValid(data)) {
                        idInfoEntity = new Gson().fromJson(data, IdInfoBean.class);
                        if (idInfoEntity == null) {
                            callback.setEntityError();
                        } else if (idInfoEntity.getRc() != 0) {
                            callback.setRcError(idInfoEntity.getRc());
                        }
                    } else {
                        callback.setJsonError();
                    }

                    if (callback.isSuccess()) {
                        callback.onSuccess(idInfoEntity);
                    } else {
                        callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    }
                } catch (Exception e) {
                    callback.setException(e.toString());
                    callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Stores a name and ID number for the account. rc 1 gives 3035 and any other rc 3036 with the
     * JSON, the same rc-1-only rule as the Handler getIdInfo.
     */
    public static void saveIdInfo(final Handler handler, final String name, final String idCard) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                try {
                    TreeMap<String, String> map = getBaseMap();
                    map.put("name", name);
                    map.put("idnumber", idCard);
                    String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
                    map.put("sign", sign);

                    String data = HttpUtils.requestHttp(new URI(SdkState.recordIdCardUrl), new Gson().toJson(map));
                    if (data == null || data.equals("")) {
                        handler.sendEmptyMessage(3001);
                        return;
                    }
                    JSONObject job = new JSONObject(data);
                    int rcValue = job.optInt("rc");
                    if (rcValue == 1) {
                        handler.sendEmptyMessage(3035);
                    } else {
                        msg.obj = data;
                        msg.what = 3036;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(3001);
                }
            }
        }).start();
    }

    /**
     * Callback form where any rc other than 0 is an error and a BaseResultBean reaches onSuccess
     * otherwise.
     */
    public static void saveIdInfo(final String name, final String idCard, final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TreeMap<String, String> map = getBaseMap();
                    map.put("name", name);
                    map.put("idnumber", idCard);
                    String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
                    map.put("sign", sign);

                    String data = HttpUtils.requestHttp(new URI(SdkState.recordIdCardUrl), new Gson().toJson(map));
                    BaseResultBean entity = null;
                    if (callback.isJsonValid(data)) {
                        entity = new Gson().fromJson(data, BaseResultBean.class);
                        if (entity == null) {
                            callback.setEntityError();
                        } else if (entity.getRc() != 0) {
                            callback.setRcError(entity.getRc());
                        }
                    } else {
                        callback.setJsonError();
                    }

                    if (callback.isSuccess()) {
                        callback.onSuccess(entity);
                    } else {
                        callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    }
                } catch (Exception e) {
                    callback.setException(e.toString());
                    callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    e.printStackTrace();
                }
            }
        }).start();
    }

	/**
	 * Pages discountTicketUrl restricted to this app through limit_appid, with status sent as
	 * type.
	 */
	public static void getCoupons(final int position, final String status, final ResultCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				CouponOwnedInfo entity = null;
				try {
					TreeMap<String, String> map = getBaseMap();
					map.put("position", String.valueOf(position));
					map.put("type", status);
					map.put("limit_appid", SdkState.gameParamInfo.getAppid());
					String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
					map.put("sign", sign);
					String data = HttpUtils.requestHttp(new URI(SdkState.discountTicketUrl), new Gson().toJson(map));
					if (callback.isJsonValid(data)) {
						entity = new Gson().fromJson(data, CouponOwnedInfo.class);
						if (entity == null) {
							callback.setEntityError();
						} else if (entity.getRc() != 0) {
							callback.setRcError(entity.getRc());
						}
					} else {
						callback.setJsonError();
					}

					if (callback.isSuccess()) {
						// On rc 0 UserDataCache.updateCouponsList runs before onSuccess receives
						// the CouponOwnedInfo.
						UserDataCache.updateCouponsList(entity);
						callback.onSuccess(entity);
					} else {
						callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					}
				} catch (Exception e) {
					callback.setException(e.toString());
					callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					e.printStackTrace();
				}
			}
		}).start();
	}

    /**
     * Same request as the callback getCoupons; 2022 with the JSON on rc 0, 3025 for a non-zero rc,
     * 3001 otherwise.
     */
    public static void getCoupons(final Handler handler, final int position, final String status) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                try {
                    TreeMap<String, String> map = getBaseMap();
                    map.put("position", String.valueOf(position));
                    map.put("type", status);
                    map.put("limit_appid", SdkState.gameParamInfo.getAppid());
                    String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
                    map.put("sign", sign);

                    String data = HttpUtils.requestHttp(new URI(SdkState.discountTicketUrl), new Gson().toJson(map));
                    if (data == null || data.equals("")) {
                        handler.sendEmptyMessage(3001);
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(data);
                    int rc = jsonObject.getInt("rc");
                    if (rc != 0) {
                        handler.sendEmptyMessage(3025);
                        return;
                    }
                    msg.what = 2022;
                    msg.obj = data;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    handler.sendEmptyMessage(3001);
                }
            }
        }).start();
    }

    //申请优惠券
    public static void requestTicket(final String ticketid, final String limitAppId,final ResultCallback callback) {
        // Claims coupon ticketid for limitAppId with action get_ticket. The map is built by hand
        // rather than with getBaseMap, so it has no hostchannel and no mac; the TreeMap still
        // sorts the keys before getSign2.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
					TreeMap<String, String> map = new TreeMap<>();
					map.put("action", "get_ticket");
					map.put("appid", SdkState.gameParamInfo.getAppid());
					map.put("limit_appid", limitAppId);
					map.put("channel", SdkState.channel);
					map.put("clientversion", String.valueOf(533));
					map.put("ticketid", ticketid);
					map.put("password", AccountStorage.getPassword());
					map.put("username", SdkState.username);
					String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
					map.put("sign", sign);

					String data = HttpUtils.requestHttp(new URI(SdkState.gameTicketUrl), new Gson().toJson(map));
                    TicketResult entity = null;
					if (callback.isJsonValid(data)) {
						entity = new Gson().fromJson(data, TicketResult.class);
						if (entity == null) {
							callback.setEntityError();
						} else if (entity.getRc() != 0) {
							callback.setRcError(entity.getRc());
						}
					} else {
						callback.setJsonError();
					}

                    if (callback.isSuccess()) {
                        callback.onSuccess(entity);
                    } else {
                        callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    }
                } catch (Exception e) {
                    callback.setException(e.toString());
                    callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Uses the same hand-built key set as requestTicket with action get_all_tickets and the appids
     * text as limit_appid.
     */
    public static void requestAllTicket(final String appids, final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TreeMap<String, String> map = new TreeMap<>();
                    map.put("action", "get_all_tickets");
                    map.put("appid", SdkState.gameParamInfo.getAppid());
                    map.put("limit_appid", appids);
                    map.put("channel", SdkState.channel);
                    map.put("clientversion", String.valueOf(533));
                    map.put("password", AccountStorage.getPassword());
                    map.put("username", SdkState.username);
                    String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
                    map.put("sign", sign);

                    // The JSON text goes through URLDecoder.decode before posting, so any %XX
                    // escape in it becomes the character it encodes and any + becomes a space.
                    String data = HttpUtils.requestHttp(new URI(SdkState.gameTicketUrl), URLDecoder.decode(new Gson().toJson(map)));
                    TicketResult entity = null;
                    if (callback.isJsonValid(data)) {
                        entity = new Gson().fromJson(data, TicketResult.class);
                        if (entity == null) {
                            callback.setEntityError();
                        } else if (entity.getRc() != 0) {
                            callback.setRcError(entity.getRc());
                        }
                    } else {
                        callback.setJsonError();
                    }

                    if (callback.isSuccess()) {
                        callback.onSuccess(entity);
                    } else {
                        callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    }
                } catch (Exception e) {
                    callback.setException(e.toString());
                    callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Signed base-map request to presenterCouponsUrl, parsed into CouponPresenterInfo with a
     * non-zero rc recorded as an error.
     */
    public static void getPresenterCouponsInfo(final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TreeMap<String, String> map = getBaseMap();
                    String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
                    map.put("sign", sign);
                    String data = HttpUtils.requestHttp(new URI(SdkState.presenterCouponsUrl), new Gson().toJson(map));

                    CouponPresenterInfo entity = null;
                    if (callback.isJsonValid(data)) {
                        entity = new Gson().fromJson(data, CouponPresenterInfo.class);
                        if (entity == null) {
                            callback.setEntityError();
                        } else if (entity.getRc() != 0) {
                            callback.setRcError(entity.getRc());
                        }
                    } else {
                        callback.setJsonError();
                    }

                    if (callback.isSuccess()) {
                        callback.onSuccess(entity);
                    } else {
                        callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    }
                } catch (Exception e) {
                    callback.setException(e.toString());
                    callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //申请全部激活码
    public static void requestAllGiftCode(final String packageName, final String imgCode, final String sessionId,final String from,final String appId, final ResultCallback callback) {
        // Requests all gift codes for a game: packageName is sent as gameid, from as from, the
        // caller's appId as limit_appid, and imgcode with sessionid as given. The map is
        // hand-built like requestTicket's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TreeMap<String, String> map = new TreeMap<>();
                    map.put("action", "GetAllGifts");
                    map.put("appid", SdkState.gameParamInfo.getAppid());
                    map.put("limit_appid", appId);
                    map.put("channel", SdkState.channel);
                    map.put("clientversion", String.valueOf(533));
                    map.put("gameid", packageName);
                    map.put("from", from);
                    map.put("imgcode", imgCode);
                    map.put("password", AccountStorage.getPassword());
                    map.put("sessionid", sessionId);
                    map.put("username", SdkState.username);
                    String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
                    map.put("sign", sign);

                    // Decoded with URLDecoder before posting, as in requestAllTicket.
                    String data = HttpUtils.requestHttp(new URI(SdkState.gameGiftUrl), URLDecoder.decode(new Gson().toJson(map)));
                    GiftResultCode entity = null;
                    if (callback.isJsonValid(data)) {
                        entity = new Gson().fromJson(data, GiftResultCode.class);
                        if (entity == null) {
                            callback.setEntityError();
                        } else if (entity.getRc() != 0) {
                            callback.setRcError(entity.getRc());
                        }
                    } else {
                        callback.setJsonError();
                    }

                    // On rc 0 onSuccess receives only entity.getCode(), not the GiftResultCode
                    // bean.
                    if (callback.isSuccess()) {
                        callback.onSuccess(entity.getCode());
                    } else {
                        callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    }
                } catch (Exception e) {
                    callback.setException(e.toString());
                    callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    e.printStackTrace();
                }
            }
        }).start();
    }

	//申请激活码
	public static void requestGiftCode(final String giftId, final String imgCode, final String sessionId,final String appId, final ResultCallback callback) {
		// Single-gift form keyed by giftid with action GetGifts; unlike requestAllGiftCode the
		// JSON is posted without URL decoding. onSuccess again receives only getCode().
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					TreeMap<String, String> map = new TreeMap<>();
					map.put("action", "GetGifts");
					map.put("appid", SdkState.gameParamInfo.getAppid());
					map.put("limit_appid", appId);
					map.put("channel", SdkState.channel);
					map.put("clientversion", String.valueOf(533));
					map.put("giftid", giftId);
					map.put("imgcode", imgCode);
					map.put("password", AccountStorage.getPassword());
					map.put("sessionid", sessionId);
					map.put("username", SdkState.username);
					String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
					map.put("sign", sign);

					String data = HttpUtils.requestHttp(new URI(SdkState.gameGiftUrl), new Gson().toJson(map));
                    GiftResultCode entity = null;
					if (callback.isJsonValid(data)) {
						entity = new Gson().fromJson(data, GiftResultCode.class);
						if (entity == null) {
							callback.setEntityError();
						} else if (entity.getRc() != 0) {
							callback.setRcError(entity.getRc());
						}
					} else {
						callback.setJsonError();
					}

                    if (callback.isSuccess()) {
                        callback.onSuccess(entity.getCode());
                    } else {
                        callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    }
                } catch (Exception e) {
                    callback.setException(e.toString());
                    callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    e.printStackTrace();
                }
            }
        }).start();
    }

	/**
	 * Unsigned GET of gameGiftUrl with action GetGameName2 and only channel and clientversion in
	 * the query; onSuccess receives entity.getGameName() rather than the bean.
	 */
	public static void getAllGift(final ResultCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String data = getJsonData(jointPhp(SdkState.gameGiftUrl) + "action=GetGameName2&channel=" + SdkState.channel + "&clientversion=533");
					GiftBean entity = null;
					if (callback.isJsonValid(data)) {
						entity = new Gson().fromJson(data, GiftBean.class);
						if (entity == null) {
							callback.setEntityError();
						} else if (entity.getRc() != 0) {
							callback.setRcError(entity.getRc());
						}
					} else {
						callback.setJsonError();
					}

					if (callback.isSuccess()) {
						callback.onSuccess(entity.getGameName());
					} else {
						callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					}
				} catch (Exception e) {
					callback.setException(e.toString());
					callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Fetches messages for packageName from messageSdkUrl, with the signed map sent as a GET query
	 * through getAddr.
	 */
	public static void getMessage(final String packageName, final ResultCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					TreeMap<String, String> map = getBaseMap();
					map.put("pkgname", packageName);
					map.put("gver", Build.VERSION.RELEASE);
					map.put("hver", DeviceInfo.getMemuVersion());

					String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
					map.put("sign",sign);
					String data = getJsonData(jointPhp(SdkState.messageSdkUrl) + SdkUtils.getAddr(map));

					MsgInfoBean entity = null;
					if (callback.isJsonValid(data)) {
						entity = new Gson().fromJson(data, MsgInfoBean.class);
						if (entity == null) {
							callback.setEntityError();
						} else if (entity.getRc() != 0) {
							callback.setRcError(entity.getRc());
						}
					} else {
						callback.setJsonError();
					}

					if (callback.isSuccess()) {
						callback.onSuccess(entity);
					} else {
						callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					}
				} catch (Exception e) {
					callback.setException(e.toString());
					callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					e.printStackTrace();
				}
			}
		}).start();
	}

    /**
     * Pages the user's gifts with position pos and count size through a signed GET to gameGiftUrl
     * with action GetUserGifts.
     */
    public static void getMyGiftbag(final int pos, final int size, final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
					TreeMap<String, String> map = getBaseMap();
					map.put("position", String.valueOf(pos));
					map.put("count", String.valueOf(size));
					map.put("action", "GetUserGifts");
					map.put("gver", Build.VERSION.RELEASE);
					map.put("hver", DeviceInfo.getMemuVersion());

					String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
					map.put("sign",sign);
					String data = getJsonData(jointPhp(SdkState.gameGiftUrl) + SdkUtils.getAddr(map));

                    GiftbagEntity entity = null;
                    if (callback.isJsonValid(data)) {
						entity = new Gson().fromJson(data, GiftbagEntity.class);
                        if (entity == null) {
                            callback.setEntityError();
                        } else if (entity.getRc() != 0) {
                            callback.setRcError(entity.getRc());
                        }
                    } else {
                        callback.setJsonError();
                    }

                    if (callback.isSuccess()) {
                        callback.onSuccess(entity);
                    } else {
                        callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    }
                } catch (Exception e) {
                    callback.setException(e.toString());
                    callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same request as getMyGiftbag without position and count.
     */
    public static void getAllMyGiftbag(final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TreeMap<String, String> map = getBaseMap();
                    map.put("action", "GetUserGifts");
                    map.put("gver", Build.VERSION.RELEASE);
                    map.put("hver", DeviceInfo.getMemuVersion());

                    String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
                    map.put("sign", sign);
                    String data = getJsonData(jointPhp(SdkState.gameGiftUrl) + SdkUtils.getAddr(map));

                    GiftbagEntity entity = null;
                    if (callback.isJsonValid(data)) {
                        entity = new Gson().fromJson(data, GiftbagEntity.class);
                        if (entity == null) {
                            callback.setEntityError();
                        } else if (entity.getRc() != 0) {
                            callback.setRcError(entity.getRc());
                        }
                    } else {
                        callback.setJsonError();
                    }

                    if (callback.isSuccess()) {
                        callback.onSuccess(entity);
                    } else {
                        callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    }
                } catch (Exception e) {
                    callback.setException(e.toString());
                    callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Searches gifts by game name with an unsigned GET.
     */
    public static void getGiftbagDetail(final String gameName, final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
					// URLEncoder form-encodes gameName as UTF-8, so a space becomes + and
					// non-ASCII characters become %XX sequences before the text is placed in
					// keyword.
					String encodeStr = URLEncoder.encode(gameName, "utf-8");
                    String data = getJsonData(jointPhp(SdkState.gameGiftUrl) + "action=GetGiftsName2" + "&keyword=" + encodeStr + "&channel=" + SdkState.channel + "&clientversion=533");

                    GameGiftEntity entity = null;
                    if (callback.isJsonValid(data)) {
                        entity = new Gson().fromJson(data, GameGiftEntity.class);
                        if (entity == null) {
                            callback.setEntityError();
                        } else if (entity.getRc() != 0) {
                            callback.setRcError(entity.getRc());
                        }
                    } else {
                        callback.setJsonError();
                    }

                    if (callback.isSuccess()) {
                        callback.onSuccess(entity);
                    } else {
                        callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    }
                } catch (Exception e) {
                    callback.setException(e.toString());
                    callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    e.printStackTrace();
                }
            }
        }).start();
    }

	//请求游戏礼包
    public static void getGameGift(final String keyword, final ResultCallback callback) {
        // Like getGiftbagDetail, but uses SdkState.gameName when keyword is null or empty and adds
        // username to the query without encoding it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
					String encoderString = URLEncoder.encode(TextUtils.isEmpty(keyword)?SdkState.gameName:keyword, "utf-8");
                    GameGiftEntity entity = null;
                    String data = getJsonData(jointPhp(SdkState.gameGiftUrl)+"action=GetGiftsName2"+"&username="+SdkState.username+"&keyword="+encoderString+"&channel="+ SdkState.channel
                            +"&clientversion=533");

                    if (callback.isJsonValid(data)) {
                        entity = new Gson().fromJson(data, GameGiftEntity.class);
                        if (entity == null) {
                            callback.setEntityError();
                        } else if (entity.getRc() != 0) {
                            callback.setRcError(entity.getRc());
                        }
                    } else {
                        callback.setJsonError();
                    }

                    if (callback.isSuccess()) {
                        callback.onSuccess(entity);
                    } else {
                        callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    }
                } catch (Exception e) {
                    callback.setException(e.toString());
                    callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    e.printStackTrace();
                }
            }
        }).start();
    }

	/**
	 * Looks up app details by name on marketServiceUrl with action getappinfo, using the same
	 * SdkState.gameName fallback and encoding as getGameGift.
	 */
	public static void getGameDetailByName(final String appName, final ResultCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String encoderString = URLEncoder.encode(TextUtils.isEmpty(appName)?SdkState.gameName:appName, "utf-8");
					String data = getJsonData(jointPhp(SdkState.marketServiceUrl)+"action=getappinfo"+"&appname="+encoderString+"&channel="+ SdkState.channel
						+"&clientversion=533");

					GameDetailEntity entity = null;
					if (callback.isJsonValid(data)) {
						entity = new Gson().fromJson(data, GameDetailEntity.class);
						if (entity == null) {
							callback.setEntityError();
						}
					} else {
						callback.setJsonError();
					}

					// rc is not checked, so any GameDetailEntity that parses reaches onSuccess.
					if (callback.isSuccess()) {
						callback.onSuccess(entity);
					} else {
						callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					}
				} catch (Exception e) {
					callback.setException(e.toString());
					callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
					e.printStackTrace();
				}
			}
		}).start();
	}

    /**
     * Lists tickets for appids with action ticket_list, using requestTicket's hand-built key set
     * and posting the JSON without decoding.
     */
    public static void getTickets(final String appids, final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
					TreeMap<String, String> map = new TreeMap<>();
					map.put("action", "ticket_list");
					map.put("appid", SdkState.gameParamInfo.getAppid());
					map.put("limit_appid", appids);
					map.put("channel", SdkState.channel);
					map.put("clientversion", String.valueOf(533));
					map.put("password", AccountStorage.getPassword());
					map.put("username", SdkState.username);
					String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());

					map.put("sign", sign);

					String data = HttpUtils.requestHttp(new URI(SdkState.gameTicketUrl), new Gson().toJson(map));
                    TicketListResult entity = null;
					if (callback.isJsonValid(data)) {
						entity = new Gson().fromJson(data, TicketListResult.class);
						if (entity == null) {
							callback.setEntityError();
						} else if (entity.getRc() != 0) {
							callback.setRcError(entity.getRc());
						}
					} else {
						callback.setJsonError();
					}

                    if (callback.isSuccess()) {
                        callback.onSuccess(entity);
                    } else {
                        callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    }
                } catch (Exception e) {
                    callback.setException(e.toString());
                    callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Posts GetGiftsName2 for packageName to gameGiftUrl with no sign and no password; giftid is
     * sent under the key form.
     */
    public static void getGifts(final String packageName, final String giftid, final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
					TreeMap<String, String> map = new TreeMap<>();
					map.put("action", "GetGiftsName2");
					map.put("gameid", packageName);
					map.put("form", giftid);
					map.put("channel", SdkState.channel);
					map.put("clientversion", String.valueOf(533));
					map.put("username", SdkState.username);
					String data = HttpUtils.requestHttp(new URI(SdkState.gameGiftUrl), new Gson().toJson(map));

					GiftListResult entity = null;
					if (callback.isJsonValid(data)) {
						entity = new Gson().fromJson(data, GiftListResult.class);
						if (entity == null) {
							callback.setEntityError();
						} else if (entity.getRc() != 0) {
							callback.setRcError(entity.getRc());
						}
					} else {
						callback.setJsonError();
					}

                    if (callback.isSuccess()) {
                        callback.onSuccess(entity);
                    } else {
                        callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    }
                } catch (Exception e) {
                    callback.setException(e.toString());
                    callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Unsigned GET to marketServiceUrl with a caller-chosen action, packname as from and gameType
     * as type.
     */
    public static void getGuessIconUrl(final String action, final String packname, final String gameType, final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
					TreeMap<String, String> map = new TreeMap<>();
					map.put("action", action);
					map.put("from", packname);
					map.put("type", gameType);
					map.put("channel", SdkState.channel);
					map.put("clientversion", String.valueOf(533));

					String data = getJsonData(jointPhp(SdkState.marketServiceUrl) + SdkUtils.getAddr(map));

                    GuessBean entity = null;
                    if (callback.isJsonValid(data)) {
                        entity = new Gson().fromJson(data, GuessBean.class);
                        if (entity == null) {
                            callback.setEntityError();
                        }
                    } else {
                        callback.setJsonError();
                    }

                    // onSuccess receives entity.getApps(); rc is not checked.
                    if (callback.isSuccess()) {
                        callback.onSuccess(entity.getApps());
                    } else {
                        callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    }
                } catch (Exception e) {
                    callback.setException(e.toString());
                    callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns a new TreeMap with the fields most signed requests share: appid, channel,
     * clientversion 533, hostchannel, the stored password, username and the getHostMacProp value.
     * Values are read at call time, and SdkState.gameParamInfo must be non-null. Callers add their
     * own keys, where a put on an existing key replaces it, and the sorted keys give getSign2 and
     * Gson the same order.
     */
    public static TreeMap<String, String> getBaseMap() {
        TreeMap<String, String> map = new TreeMap<>();
        map.put("appid", SdkState.gameParamInfo.getAppid());
        map.put("channel", SdkState.channel);
        map.put("clientversion", String.valueOf(533));
        map.put("hostchannel", SdkState.hostChannel);
        map.put("password", AccountStorage.getPassword());
        map.put("username", SdkState.username);
        map.put("mac",DeviceInfo.getHostMacProp());
        return map;
    }

	/**
	 * Appends ? to a URL ending in .php so a query can follow; any other URL is returned unchanged
	 * and must already end in its own separator. Example: a base ending in gift.php becomes
	 * gift.php?, and appending action=GetGameName2 gives gift.php?action=GetGameName2.
	 */
	public static String jointPhp(String url) {
		return url.endsWith(".php") ? url + "?" : url;
	}

	/**
	 * Performs a blocking GET and returns the body only for HTTP 200. Any other status falls out
	 * of the try and returns null, as does any exception, which is only printed.
	 */
	private static String getJsonData(String url) {
		BufferedInputStream in = null;
		HttpURLConnection httpURLConnection = null;
		try {
			URL urlGet = new URL(url);
			httpURLConnection = (HttpURLConnection) urlGet.openConnection();
			httpURLConnection.setRequestMethod("GET");
			if (httpURLConnection.getResponseCode() == 200) {
				in = new BufferedInputStream(httpURLConnection.getInputStream());
				String result = convertStream2Json(in);
				in.close();
				return result;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// The finally block runs on every path, closing the stream if one was opened and
			// disconnecting the connection, including after the early return on success.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}
		return null;
	}

	/**
	 * Reads the stream as UTF-8 line by line and joins the lines with no separator, since readLine
	 * drops line endings. Example: a body split over the two lines {"rc":0, and "a":1} comes back
	 * as {"rc":0,"a":1}, which JSON accepts because raw line breaks only sit between tokens. An
	 * IOException midway returns what was read so far.
	 */
	private static String convertStream2Json(InputStream inputStream) {
		StringBuffer sb = new StringBuffer();
		String line = "";
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing the reader also closes the InputStreamReader and the stream passed in;
			// getJsonData closes that stream again afterwards.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Pages gifts grouped by game with position offset and count limit. The hand-built map holds
	 * only action, position, count, clientversion and username, so no appid, channel or password
	 * is sent, though the map is still signed with the app secret.
	 */
	public static void requestGiftList(final int offset, final int limit, final ResultCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					TreeMap<String, String> map = new TreeMap<>();
					map.put("action", "GetGiftsByGame");
					map.put("position", String.valueOf(offset));
					map.put("count", String.valueOf(limit));
					map.put("clientversion", String.valueOf(533));
					map.put("username", SdkState.username);
					String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());

					map.put("sign", sign);

					String data = HttpUtils.requestHttp(new URI(SdkState.gameGiftUrl), new Gson().toJson(map));
                    GameGiftResultBean entity = null;
					if (callback.isJsonValid(data)) {
						entity = new Gson().fromJson(data, GameGiftResultBean.class);
						if (entity == null) {
							callback.setEntityError();
						} else if (entity.getRc() != 0) {
							callback.setRcError(entity.getRc());
						}
					} else {
						callback.setJsonError();
					}

                    if (callback.isSuccess()) {
                        callback.onSuccess(entity);
                    } else {
                        callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    }
                } catch (Exception e) {
                    callback.setException(e.toString());
                    callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Requests GetNewestGameGifts with just action, clientversion and username, signed and posted
     * as JSON to gameGiftUrl; a non-zero rc becomes an error.
     */
    public static void requestNewestGameGift(final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
					TreeMap<String, String> map = new TreeMap<>();
					map.put("action", "GetNewestGameGifts");
					map.put("clientversion", String.valueOf(533));
					map.put("username", SdkState.username);
					String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
					map.put("sign", sign);
					String data = HttpUtils.requestHttp(new URI(SdkState.gameGiftUrl), new Gson().toJson(map));
                    GameGiftResultBean entity = null;
                    if (callback.isJsonValid(data)) {
                        entity = new Gson().fromJson(data, GameGiftResultBean.class);
                        if (entity == null) {
                            callback.setEntityError();
                        } else if (entity.getRc() != 0) {
                            callback.setRcError(entity.getRc());
                        }
                    } else {
                        callback.setJsonError();
                    }

                    if (callback.isSuccess()) {
                        callback.onSuccess(entity);
                    } else {
                        callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    }
                } catch (Exception e) {
                    callback.setException(e.toString());
                    callback.onFailure(callback.getErrorCode(), callback.getErrorReason());
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
