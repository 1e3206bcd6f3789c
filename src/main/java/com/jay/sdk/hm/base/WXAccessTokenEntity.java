/*
 * Keeps the access token, openid and refresh token in public fields with matching getters.
 */
package com.jay.sdk.hm.base;

/** WeChat's answer from /sns/oauth2/access_token and /sns/oauth2/refresh_token. */
public class WXAccessTokenEntity {
	public String access_token;
	public String openid;
	public String refresh_token;

	public String getAccess_token() {
		return access_token;
	}

	public String getOpenid() {
		return openid;
	}

	public String getRefresh_token() {
		return refresh_token;
	}
}
