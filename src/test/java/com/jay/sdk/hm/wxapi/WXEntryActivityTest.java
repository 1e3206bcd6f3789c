/*
 * Robolectric tests that drive WeChat sign-in, account binding and token refresh through
 * WXEntryActivity, with a TestServer rule giving the HTTP replies. Each test first puts the SDK
 * into a mode, either the login screen through loginScreen or a hosted BindFragment. It then hands
 * a SendAuth response to WXEntryActivity through answer, or calls the static entry points
 * directly. Finally it checks the requests taken from the server in order, the stored tokens and
 * the latest toast. Replies are queued before the call that triggers the requests, and the effects
 * are polled for with TestServer.await because they appear only later.
 */
package com.jay.sdk.hm.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.jay.sdk.hm.R;
import com.jay.sdk.hm.TestServer;
import com.jay.sdk.hm.constant.SdkBase;
import com.jay.sdk.hm.control.BindFragment;
import com.jay.sdk.hm.control.LoginActivity;
import com.jay.sdk.hm.control.UIInstance;
import com.jay.sdk.hm.utils.UserStore;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.FutureTask;

import okhttp3.mockwebserver.MockResponse;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
	/**
	 * JSON shaped like WeChat's token reply; the tests look for its access token wxa, refresh
	 * token wxr and openid wxo in later requests and stored values.
	 */
	static final String WX_TOKENS = "{\"access_token\":\"wxa\",\"refresh_token\":\"wxr\",\"openid\":\"wxo\"}";
	/**
	 * A user-info reply that wechatCodeLogsIn expects to be passed on verbatim after "success ".
	 */
	static final String INFO = "{\"error\":0,\"username\":\"wx\"}";

	/**
	 * A non-static rule field, so JUnit builds a new TestServer for each test method.
	 */
	@Rule
	public final TestServer net = new TestServer();
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Opens LoginActivity with one queued {"error":0} reply for the request it sends on start. It
	 * waits until the login fragment has a view, then takes that start request off, so the tests'
	 * own take calls begin with their own requests.
	 */
	private LoginActivity loginScreen() throws Exception {
		net.enqueue("{\"error\":0}");
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TestServer.await(() -> UIInstance.loginFrag != null && UIInstance.loginFrag.getView() != null);
		net.take();
		return activity;
	}

	/**
	 * Builds a SendAuth.Resp with the given errCode and the fixed code c1 and delivers it to a
	 * freshly set-up WXEntryActivity. The activity is returned so a caller can check isFinishing.
	 */
	private WXEntryActivity answer(int errCode) {
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = errCode;
		resp.code = "c1";
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		entry.onResp(resp);
		return entry;
	}

	/**
	 * After the WeChat button is clicked, an OK answer should exchange the code, log in to the
	 * backend with the WeChat token, report success with the user info and store wxa. A cancel or
	 * a deny should each toast its own message.
	 */
	@Test
	public void wechatCodeLogsIn() throws Exception {
		loginScreen().findViewById(R.id.wechat_login).performClick();
		// Three replies in request order: WeChat's code exchange, the backend login with token a1
		// and refresh r1, then the user-info reply.
		net.enqueue(WX_TOKENS, "{\"error\":0,\"access_token\":\"a1\",\"refresh_token\":\"r1\"}", INFO);
		answer(BaseResp.ErrCode.ERR_OK);
		TestServer.await(() -> !net.got.isEmpty());
		assertEquals("success " + INFO, net.got.get(0));
		// The start request was already taken, so the first request here is the code exchange at
		// WeChat's token path.
		assertTrue(net.take().startsWith("/sns/oauth2/access_token?appid="));
		String other = net.take();
		assertTrue(other, other.contains("ptoken=wxa") && other.contains("openid=wxo") && other.contains("ptype=wechat"));
		assertEquals("wxa", UserStore.get(ctx, "wechat_token"));

		// A cancelled answer finishes the entry activity itself as well as toasting.
		assertTrue(answer(BaseResp.ErrCode.ERR_USER_CANCEL).isFinishing());
		assertEquals("取消登录请求", ShadowToast.getTextOfLatestToast());
		answer(BaseResp.ErrCode.ERR_AUTH_DENIED);
		assertEquals("账号请求被拒绝", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Three failures of the code exchange must each end in the error_msg toast: an HTTP 500
	 * reached through the static onWeiChartResp, a WeChat errcode reply, and an HTTP 500 after an
	 * OK answer.
	 */
	@Test
	public void failedCodeExchangeIsShown() throws Exception {
		loginScreen().findViewById(R.id.wechat_login).performClick();
		String failed = ctx.getString(R.string.error_msg);
		// Goes to the underlying server directly so the reply can carry a status code rather than
		// a JSON body.
		net.server.enqueue(new MockResponse().setResponseCode(500));
		// An empty Resp passed straight to the static handler, with no entry activity built.
		WXEntryActivity.onWeiChartResp(new SendAuth.Resp());
		TestServer.await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));

		net.enqueue("{\"errcode\":40029,\"errmsg\":\"invalid code\"}");
		answer(BaseResp.ErrCode.ERR_OK);
		TestServer.await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		net.server.enqueue(new MockResponse().setResponseCode(500));
		answer(BaseResp.ErrCode.ERR_OK);
		TestServer.await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		// 1 start request from loginScreen plus 3 code exchanges gives 4, so no failure goes on to
		// a backend call. Taking requests does not lower this count.
		assertEquals(4, net.server.getRequestCount());
	}

	/**
	 * In bind mode an OK answer should exchange the code and then call /user/bind with the WeChat
	 * token and the stored long refresh token. It should then toast bind_success and save the
	 * token as wechat_bind_token.
	 */
	@Test
	public void bindModeBindsTheWechatAccount() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// commitNow attaches the fragment at once, so its wechat_bind view can be found on the
		// next line.
		host.getFragmentManager().beginTransaction().add(android.R.id.content, new BindFragment()).commitNow();
		host.findViewById(R.id.wechat_bind).performClick();
		// Stored before the answer, because the bind request is expected to carry it as
		// refresh_token=r0.
		UserStore.SetLongRefreshToken(ctx, "r0");
		net.enqueue(WX_TOKENS, "{\"error\":0}");
		answer(BaseResp.ErrCode.ERR_OK);
		String bound = ctx.getString(R.string.bind_success);
		TestServer.await(() -> bound.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("wxa", UserStore.get(ctx, "wechat_bind_token"));
		// With no login screen here, the first request is the code exchange; discarding it leaves
		// the bind request.
		net.take();
		String bind = net.take();
		assertTrue(bind, bind.startsWith("/user/bind ") && bind.contains("ptoken=wxa") && bind.contains("refresh_token=r0"));
	}

	@Test
	public void refreshTokens() throws Exception {
		LoginActivity activity = loginScreen();
		// The WeChat refresh reply, then a backend reply carrying error 1003.
		net.enqueue(WX_TOKENS, "{\"error\":1003}");
		Object screen = UIInstance.loginFrag;
		activity.refToken("old");
		// Three requests in all: the start request, the WeChat refresh and one backend call. A new
		// loginFrag object shows the login screen was rebuilt.
		TestServer.await(() -> net.server.getRequestCount() == 3 && UIInstance.loginFrag != screen);
		assertEquals("wxr", SdkBase.WEReToken);
		// The start request was taken in loginScreen, so this is the WeChat refresh, which must
		// carry the old refresh token.
		assertTrue(net.take().contains("refresh_token=old"));

		// A failed refresh must toast worring_error_token and again replace the login fragment.
		net.server.enqueue(new MockResponse().setResponseCode(500));
		Object refused = UIInstance.loginFrag;
		activity.refToken("old");
		String expired = ctx.getString(R.string.worring_error_token);
		TestServer.await(() -> expired.equals(ShadowToast.getTextOfLatestToast()) && UIInstance.loginFrag != refused);

		net.enqueue(WX_TOKENS.replace("wxa", "wxb"));
		// The static refToken returns whether the refresh worked and, on success, leaves the new
		// access token in SdkBase.WXToken.
		assertTrue(refreshOffTheMainThread());
		assertEquals("wxb", SdkBase.WXToken);
		net.server.enqueue(new MockResponse().setResponseCode(500));
		assertFalse(refreshOffTheMainThread());
	}

	/**
	 * Runs the static refToken on a new thread and calls get only once TestServer.await sees the
	 * task done, so get never waits on the test thread.
	 */
	private static boolean refreshOffTheMainThread() throws Exception {
		FutureTask<Boolean> refresh = new FutureTask<>(() -> WXEntryActivity.refToken("old"));
		new Thread(refresh).start();
		TestServer.await(refresh::isDone);
		return refresh.get();
	}
}
