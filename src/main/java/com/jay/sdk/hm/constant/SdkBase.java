/*
 * Static WeChat tokens and refresh status shared across the whole process.
 */
package com.jay.sdk.hm.constant;

public class SdkBase {
	public static String WXToken = "";
	public static String WXopenID = "";
	public static String WEReToken = "";
	public static boolean isWXRefSuc = false;
}
