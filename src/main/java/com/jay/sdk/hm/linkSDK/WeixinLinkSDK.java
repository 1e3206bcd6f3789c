package com.jay.sdk.hm.linkSDK;

import android.content.Context;

import com.jay.sdk.hm.constant.Config;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeixinLinkSDK {
	/** "BindAccountReg" while WeChat is asked to bind the logged-in account, "" for a login. */
	public static String BindReg = "";

	/** Asks WeChat for an auth code; WeChat answers WXEntryActivity.onResp. */
	public static boolean sendAuth(Context context, String bindReg) {
		BindReg = bindReg;
		IWXAPI api = WXAPIFactory.createWXAPI(context, Config.WECHAT_APP_ID, true);
		api.registerApp(Config.WECHAT_APP_ID);
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = Config.GAME_ID;
		return api.sendReq(req);
	}
}
