/*
 * All values sit in the private SharedPreferences file "hm_user", looked up again through the
 * context on each call. Writes use apply: reads see them at once, and they reach disk in the
 * background. The long refresh token and the int login type decide which login LoginActivity
 * tries. Third-party logins are keyed "<ptype>_login" and "<ptype>_token", and WeChat bind data
 * sits under keys separate from WeChat login data.
 */
package com.jay.sdk.hm.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** What the SDK keeps between sessions; a getter gives "" when nothing is stored. */
public class UserStore {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("hm_user", Context.MODE_PRIVATE);
	}

	public static String get(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public static void put(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	public static String GetLongRefreshToken(Context context) {
		return get(context, "long_refresh_token");
	}

	public static void SetLongRefreshToken(Context context, String token) {
		put(context, "long_refresh_token", token);
	}

	/**
	 * Defaults to 0 when never set; LoginActivity treats 2 as a third-party login.
	 */
	public static int getLogingType(Context context) {
		return prefs(context).getInt("login_type", 0);
	}

	public static void setLogingType(Context context, int type) {
		prefs(context).edit().putInt("login_type", type).apply();
	}

	/**
	 * Stored under "other_token", apart from the per-platform token keys.
	 */
	public static void updataOtherLToken(String token, Context context) {
		put(context, "other_token", token);
	}

	public static String getAUserAccount(Context context) {
		return get(context, "account");
	}

	public static String getAUserPwd(Context context) {
		return get(context, "password");
	}

	public static String getQuickUserAccount(Context context) {
		return get(context, "quick_account");
	}

	public static String getQuickUserPwd(Context context) {
		return get(context, "quick_password");
	}

	public static String getWeiChartLogin(Context context) {
		return get(context, "wechat_login");
	}

	public static String getQQLogin(Context context) {
		return get(context, "qq_login");
	}

	public static String getQQAccessToken(Context context) {
		return get(context, "qq_token");
	}

	public static String getFaceBookLogin(Context context) {
		return get(context, "facebook_login");
	}

	public static String getFaceBookToken(Context context) {
		return get(context, "facebook_token");
	}

	public static String getGoogleLogin(Context context) {
		return get(context, "google_login");
	}

	public static String getGoogleToken(Context context) {
		return get(context, "google_token");
	}

	/**
	 * Sets wechat_login to "login" and keeps the token, refresh token and openid under their own
	 * keys.
	 */
	public static void updataWeiChartLogin(String token, String refreshToken, String openid, Context context) {
		put(context, "wechat_login", "login");
		put(context, "wechat_token", token);
		put(context, "wechat_refresh_token", refreshToken);
		put(context, "wechat_openid", openid);
	}

	/**
	 * The separate wechat_bind_* keys keep a bind from overwriting the WeChat login data;
	 * BindFragment.bindToOther reads the token and openid from here.
	 */
	public static void updataWeiChartBind(String token, String refreshToken, String openid, Context context) {
		put(context, "wechat_bind_token", token);
		put(context, "wechat_bind_refresh_token", refreshToken);
		put(context, "wechat_bind_openid", openid);
	}
}
