/*
 * Each call builds a Retrofit observable, runs the HTTP request on an RxJava io thread and
 * delivers the answer to an HMSubscriber through the main Looper. getUtil hands out one shared
 * instance and replaces it when Config.BaseUrl changes. Setting BaseUrl before the next call is
 * therefore enough to move all traffic.
 */
package com.jay.sdk.hm.net.service;

import android.os.Handler;
import android.os.Looper;

import com.jay.sdk.hm.constant.Config;
import com.jay.sdk.hm.net.bean.LoginResult;
import com.jay.sdk.hm.net.bean.OtherResult;
import com.jay.sdk.hm.net.bean.RegisterResult;
import com.jay.sdk.hm.net.bean.StartShowActivityResult;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/** The SDK's account backend at Config.BaseUrl: each call posts its map as a form and answers on the main thread. */
public class APIUtil {
	/**
	 * Each method posts its map form-encoded to a path under the base URL. userInfo keeps the raw
	 * response, so callers get the body text unparsed; the others go through Gson.
	 */
	interface Api {
		@FormUrlEncoded
		@POST("user/login")
		Observable<LoginResult> login(@FieldMap Map<String, String> map);

		@FormUrlEncoded
		@POST("user/refresh")
		Observable<RegisterResult> refresh(@FieldMap Map<String, String> map);

		@FormUrlEncoded
		@POST("user/other")
		Observable<OtherResult> loginOther(@FieldMap Map<String, String> map);

		@FormUrlEncoded
		@POST("user/info")
		Observable<Response<ResponseBody>> userInfo(@FieldMap Map<String, String> map);

		@FormUrlEncoded
		@POST("user/bind")
		Observable<OtherResult> bindOther(@FieldMap Map<String, String> map);

		@FormUrlEncoded
		@POST("config")
		Observable<StartShowActivityResult> config(@FieldMap Map<String, String> map);
	}

	private static APIUtil util;
	/**
	 * Declared before api so that it is already set when api's initializer reads it; Retrofit
	 * requires this URL to end in "/".
	 */
	private final String baseUrl = Config.BaseUrl;
	private final Api api = new Retrofit.Builder().baseUrl(baseUrl)
			.addConverterFactory(GsonConverterFactory.create())
			.addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
			.build().create(Api.class);

	public static synchronized APIUtil getUtil() {
		// Compares against the URL the current instance was built with. For example, a test that
		// points BaseUrl at a new server gets a fresh Retrofit, not one still aimed at the old
		// host.
		if (util == null || !util.baseUrl.equals(Config.BaseUrl)) {
			util = new APIUtil();
		}
		return util;
	}

	private static <T> void onMain(Observable<T> call, Subscriber<T> subscriber) {
		// Each delivery is posted to the main Looper through a new Handler, so subscribers may
		// touch views. Under Robolectric, answers arrive only when the main looper is idled.
		call.observeOn(Schedulers.from(command -> new Handler(Looper.getMainLooper()).post(command))).subscribe(subscriber);
	}

	public void login(Map<String, String> map, HMSubscriber<LoginResult> subscriber) {
		onMain(api.login(map), subscriber);
	}

	public void updataRefreshTokenLogin(Map<String, String> map, HMSubscriber<RegisterResult> subscriber) {
		onMain(api.refresh(map), subscriber);
	}

	public void loginOtherReg(Map<String, String> map, HMSubscriber<OtherResult> subscriber) {
		onMain(api.loginOther(map), subscriber);
	}

	public void GetUserInfoReg(Map<String, String> map, HMSubscriber<Response<ResponseBody>> subscriber) {
		onMain(api.userInfo(map), subscriber);
	}

	public void bindOtherReg(Map<String, String> map, HMSubscriber<OtherResult> subscriber) {
		onMain(api.bindOther(map), subscriber);
	}

	public void getInferConfig(Map<String, String> map, HMSubscriber<StartShowActivityResult> subscriber) {
		onMain(api.config(map), subscriber);
	}
}
