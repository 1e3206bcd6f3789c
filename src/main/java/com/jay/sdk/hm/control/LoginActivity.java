/*
 * onCreateED picks a login route from what UserStore holds. showUI puts up the login screen when
 * no route succeeds. Either user-info success passes the raw JSON to the game's callback and
 * closes the activity.
 */
package com.jay.sdk.hm.control;

import android.os.Bundle;
import android.text.TextUtils;

import com.jay.sdk.hm.net.bean.UserInfoResult;
import com.jay.sdk.hm.net.bean.UserInforOtherResult;
import com.jay.sdk.hm.utils.UserStore;

/** The SDK's login: the game sets LoginActivityContorl.mCallback and starts this activity. */
public class LoginActivity extends LoginActivityContorl {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GetInferConfigInfor(savedInstanceState);
	}

	@Override
	public void onCreateED(Bundle bundle) {
		// An empty long refresh token means a fresh login. Login type 2, stored after a
		// third-party login, refreshes that login. Anything else refreshes an account login.
		if (TextUtils.isEmpty(UserStore.GetLongRefreshToken(this))) {
			login(this);
		} else if (UserStore.getLogingType(this) == 2) {
			loginOtherRefresh(this);
		} else {
			loginRefresh(this);
		}
	}

	@Override
	public void showUI() {
		doHideLoadingDialog();
		UIInstance.loginFrag = LoginFragment.newInstance();
		// commitAllowingStateLoss lets the swap go through even after the activity saved its
		// state, as when a network answer arrives late; plain commit would throw there.
		getFragmentManager().beginTransaction().replace(android.R.id.content, UIInstance.loginFrag).commitAllowingStateLoss();
	}

	@Override
	public void userInfoSuccess(String token, UserInfoResult userInfo, String jsonString) {
		loginSuccess(jsonString);
	}

	@Override
	public void userInfoOtherSuccess(String token, UserInforOtherResult userInfo, String jsonString) {
		loginSuccess(jsonString);
	}

	/**
	 * Hides the dialog first; with no callback set, the activity still finishes.
	 */
	private void loginSuccess(String json) {
		doHideLoadingDialog();
		if (mCallback != null) {
			mCallback.loginSuccess(json);
		}
		finish();
	}
}
