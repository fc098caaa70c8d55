/*
 * Holds process-wide account, role, server and coupon state in public static fields that any class
 * can read or overwrite. initAccountData resets only the user name, the balance and the login
 * flag.
 */
package com.lorretra.xysdk.tools;

public class AccountData {
	public static String userName = "";
	public static String userBalance = "0";
	public static boolean isLoggedIn = false;
	public static boolean isInitialized = false;
	public static String couponId = "0";
	public static String roleId="";
	public static String serverId="";
	public static int couponRate = -1;
	public static int couponReduceAmount = -1;

	public static boolean couponUsed = false;
	
	public static void initAccountData(){
		userName = "";
		userBalance = "2000";
		isLoggedIn = false;
	}
	
	
}
