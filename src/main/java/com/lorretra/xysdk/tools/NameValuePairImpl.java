package com.lorretra.xysdk.tools;

/**
 * 用于描述一对名字和值
 * 
 */
public class NameValuePairImpl implements NameValuePair {
	/** 名字 */
	private String name = null;
	/** 值 */
	private String value = null;

	/**
	 * 构造函数
	 * 
	 * @param name
	 *            名字
	 * @param value
	 *            值
	 */
	public NameValuePairImpl(String name, String value) {
		// Either value may be null. Only the constructor sets them, so a pair never changes.
		this.name = name;
		this.value = value;
	}

	/**
	 * 返回名字
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * 返回值
	 */
	@Override
	public String getValue() {
		return value;
	}
}
