/*
 * Read-only name and value pair, used to pass form parameters into request signing.
 */
package com.lorretra.xysdk.tools;

/**
 * 一对名字和值（表单参数）
 */
public interface NameValuePair {

    String getName();

    String getValue();
}
