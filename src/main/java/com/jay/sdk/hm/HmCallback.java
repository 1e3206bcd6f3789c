package com.jay.sdk.hm;

/** What the game hands in (LoginActivityContorl.mCallback) to receive the outcome of a login. */
public interface HmCallback {
	void loginSuccess(String json);

	void loginFailed(String msg);
}
