/*
 * Persists the SDK's login state in the "XYSDKUser" preference store through PreferenceHelper,
 * using SdkState.activity as context, so that field must be set before any method here runs. Saved
 * accounts sit in numbered slots starting at 1, each with a name key and a password key, and the
 * slot count is kept as a string under "LoginAccountCount". setAccountOrder rewrites the slots and
 * the count, and getAccountOrder, getInfo and getFirstPassword read them back. The current
 * third-party type, token and openid live in static fields for the session, while per-type tokens,
 * openids and the auto-login flag and type are persisted separately.
 */
package com.lorretra.xysdk.tools;

import android.text.TextUtils;

import com.lorretra.xysdk.bean.AccountInfo;
import com.lorretra.xysdk.api.SdkState;
import com.lorretra.xysdk.util.PreferenceHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AccountStorage {
	/**
	 * These three strings are the values compared against loginType and the prefixes of the
	 * persisted "<type>_token" and "<type>_openid" keys.
	 */
	public static String accountLoginType = "account";
	public static String qqLoginType = "qq";
	public static String wxLoginType = "wx";
	/**
	 * Kept only in memory; getPassword sends this in place of the saved password while loginType
	 * is qq or wx.
	 */
	public static String thirdPartyToken = "";// 第三方登录token
	public static String thirdPartyOpenId = "";// 第三方登录openid
	/**
	 * Current session login type, set through setThirdPartyLoginType and put back to the account
	 * type by resetThirdPartyInfo.
	 */
	private static String loginType = "account";

	/**
	 * 获得全局账号信息
	 */
	public static List<AccountInfo> getGlobalAccount() {
		final String path = SdkState.activity.getFilesDir() + "/back.xml";
		return SdkUtils.readBackUpXml(path);
	}

	public static void setGlobalAccount(List<AccountInfo> accounts) {
		// 保存全局账号信息
		final String path = SdkState.activity.getFilesDir() + "/back.xml";
		File file = new File(path);
		try {
			// Failures while writing the backup are printed and swallowed, so callers get no
			// signal that back.xml was not written.
			SdkUtils.backUpXml(file, accounts);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取手机本地的账号
	 */
	public static List<AccountInfo> getAccountOrder() {
		List<AccountInfo> infos = new ArrayList<AccountInfo>();
		// The count is re-read from preferences on each pass, and slots whose AccountInfo is not
		// valid are skipped, so the list can be shorter than the count.
		for (int i = 1; i <= getLoginAccountCount(); i++) {
			AccountInfo info = getInfo(i);
			if (info.isValid()) {
				infos.add(info);
			}
		}
		return infos;
	}

	public static void setThirdPartyLoginType(String loginType) {
		AccountStorage.loginType = loginType;
	}

	/**
	 * 重置第一方帐号和密码
	 */
	public static void setAccountOrder(String account, String pwd) {
		// An empty or null account leaves the stored slots and count unchanged.
		if (TextUtils.isEmpty(account)) {
			return;
		}
		List<AccountInfo> infos = new ArrayList<AccountInfo>();
		// The given account goes first and any stored entry with the same name is skipped below,
		// so an existing account moves to the top instead of appearing twice; stored entries are
		// copied without the isValid check used by getAccountOrder.
		infos.add(new AccountInfo(account, pwd));
		for (int i = 1; i <= getLoginAccountCount(); i++) {
			AccountInfo info = getInfo(i);
			if (!account.equals(info.getName())) {
				infos.add(info);
			}
		}
		// 如果数量超过最大值就只保留最大的数量
		final int count = Math.min(infos.size(), 5);
		for (int i = 0; i < count;) {
			// infos.get(i) reads i before the pre-increment runs, so list index i lands in slot
			// i+1, matching the 1-based slot keys.
			setInfo(infos.get(i), ++i);
		}
		// 设置账号数量
		setLoginAccountCount(count);
	}

	public static String getPassword() {
		// A blank in-memory token, or a login type other than qq or wx, falls through to the slot
		// 1 password; token "abc" with type qq gives "qqtoken_abc".
		if (!TextUtils.isEmpty(thirdPartyToken.trim())) {
			if (loginType.equals(qqLoginType)) {
				return "qqtoken_" + thirdPartyToken;
			} else if (loginType.equals(wxLoginType)) {
				return "wxtoken_" + thirdPartyToken;
			}
		}
		return getFirstPassword();
	}

	public static String getThirdPartyToken(String loginType) {
		// Stored per type, for example under "qq_token"; a missing key reads as the empty string.
		String key = loginType + "_token";
		return PreferenceHelper.getString(SdkState.activity,
				"XYSDKUser", key, "");
	}

	public static String getThirdPartyOpenId(String loginType) {
		String key = loginType + "_openid";
		return PreferenceHelper.getString(SdkState.activity,
				"XYSDKUser", key, "");
	}

	public static void setThirdPartyOpenId(String loginType, String openid) {
		String key = loginType + "_openid";
		PreferenceHelper.setString(SdkState.activity, "XYSDKUser", key, openid);
	}

	public static void setThirdPartyToken(String loginType, String token) {
		String key = loginType + "_token";
		PreferenceHelper.setString(SdkState.activity, "XYSDKUser", key, token);
	}

	public static void clearAllThirdPartyInfo() {
		setThirdPartyToken(qqLoginType, "");
		setThirdPartyOpenId(qqLoginType, "");
		setThirdPartyToken(wxLoginType, "");
		setThirdPartyOpenId(wxLoginType, "");
	}

	public static boolean isThirdPartyLogin(String loginType) {
		return qqLoginType.equals(loginType) || wxLoginType.equals(loginType);
	}

	public static boolean isAccountLogin() {
		return accountLoginType.equals(loginType);
	}

	public static void setThirdPartyLoginTokenAndOpenId(String token,
			String openid) {
		thirdPartyToken = token;
		thirdPartyOpenId = openid;
	}

	public static void resetThirdPartyInfo() {
		setThirdPartyLoginType(accountLoginType);
		setThirdPartyLoginTokenAndOpenId("", "");
	}

	/**
	 * Codes 1 and 2 map to qq and wx and any other code to the account type; setQQAutoLogin and
	 * setWXAutoLogin store the same codes.
	 */
	public static String getThirdPartyLoginType(int loginTypeCode) {
		if (1 == loginTypeCode) {
			return qqLoginType;
		} else if (2 == loginTypeCode) {
			return wxLoginType;
		} else {
			return accountLoginType;
		}
	}

	public static String getThirdPartyToken(int loginTypeCode) {
		// For a code other than 1 or 2 the type stays empty, so the lookup key becomes just
		// "_token".
		String type = "";
		if (1 == loginTypeCode) {
			type = qqLoginType;
		} else if (2 == loginTypeCode) {
			type = wxLoginType;
		}
		return getThirdPartyToken(type);
	}

	public static String getThirdPartyOpenId(int loginTypeCode) {
		String type = "";
		if (1 == loginTypeCode) {
			type = qqLoginType;
		} else if (2 == loginTypeCode) {
			type = wxLoginType;
		}
		return getThirdPartyOpenId(type);
	}

	/**
	 * 获取登录帐号个数
	 */
	public static int getLoginAccountCount() {
		// The count is stored as a string; a value that does not parse is reported and treated as
		// 0, so the slot loops read nothing.
		String value = PreferenceHelper.getString(SdkState.activity, "XYSDKUser",
				"LoginAccountCount", "0");
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 设置登录帐号个数
	 */
	public static void setLoginAccountCount(int count) {
		PreferenceHelper.setString(SdkState.activity, "XYSDKUser",
				"LoginAccountCount", String.valueOf(count));
	}

	/**
	 * 是否自动登录
	 */
	public static boolean isAutoLogin() {
		String value = PreferenceHelper.getString(SdkState.activity, "XYSDKUser",
				"IsAutoLogin", "0");
		// Only the exact value "1" counts as enabled; a missing key defaults to "0".
		return "1".equals(value);
	}

	/**
	 * 设置自动登录状态
	 */
	public static void setAutoLogin(boolean isAutoLogin) {
		String value = isAutoLogin ? "1" : "0";
		PreferenceHelper.setString(SdkState.activity, "XYSDKUser",
				"IsAutoLogin", value);
	}

	/**
	 * Records which login auto-login is for, -1 none, 0 account, 1 qq, 2 wx; the public setters
	 * below always write it together with the IsAutoLogin flag.
	 */
	private static void setAutoLoginType(int type) {
		PreferenceHelper.setInt(SdkState.activity, "XYSDKUser",
				"autoLoginType", type);
	}

	public static void clearAutoLogin() {
		setAutoLoginType(-1);
		setAutoLogin(false);
	}

	public static void setAccountAutoLogin() {
		setAutoLoginType(0);
		setAutoLogin(true);
	}

	public static void setQQAutoLogin() {
		setAutoLoginType(1);
		setAutoLogin(true);
	}

	public static void setWXAutoLogin() {
		setAutoLoginType(2);
		setAutoLogin(true);
	}

	public static int getAutoLoginType() {
		return PreferenceHelper.getInt(SdkState.activity, "XYSDKUser",
				"autoLoginType", -1);
	}

	/**
	 * An unwritten slot yields an AccountInfo with empty name and password rather than null.
	 */
	public static AccountInfo getInfo(int id) {
		AccountInfo info = new AccountInfo();
		String accountKey = "RMUserName" + id;
		String passwordKey = "UserPassWordM" + id;
		info.setName(PreferenceHelper.getString(SdkState.activity, "XYSDKUser",
				accountKey, ""));
		info.setPassword(PreferenceHelper.getString(SdkState.activity, "XYSDKUser",
				passwordKey, ""));
		return info;
	}

	public static void setInfo(AccountInfo info, int id) {
		// A null entry writes nothing and leaves that slot's previous name and password in place.
		if (info == null) {
			return;
		}
		setInfo(info.getName(), info.getPassword(), id);
	}

	public static void setInfo(String name, String pwd, int id) {
		setName(name, id);
		setPassword(pwd, id);
	}

	public static void setName(String name, int id) {
		String key = "RMUserName" + id;
		PreferenceHelper.setString(SdkState.activity, "XYSDKUser", key, name);
	}

	public static void setPassword(String password, int id) {
		String key = "UserPassWordM" + id;
		PreferenceHelper.setString(SdkState.activity, "XYSDKUser", key, password);
	}

	public static String getFirstPassword() {
		return getInfo(1).getPassword();
	}

	public static String getFirstName() {
		return getInfo(1).getName();
	}

	public static void encryptPassWord() {
		int number = getLoginAccountCount();
		if (number <= 0) {
			return;
		}
		for (int i = 1; i <= number; i++) {
			// Reads any cleartext under "RMUserPassWord<id>"; when present, the
			// SdkUtils.get32MD5Str result replaces the slot password and the cleartext key is
			// removed, so a second call finds nothing to convert.
			String clearPassword = getCleartext(i);
			// 获取到明文，并且不为空的时候
			if (!TextUtils.isEmpty(clearPassword)) {
				setPassword(SdkUtils.get32MD5Str(clearPassword), i);
				removeCleartext(i);
			}
		}
	}

	public static String getCleartext(int id) {
		String key = "RMUserPassWord" + id;
		return PreferenceHelper.getString(SdkState.activity, "XYSDKUser", key, "");
	}

	public static void removeCleartext(int id) {
		String key = "RMUserPassWord" + id;
		PreferenceHelper.remove(SdkState.activity, "XYSDKUser", key);
	}

	/**
	 * The caller picks the key, which shares the "XYSDKUser" store with the fixed keys used above.
	 */
	public static String getQuickPassword(String key) {
		return PreferenceHelper.getString(SdkState.activity, "XYSDKUser", key,
				"");
	}

	public static void setQuickPassword(String key, String value) {
		PreferenceHelper.setString(SdkState.activity, "XYSDKUser", key, value);
	}

	public static void setLastLoginUserName(String userName) {
		PreferenceHelper.setString(SdkState.activity, "XYSDKUser",
				"last_login_username", userName);
	}

	public static String getLastLoginUserName() {
		return PreferenceHelper.getString(SdkState.activity, "XYSDKUser",
				"last_login_username", "");
	}
}
