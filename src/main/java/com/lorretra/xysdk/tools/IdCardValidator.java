/*
 * Checks whether a string has the form of a Chinese resident ID number: 15 or 18 characters, all
 * digits except an optional final X on 18-character ids, a known two-digit region prefix, a birth
 * year from 1900 to the current year, month 1–12, day 1–31, and for 18-character ids a weighted
 * check character. The lookup tables are built once at class load and only read by isIDCard.
 */
package com.lorretra.xysdk.tools;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 提供身份证验证方法
 */
public class IdCardValidator {

	/**
	 * Keyed by the two-digit region prefix; only the keys are consulted.
	 */
	final static Map<Integer, String> provinceNames;

	static {
		provinceNames = new HashMap<Integer, String>();
		provinceNames.put(11, "北京");
		provinceNames.put(12, "天津");
		provinceNames.put(13, "河北");
		provinceNames.put(14, "山西");
		provinceNames.put(15, "内蒙古");
		provinceNames.put(21, "辽宁");
		provinceNames.put(22, "吉林");
		provinceNames.put(23, "黑龙江");
		provinceNames.put(31, "上海");
		provinceNames.put(32, "江苏");
		provinceNames.put(33, "浙江");
		provinceNames.put(34, "安徽");
		provinceNames.put(35, "福建");
		provinceNames.put(36, "江西");
		provinceNames.put(37, "山东");
		provinceNames.put(41, "河南");
		provinceNames.put(42, "湖北");
		provinceNames.put(43, "湖南");
		provinceNames.put(44, "广东");
		provinceNames.put(45, "广西");
		provinceNames.put(46, "海南");
		provinceNames.put(50, "重庆");
		provinceNames.put(51, "四川");
		provinceNames.put(52, "贵州");
		provinceNames.put(53, "云南");
		provinceNames.put(54, "西藏");
		provinceNames.put(61, "陕西");
		provinceNames.put(62, "甘肃");
		provinceNames.put(63, "青海");
		provinceNames.put(64, "宁夏");
		provinceNames.put(65, "新疆");
		provinceNames.put(71, "台湾");
		provinceNames.put(81, "香港");
		provinceNames.put(82, "澳门");
		provinceNames.put(91, "外国");
	}

	/**
	 * Indexed by sum % 11 and holding char codes, so they compare directly with a char. For
	 * example, sum % 11 = 2 expects 'X', and 10 expects '2'.
	 */
	final static int[] checkCodes = { '1', '0', 'X', '9', '8', '7', '6', '5',
			'4', '3', '2' };

	/**
	 * One weight for each of the first 17 digits; 15-character ids use only the first 14, and
	 * their sum is never checked.
	 */
	final static int[] weights = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5,
			8, 4, 2, };

	public static boolean isIDCard(String idCard) {
		if(idCard != null) {
			if (idCard.length() == 15 || idCard.length() == 18) {
				char[] cs = idCard.toUpperCase().toCharArray();
				int sum = 0;
				for (int i = 0; i < cs.length; i++) {
					// 只有18位身份证的校验位可以是X
					if (cs.length == 18 && i == cs.length - 1 && (cs[i] == 'X' || cs[i] == 'x')) {
						break;
					}
					if (cs[i] < '0') {
						return false;
					}
					if (cs[i] > '9') {
						return false;
					}
					// The last character is excluded from the sum because it is the check
					// character.
					if (i < cs.length - 1) {
						sum += (cs[i] - '0') * weights[i];
					}
				}
				// Parsing cannot fail here, since the first two characters already passed the
				// digit checks.
				if (!provinceNames.containsKey(Integer.valueOf(idCard.substring(0, 2)))) {
					return false;
				}
				String yearDigits = idCard.length() == 15 ? idCard.substring(6, 8) : idCard.substring(6, 10);
				int year;
				// 15位身份证的出生年份只有两位，均为19xx年
				year=Integer.parseInt(idCard.length()==15?("19"+yearDigits):yearDigits);
				if(year<1900) {
					return false;
				}
				if(year>Calendar.getInstance().get(Calendar.YEAR)) {
					return false;
				}
				int month = Integer.parseInt(idCard.length() == 15 ? idCard.substring(8, 10) : idCard.substring(10, 12));
				if(month<1) {
					return false;
				}
				if(month>12) {
					return false;
				}
				// Day is only checked against 1–31, independently of the month.
				int day = Integer.parseInt(idCard.length() == 15 ? idCard.substring(10, 12) : idCard.substring(12, 14));
				if(day<1) {
					return false;
				}
				if(day>31) {
					return false;
				}
				if (idCard.length() == 15) {
					return true;
				} else {
					return cs[cs.length - 1] == checkCodes[sum % 11];
				}
			} else {
				return false;
			}
		}else{
			return false;
		}
	}
}
