/*
 * Answer of user/refresh; toString renders it back to JSON through Gson.
 */
package com.jay.sdk.hm.net.bean;

import com.google.gson.Gson;

public class RegisterResult extends LoginResult {
	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
