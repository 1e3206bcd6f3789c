/*
 * Each test queues canned JSON answers on the TestServer in the order the SDK will request them,
 * then starts LoginActivity. It idles the main looper until the game's callback or the login
 * screen shows up. It then checks the callback text, the stored preferences and the recorded
 * requests one by one. CONFIG answers the first request of each start, so the first take() after a
 * start skips it.
 */
package com.jay.sdk.hm.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.jay.sdk.hm.TestServer;
import com.jay.sdk.hm.constant.Config;
import com.jay.sdk.hm.utils.SDUtil;
import com.jay.sdk.hm.utils.UserStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	static final String CONFIG = "{\"error\":0,\"app_server_type\":\"7\",\"is_toast\":false}";
	/**
	 * TOKENS feeds the login and third-party answers; its r1 must end up as the long refresh
	 * token.
	 */
	static final String TOKENS = "{\"error\":0,\"access_token\":\"a1\",\"refresh_token\":\"r1\"}";
	/**
	 * INFO must reach the game's callback unchanged, as loginSuccess's raw JSON.
	 */
	static final String INFO = "{\"error\":0,\"username\":\"bob\"}";

	@Rule
	public final TestServer net = new TestServer();
	private final Context ctx = RuntimeEnvironment.getApplication();

	private LoginActivity start(String... answers) {
		// Answers are queued before the activity is built, so they are ready when its requests go
		// out; MockWebServer replies in queue order.
		net.enqueue(answers);
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@Test
	public void accountLoginFetchesUserInfo() throws Exception {
		UserStore.put(ctx, "account", "bob");
		UserStore.put(ctx, "password", "pw");
		LoginActivity activity = start(CONFIG, TOKENS, INFO);
		TestServer.await(() -> !net.got.isEmpty());
		assertEquals("success " + INFO, net.got.get(0));
		assertTrue(activity.isFinishing());
		assertEquals("r1", UserStore.GetLongRefreshToken(ctx));
		net.take();
		String login = net.take();
		assertTrue(login, login.startsWith("/user/login ") && login.contains("username=bob") && login.contains("password=pw"));
		assertEquals("/user/info access_token=a1", net.take());
	}

	@Test
	public void accountFileOnExternalStorageAndWrongPassword() throws Exception {
		// Writes "sd,pw2" the way AESUtil.decrypt reads it: AES/ECB/PKCS5Padding with
		// Config.AES_KEY, then Base64.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Config.AES_KEY.getBytes("UTF-8"), "AES"));
		File file = new File(Environment.getExternalStorageDirectory(), SDUtil.ACCOUNT_FILE);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(Base64.getEncoder().encode(cipher.doFinal("sd,pw2".getBytes("UTF-8"))));
		}
		// With no account in UserStore, the login uses sd and pw2 from the file. Error 1001
		// reaches loginFailed and brings up the login screen.
		start(CONFIG, "{\"error\":1001}");
		TestServer.await(() -> !net.got.isEmpty() && UIInstance.loginFrag != null);
		assertEquals("failed Login failed (error 1001)", net.got.get(0));
		net.take();
		String login = net.take();
		assertTrue(login, login.contains("username=sd") && login.contains("password=pw2"));
	}

	@Test
	public void refreshTokenLoginAndFallbacks() throws Exception {
		UserStore.SetLongRefreshToken(ctx, "r0");
		// The stored refresh token r0 goes to /user/refresh, and the r2 in the answer replaces it.
		start(CONFIG, "{\"error\":0,\"access_token\":\"a2\",\"refresh_token\":\"r2\"}");
		TestServer.await(() -> !net.got.isEmpty());
		assertTrue(net.got.get(0).contains("\"refresh_token\":\"r2\""));
		assertEquals("r2", UserStore.GetLongRefreshToken(ctx));
		net.take();
		assertEquals("/user/refresh refresh_token=r0", net.take());

		// a refused token falls back to login, and after a third-party login to loginOther
		UserStore.put(ctx, "account", "bob");
		UserStore.put(ctx, "password", "pw");
		// r2 is still stored, so the refresh is tried first. Its refusal (1002) falls back to
		// /user/login, whose refusal (1001) shows the login screen.
		start(CONFIG, "{\"error\":1002}", "{\"error\":1001}");
		TestServer.await(() -> UIInstance.loginFrag != null);
		net.take();
		net.take();
		assertTrue(net.take().startsWith("/user/login "));

		UserStore.setLogingType(ctx, 2);
		// Reset so that await waits for this start's login screen, not the previous one's.
		UIInstance.loginFrag = null;
		// With login type 2, the refused refresh falls back to /user/other instead.
		start(CONFIG, "{\"error\":1002}", "{\"error\":1003}");
		TestServer.await(() -> UIInstance.loginFrag != null);
		net.take();
		net.take();
		assertTrue(net.take().startsWith("/user/other "));
	}

	@Test
	public void thirdPartyLoginStoresLoginType() throws Exception {
		// Nothing is stored, so this start sends only the config request before the login screen
		// shows; the next recorded request is therefore /user/other.
		LoginActivity activity = start(CONFIG);
		TestServer.await(() -> UIInstance.loginFrag != null);
		UserStore.put(ctx, "qq_login", "login");
		UserStore.put(ctx, "qq_token", "qtok");
		net.enqueue(TOKENS, INFO);
		activity.loginOther(activity);
		TestServer.await(() -> !net.got.isEmpty());
		assertEquals("success " + INFO, net.got.get(0));
		// A third-party login stores login type 2 and the returned refresh token.
		assertEquals(2, UserStore.getLogingType(ctx));
		assertEquals("r1", UserStore.GetLongRefreshToken(ctx));
		net.take();
		String other = net.take();
		assertTrue(other, other.contains("ptype=qq") && other.contains("ptoken=qtok"));

		UIInstance.loginFrag = null;
		// A refused third-party login (1003) brings the login screen back.
		net.enqueue("{\"error\":1003}");
		activity.loginOther(activity);
		TestServer.await(() -> UIInstance.loginFrag != null);
	}

	@Test
	public void configIsStoredBeforeTheLogin() throws Exception {
		UserStore.put(ctx, "account", "bob");
		UserStore.put(ctx, "password", "pw");
		start(CONFIG, "{\"error\":1001}");
		TestServer.await(() -> !net.got.isEmpty());
		net.take();
		// The login request carries app_server_type 7 from CONFIG, so the config answer is applied
		// before the login request is built.
		assertTrue(net.take().contains("app_server_type=7"));
	}
}
