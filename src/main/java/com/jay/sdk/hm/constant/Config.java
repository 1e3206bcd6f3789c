package com.jay.sdk.hm.constant;

/** The game's settings; set them before the SDK starts. */
public class Config {
	public static String WECHAT_APP_ID = "wx0000000000000000";
	public static String APP_SECRET_WX = "";
	public static String GAME_ID = "1";
	/** Sent with each login; the start-up config may replace it. */
	public static String ServerType = "0";
	public static boolean IsToast = false;

	// ptype of each third-party login
	public static final String WECHAT = "wechat";
	public static final String QQ = "qq";
	public static final String FACEBOOK = "facebook";
	public static final String GOOGLE = "google";

	/** The SDK's account backend. */
	public static String BaseUrl = System.getProperty("hm.server", "http://localhost:8080/");
	/** Key of the AES account file on external storage. */
	public static String AES_KEY = "HmSdkAccountKey1";
}
