/*
 * Each test reads its inputs from system properties through arg and drives the SDK. It prints what
 * came out instead of asserting: callback results, the last toast and the hm_user preferences.
 * Before every test, start points Config.BaseUrl and OkHttpUtils at a fresh Backend, so
 * APIUtil.getUtil rebuilds for the new URL; report stops the Backend afterwards.
 */
package com.jay.sdk.hm;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Process;

import com.hm.googlepay.MainActivity;
import com.jay.sdk.hm.constant.Config;
import com.jay.sdk.hm.constant.SdkBase;
import com.jay.sdk.hm.control.BindFragment;
import com.jay.sdk.hm.control.LoginActivity;
import com.jay.sdk.hm.control.LoginActivityContorl;
import com.jay.sdk.hm.utils.UserStore;
import com.jay.sdk.hm.wxapi.WXEntryActivity;
import com.jay.sdk.hm.wxapi.WechatShareManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.unity3d.player.UnityPlayer;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import standin.Backend;

/** The README's example: plays the game's, Unity's and WeChat's part against the backend stand-in. One command a method. */
@RunWith(RobolectricTestRunner.class)
public class Example implements HmCallback {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private Backend backend;

	/**
	 * A missing property reads as "", so an unset -Daccount stores an empty account.
	 */
	static String arg(String name) {
		return System.getProperty(name, "");
	}

	/**
	 * Idles for about two seconds, with sleeps in between. This gives io-thread HTTP answers time
	 * to arrive and then runs the main-looper deliveries they post; idling alone would finish
	 * before any answer exists.
	 */
	static void runLooper() throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Before
	public void start() throws Exception {
		Map<String, String> accounts = new HashMap<>();
		// Entries are name:password, comma separated, defaulting to bob:pw. An entry "a:b:c" keeps
		// password b, and an entry without a colon throws ArrayIndexOutOfBoundsException.
		for (String account : System.getProperty("accounts", "bob:pw").split(",")) {
			accounts.put(account.split(":")[0], account.split(":")[1]);
		}
		backend = new Backend(accounts);
		Config.BaseUrl = backend.url();
		OkHttpUtils.initClient(Backend.clientFor(backend.url()));
		// Registers this test as the game's callback, so loginSuccess and loginFailed print what
		// the SDK reports.
		LoginActivityContorl.mCallback = this;
	}

	@After
	public void report() {
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("UserStore: " + ctx.getSharedPreferences("hm_user", 0).getAll());
		backend.stop();
	}

	@Override
	public void loginSuccess(String json) {
		System.out.println("loginSuccess " + json);
	}

	@Override
	public void loginFailed(String msg) {
		System.out.println("loginFailed " + msg);
	}

	@Test
	public void pay() throws Exception {
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		MainActivity plugin = MainActivity.getInstance();
		// Runs pending main-thread work from getInstance before the plugin is connected.
		runLooper();
		plugin.ConnectGooglePay(arg("object"), "PurchaseSuccessCallback", "UserCancelPurchase", "PurchaseFailCallback",
				"GetPurchaseData", "GetPurchaseSignature", "QueryFailCallback");
		plugin.Pay(arg("sku"));
		runLooper();
	}

	@Test
	public void exit() {
		com.dalrilin.test.MainActivity.exitSelfProcess();
		System.out.println("pid " + Process.myPid() + " killed: " + ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void login() throws Exception {
		// Stores the given account, password and refresh token, empty when unset. An empty refresh
		// token sends onCreateED to a fresh login; otherwise it takes a refresh route.
		UserStore.put(ctx, "account", arg("account"));
		UserStore.put(ctx, "password", arg("password"));
		UserStore.SetLongRefreshToken(ctx, arg("refresh"));
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		runLooper();
		// With -Dptype=qq -Dptoken=t, this stores qq_login=login and qq_token=t, the keys
		// UserStore's QQ getters read, then logs in through that platform.
		if (!arg("ptype").isEmpty()) {
			UserStore.put(ctx, arg("ptype") + "_login", "login");
			UserStore.put(ctx, arg("ptype") + "_token", arg("ptoken"));
			activity.loginOther(activity);
			runLooper();
		}
	}

	@Test
	public void wechat() throws Exception {
		// -Dbind=true logs in first and clicks the bind button, so WeixinLinkSDK.BindReg becomes
		// "BindAccountReg"; otherwise the login button leaves it "".
		if (Boolean.getBoolean("bind")) {
			login();
			Activity host = Robolectric.buildActivity(Activity.class).setup().get();
			// commitNow attaches the fragment synchronously, so its button exists for the click
			// that follows.
			host.getFragmentManager().beginTransaction().add(android.R.id.content, new BindFragment()).commitNow();
			host.findViewById(R.id.wechat_bind).performClick();
		} else {
			LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
			runLooper();
			activity.findViewById(R.id.wechat_login).performClick();
		}
		// Plays WeChat's answer: errCode from -Derr, defaulting to 0, and the auth code from
		// -Dcode go to WXEntryActivity.onResp.
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = Integer.getInteger("err", 0);
		resp.code = arg("code");
		Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
		runLooper();
		System.out.println("SdkBase: " + SdkBase.WXToken + " " + SdkBase.WXopenID + " " + SdkBase.WEReToken);
	}

	@Test
	public void refresh() throws Exception {
		// Given -Dcode, runs the WeChat flow first so that SdkBase holds a refresh token to use.
		if (!arg("code").isEmpty()) {
			wechat();
		}
		// An explicit -Drefresh wins over the token WeChat's login left in SdkBase.
		WXEntryActivity.refToken(arg("refresh").isEmpty() ? SdkBase.WEReToken : arg("refresh"));
		runLooper();
		System.out.println("isWXRefSuc " + SdkBase.isWXRefSuc + ", SdkBase: " + SdkBase.WXToken + " " + SdkBase.WEReToken);
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		runLooper();
		// Repeats the refresh through LoginActivity.refToken with whatever token SdkBase holds
		// now.
		activity.refToken(SdkBase.WEReToken);
		runLooper();
	}

	@Test
	public void share() throws Exception {
		WechatShareManager manager = WechatShareManager.GetInstance(Robolectric.buildActivity(Activity.class).setup().get());
		// mWXApi is a private static field, hence get(null) and set(null, ...).
		Field field = WechatShareManager.class.getDeclaredField("mWXApi");
		field.setAccessible(true);
		IWXAPI api = (IWXAPI) field.get(null);
		// The proxy forwards every call to the real API. For sendReq it also prints the scene and
		// the pixel sizes of the image and the thumbnail; the cast expects an image share.
		field.set(null, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
			Object result = method.invoke(api, args);
			if (method.getName().equals("sendReq")) {
				SendMessageToWX.Req req = (SendMessageToWX.Req) args[0];
				byte[] image = ((WXImageObject) req.message.mediaObject).imageData;
				BitmapFactory.Options size = new BitmapFactory.Options();
				// BitmapFactory fills outWidth and outHeight of the options it is given.
				BitmapFactory.decodeByteArray(image, 0, image.length, size);
				BitmapFactory.Options thumb = new BitmapFactory.Options();
				BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length, thumb);
				System.out.println("sendReq scene " + req.scene + ", image " + size.outWidth + "x" + size.outHeight
						+ ", thumb " + thumb.outWidth + "x" + thumb.outHeight + ": returned " + result);
			}
			return result;
		}));
		// The scene comes from -Dscene, defaulting to WECHAT_SHARE_TYPE_TALK.
		manager.shareByWebchat(arg("image"), Integer.getInteger("scene", WechatShareManager.WECHAT_SHARE_TYPE_TALK));
	}
}
