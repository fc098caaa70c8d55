/*
 * Builds the bodies for payment requests. One path fills an object from the game's PaymentInfo and
 * shared SdkState; PaymentTask serializes that object with Gson and posts it to the pay URL. The
 * other path builds a sorted, signed key/value map for the XY pay flow and returns it as JSON.
 */
package com.lorretra.xysdk.tools;

import com.google.gson.Gson;
import com.lorretra.xysdk.PaymentInfo;
import com.lorretra.xysdk.api.ServerApi;
import com.lorretra.xysdk.api.SdkState;

import java.util.TreeMap;

/**
 * 後臺發送一個支付請求的數據結構.
 */
public class PaymentRequest {

	
	/**
	 * Field names are the JSON keys Gson writes when PaymentTask serializes this object, so
	 * renaming a field changes the request body the server receives.
	 */
	String password;
	int clientversion;//版本號
	String paytype;//支付方式
	String subject;//商品标题
	int amount;//订单总金额
	String username;//支付用户名
	String body;//商品描述信息
	String appid;//APPID
	String channel;
	String hostchannel;//渠道号
	String custom;//支付附加信息
	String roleid;//角色id
	String rolelevel;//角色等级
	int balance;
	String rolename;
	String serverid;//游戏区服id
	String servername;//游戏区服名称
	String viplevel;//游戏角色的vip等级
	String discountid;//优惠券id
	String extorderno;//游戏订单号
	String sign;//验证签名
	/**
	 * This constructor leaves discountid, password and sign unset. Gson skips null fields by
	 * default, so those keys are left out of the JSON.
	 */
	public PaymentRequest(String paytype, String subject, int amount,
						  String username, String body, String appid, String channel,String hostchannel,
						  String custom, int balance, String roleid, String rolelevel,
						  String rolename, String serverid, String servername, String viplevel,
						  String extorderno, int clientversion) {
		this.paytype = paytype;
		this.subject = subject;
		this.amount = amount;
		this.username = username;
		this.body = body;
		this.appid = appid;
		this.channel = channel;
		this.hostchannel=hostchannel;
		this.custom = custom;
		this.balance = balance;
		this.roleid = roleid;
		this.rolelevel = rolelevel;
		this.rolename = rolename;
		this.serverid = serverid;
		this.servername = servername;
		this.viplevel = viplevel;
		this.extorderno = extorderno;
		this.clientversion=clientversion;
	}

	public PaymentRequest(String paytype, String subject, int amount,
			String username, String body, String appid, String channel,String hostchannel,
			String custom, int balance, String roleid, String rolelevel,
			String rolename, String serverid, String servername, String viplevel,
			String extorderno,int clientversion,String discountid) {
		// Delegates every shared field to the first constructor, then adds only the coupon id.
		this(paytype,subject,amount,username,body,
				appid, channel, hostchannel,
				custom, balance, roleid, rolelevel,
				rolename, serverid, servername, viplevel,
				extorderno, clientversion);
		this.discountid=discountid;
	}



	/**
	 * 初始化支付请求对象
	 *
	 * @param paytype 支付类型
	 * @param productInfo 包含各种 商品信息
	 */
	public  static PaymentRequest initPaymentRequest(String paytype,
													 PaymentInfo productInfo, String appid,String discountid) {

		// discountid is passed last, and 533 is passed as clientversion. Argument
		// order must match the constructor exactly, since most parameters are Strings and a swap
		// still compiles.
		return new PaymentRequest(paytype, productInfo.getProductName(),
				productInfo.getAmount(), SdkState.username, productInfo
						.getProductBody(),
				appid,
				SdkState.channel,SdkState.hostChannel,
				productInfo.getCustomInfo(), productInfo.getBalance(),productInfo.getRoleId(),
				productInfo.getRoleLevel(), productInfo.getRoleName(),productInfo.getServerId(),
				productInfo.getServerName(),productInfo.getVipLevel(),productInfo.getTradeno(),533,discountid);
	}
	
	/**
	 * Starts from ServerApi's base map and adds the order fields, with paytype fixed to "xypay".
	 * The TreeMap keeps the keys sorted, which gives the signing step and the JSON output a stable
	 * key order.
	 */
	public static String initXYPaymentRequest(PaymentInfo paymentInfo){
		Gson gson = new Gson();
		TreeMap<String, String> map = ServerApi.getBaseMap();
		map.put("paytype", "xypay");
		map.put("amount", String.valueOf(paymentInfo.getAmount()));
		map.put("balance", String.valueOf(paymentInfo.getBalance()));
		map.put("body", paymentInfo.getProductBody());
		map.put("custom", paymentInfo.getCustomInfo());
		map.put("extorderno", paymentInfo.getTradeno());
		map.put("roleid", paymentInfo.getRoleId());
		map.put("rolelevel", paymentInfo.getRoleLevel());
		map.put("rolename", paymentInfo.getRoleName());
		map.put("serverid", paymentInfo.getServerId());
		map.put("servername", paymentInfo.getServerName());
		map.put("subject", paymentInfo.getProductName());
		map.put("viplevel", paymentInfo.getVipLevel());
		// The signature is computed with the app secret before "sign" is put into the map, so the
		// sign key is not part of its own input. Any field added after this line would not be
		// covered by the signature.
		String sign = SdkUtils.getSign2(map, SdkState.gameParamInfo.getAppsecret());
		map.put("sign", sign);
		// Returns the whole map, base entries and sign included, as one JSON object string.
		return gson.toJson(map);
	}
	
}
