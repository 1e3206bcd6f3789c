package com.jay.sdk.hm.control;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jay.sdk.hm.R;
import com.jay.sdk.hm.base.BaseFragment;
import com.jay.sdk.hm.linkSDK.WeixinLinkSDK;

/** The login screen, shown by LoginActivity when no stored login goes through. */
public class LoginFragment extends BaseFragment {
	public static LoginFragment newInstance() {
		return new LoginFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.hm_login, container, false);
		view.findViewById(R.id.wechat_login).setOnClickListener(v -> WeixinLinkSDK.sendAuth(getActivity(), ""));
		return view;
	}

	/** Logs in with the third-party token just stored. */
	public void onlyLoginOther() {
		LoginActivityContorl activity = (LoginActivityContorl) getActivity();
		activity.loginOther(activity);
	}
}
