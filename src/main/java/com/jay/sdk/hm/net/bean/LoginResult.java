/*
 * Gson target for login answers: an error code plus access and refresh tokens.
 */
package com.jay.sdk.hm.net.bean;

public class LoginResult {
	public int error;
	public String access_token;
	public String refresh_token;
}
