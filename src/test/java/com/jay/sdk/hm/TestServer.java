package com.jay.sdk.hm;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.jay.sdk.hm.constant.Config;
import com.jay.sdk.hm.control.LoginActivityContorl;
import com.jay.sdk.hm.control.UIInstance;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import standin.Backend;

/** A mock backend that the SDK, WeChat's API included, is pointed at; and what the game's callback got. */
public class TestServer extends ExternalResource implements HmCallback {
	public final MockWebServer server = new MockWebServer();
	public final List<String> got = new ArrayList<>();

	@Override
	protected void before() throws IOException {
		server.start();
		Config.BaseUrl = server.url("/").toString();
		OkHttpUtils.initClient(Backend.clientFor(Config.BaseUrl));
		LoginActivityContorl.mCallback = this;
		UIInstance.loginFrag = null;
	}

	@Override
	protected void after() {
		try {
			server.shutdown();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	public void enqueue(String... bodies) {
		for (String body : bodies) {
			server.enqueue(new MockResponse().setBody(body));
		}
	}

	/** Path and form of the next request the server got. */
	public String take() throws InterruptedException {
		RecordedRequest request = server.takeRequest();
		return request.getPath() + " " + request.getBody().readUtf8();
	}

	/** Runs the main looper until done holds, or fails after five seconds. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(10);
		}
		if (!done.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	@Override
	public void loginSuccess(String json) {
		got.add("success " + json);
	}

	@Override
	public void loginFailed(String msg) {
		got.add("failed " + msg);
	}
}
