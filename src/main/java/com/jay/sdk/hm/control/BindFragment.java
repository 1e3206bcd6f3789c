/*
 * On creation the fragment registers itself in UIInstance so WeChat's answer can reach it. Its
 * button asks WeChat for an auth code marked as a bind. bindToOther then posts the stored bind
 * token, openid and long refresh token to the backend's user/bind and toasts the outcome on the
 * main thread. The bind token and openid must already be stored, through
 * UserStore.updataWeiChartBind.
 */
package com.jay.sdk.hm.control;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jay.sdk.hm.R;
import com.jay.sdk.hm.base.BaseFragment;
import com.jay.sdk.hm.constant.Config;
import com.jay.sdk.hm.linkSDK.WeixinLinkSDK;
import com.jay.sdk.hm.net.bean.OtherResult;
import com.jay.sdk.hm.net.service.APIUtil;
import com.jay.sdk.hm.net.service.HMSubscriber;
import com.jay.sdk.hm.utils.ToastUtil;
import com.jay.sdk.hm.utils.UserStore;

import java.util.HashMap;
import java.util.Map;

/** The bind screen: binds a WeChat account to the logged-in account. */
public class BindFragment extends BaseFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIInstance.bindFrag = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.hm_bind, container, false);
		// The "BindAccountReg" tag lands in WeixinLinkSDK.BindReg, which marks WeChat's answer as
		// a bind rather than a login.
		view.findViewById(R.id.wechat_bind).setOnClickListener(v -> WeixinLinkSDK.sendAuth(getActivity(), "BindAccountReg"));
		return view;
	}

	public void bindToOther() {
		// Captured before the async call, because getActivity() returns null once the fragment is
		// detached.
		final Context context = getActivity();
		Map<String, String> map = new HashMap<String, String>();
		// Keys not stored yet are sent as empty strings, not left out.
		map.put("refresh_token", UserStore.GetLongRefreshToken(context));
		map.put("ptoken", UserStore.get(context, "wechat_bind_token"));
		map.put("openid", UserStore.get(context, "wechat_bind_openid"));
		map.put("ptype", Config.WECHAT);
		map.put("appid", Config.GAME_ID);
		APIUtil.getUtil().bindOtherReg(map, new HMSubscriber<OtherResult>() {
			@Override
			public void onNext(OtherResult result) {
				super.onNext(result);
				// Zero or below counts as success: error 0 toasts bind_success, while error 1001
				// toasts bind_failed filled with 1001.
				if (result.error <= 0) {
					ToastUtil.getInstance(context).showToast(R.string.bind_success, Toast.LENGTH_LONG);
				} else {
					ToastUtil.getInstance(context).showToast(context.getString(R.string.bind_failed, result.error), Toast.LENGTH_LONG);
				}
			}

			@Override
			public void onError(Throwable e) {
				super.onError(e);
				ToastUtil.getInstance(context).showToast(R.string.error_msg, Toast.LENGTH_LONG);
			}
		});
	}
}
