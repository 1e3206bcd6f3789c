/*
 * Runs the SDK's login chain inside a base activity whose empty hooks (showUI, userInfoSuccess,
 * userInfoOtherSuccess, onCreateED) are left for subclasses to fill. Every request goes through
 * APIUtil or OkHttpUtils with asynchronous callbacks, and each callback either calls the next
 * step, calls a hook, or gives up through showUI. A refresh-token login falls back to the
 * third-party login (loginOtherRefresh) or to the account and password login (loginRefresh). A
 * successful login then fetches the user profile with the returned access token. The refresh token
 * kept in UserStore, the WeChat tokens in SdkBase statics and the addIndex retry counter are the
 * state these calls share.
 */
package com.jay.sdk.hm.control;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.jay.sdk.hm.HmCallback;
import com.jay.sdk.hm.R;
import com.jay.sdk.hm.base.BaseActivity;
import com.jay.sdk.hm.base.WXAccessTokenEntity;
import com.jay.sdk.hm.constant.Config;
import com.jay.sdk.hm.constant.SdkBase;
import com.jay.sdk.hm.net.bean.LoginResult;
import com.jay.sdk.hm.net.bean.OtherResult;
import com.jay.sdk.hm.net.bean.RegisterResult;
import com.jay.sdk.hm.net.bean.StartShowActivityResult;
import com.jay.sdk.hm.net.bean.UserInfoResult;
import com.jay.sdk.hm.net.bean.UserInforOtherResult;
import com.jay.sdk.hm.net.service.APIUtil;
import com.jay.sdk.hm.net.service.HMSubscriber;
import com.jay.sdk.hm.utils.AESUtil;
import com.jay.sdk.hm.utils.HMLog;
import com.jay.sdk.hm.utils.LoginToast;
import com.jay.sdk.hm.utils.SDUtil;
import com.jay.sdk.hm.utils.ToastUtil;
import com.jay.sdk.hm.utils.UserStore;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.ResponseBody;

import retrofit2.Response;

public class LoginActivityContorl extends BaseActivity {
	/**
	 * This field is static, so every instance reports to the same listener, and loginFailed is
	 * called only when it is non-null.
	 */
	public static HmCallback mCallback;
	/**
	 * Counts failed profile fetches. It is shared by both fetch methods, which check it against 3
	 * at different points, and it is reset to 0 when the limit is passed.
	 */
	public int addIndex =0;
	
	/**
	 * Runs when config loading finishes, whatever the outcome. It is empty in this class.
	 */
	public void onCreateED(Bundle bundle){
		
	}
	
	// 免登录
	public void loginOtherRefresh(final Context context) {
		// onNext shows the spinner again rather than hiding it, so hiding it is left to the steps
		// that follow.
		doShowLoadingDialog();
		
		Map<String, String> map = new HashMap<String, String>();
		// The body sends the refresh token stored by an earlier login. The reply is parsed again
		// as UserInfoResult by feeding response.toString() to Gson.
		map.put("refresh_token",UserStore.GetLongRefreshToken(context));

		APIUtil.getUtil().updataRefreshTokenLogin(map, new HMSubscriber<RegisterResult>() {
			@Override
			public void onNext(RegisterResult response) {
				super.onNext(response);
				doShowLoadingDialog();
				try {
					Log.i("", "Log.ionErroronErroronErroronErroronError;");
					String jString = response.toString();
					Gson gson = new Gson();
					UserInfoResult loginResult = gson.fromJson(jString, UserInfoResult.class);
					// An error value of 0 or below counts as success. For example, error 0 goes to
					// userInfoSuccess, while error 1, or any exception thrown while parsing, falls
					// back to loginOther.
					if (loginResult.error <= 0) {
						userInfoSuccess(loginResult.access_token,loginResult,jString);
					} else {
						loginOther(context);
					}
				} catch (Exception e) {
					HMLog.printStackTrace(e);
					loginOther(context);
				}
			}
			
			public void onError(Throwable e) {
				super.onError(e);
				
				doHideLoadingDialog();

				// A network failure shows a toast and still tries the third-party login.
				ToastUtil.getInstance(context).showToast(R.string.error_msg, Toast.LENGTH_LONG);
				loginOther(context);
			}
		});
	}
	
	// 免登录
	public void loginRefresh(final Context context) {
		doShowLoadingDialog();
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("refresh_token",UserStore.GetLongRefreshToken(context));

		APIUtil.getUtil().updataRefreshTokenLogin(map, new HMSubscriber<RegisterResult>() {
			@Override
			public void onNext(RegisterResult response) {
				super.onNext(response);
				doShowLoadingDialog();
				try {
					String jString = response.toString();
					Gson gson = new Gson();
					UserInfoResult loginResult = gson.fromJson(jString, UserInfoResult.class);
					if (loginResult.error <= 0) {
						// Unlike loginOtherRefresh, this path saves the new refresh token before
						// reporting success, and its failures fall back to the account and
						// password login.
						UserStore.SetLongRefreshToken(context, loginResult.refresh_token);
						userInfoSuccess(loginResult.access_token,loginResult,jString);
					} else {
						login(context);
					}
				} catch (Exception e) {
					HMLog.printStackTrace(e);
					login(context);
				}
			}
			
			public void onError(Throwable e) {
				super.onError(e);
				
				doHideLoadingDialog();

				ToastUtil.getInstance(context).showToast(R.string.error_msg, Toast.LENGTH_LONG);
				login(context);
			}
		});
	}
	
	
	/**
	 * Renews the WeChat access token at the public OAuth2 refresh endpoint. On success the new
	 * tokens go into SdkBase and loginOther runs; otherwise an error toast is shown and showUI is
	 * called.
	 */
	public void refToken(String refToken){
		OkHttpUtils.get().url("https://api.weixin.qq.com/sns/oauth2/refresh_token")
		.addParams("appid", Config.WECHAT_APP_ID)
		.addParams("refresh_token", refToken)
		.addParams("grant_type", "refresh_token").build()
		.execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e,int id) {
				SdkBase.isWXRefSuc = false;
				String lstr = getApplicationContext().getResources().getString(R.string.worring_error_token);
				
				// On API 24 (N) and later the ToastUtil toast is always used. Below that,
				// Config.IsToast chooses the custom LoginToast instead.
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
					ToastUtil.getInstance(getBaseContext()).showToast(lstr, Toast.LENGTH_LONG);
				}else{
					if (Config.IsToast) {
						LoginToast.MakeText(getBaseContext(), lstr).show();
					}else{
						ToastUtil.getInstance(getBaseContext()).showToast(lstr, Toast.LENGTH_LONG);
					}
				}
				
				
				showUI();
			}

			@Override
			public void onResponse(String response,int id) {
				doShowLoadingDialog();
				WXAccessTokenEntity token = JSON.parseObject(response,WXAccessTokenEntity.class);
				// A reply that parses to null or has no access_token takes the same
				// toast-and-showUI path as a network failure.
				if (token != null && token.getAccess_token() != null) {
					//首先保存最新的key。
					SdkBase.WXToken = token.getAccess_token();
					SdkBase.WXopenID = token.getOpenid();
					SdkBase.WEReToken = token.getRefresh_token();
					loginOther(getApplicationContext());
				}else{
					String lstr = getApplicationContext().getResources().getString(R.string.worring_error_token);
					
					if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
						ToastUtil.getInstance(getBaseContext()).showToast(lstr, Toast.LENGTH_LONG);
					}else{
						if (Config.IsToast) {
							LoginToast.MakeText(getBaseContext(), lstr).show();
						}else{
							ToastUtil.getInstance(getBaseContext()).showToast(lstr, Toast.LENGTH_LONG);
						}
					}
					
					
					showUI();
				}
			}
		});
	}
	
	/**
	 * This is the fallback that login paths call when they give up. It is empty in this class.
	 */
	public void showUI() {
	}
	
	public void userInfoSuccess(String token,UserInfoResult userInfo, String jsonString) {
	}
	
	public void userInfoOtherSuccess(String token,UserInforOtherResult userInfo, String jsonString) {
	}
	
	/**
	 * Builds the third-party request from whichever providers UserStore marks as "login", checked
	 * in the order WeChat, QQ, Facebook, Google. The branches write the same keys, so a later
	 * match overwrites an earlier one: if both QQ and Google are marked, Google's token and type
	 * are sent. If none match, only app_server_type is sent.
	 */
	public void loginOther(final Context context) {
		doShowLoadingDialog();
		Map<String, String> map = new HashMap<String, String>();
		if (UserStore.getWeiChartLogin(LoginActivityContorl.this).equals("login")){
			map.put("ptoken", SdkBase.WXToken);
			 map.put("openid", SdkBase.WXopenID);
			 map.put("ptype", Config.WECHAT);
			 map.put("os", "0");
			 map.put("platform", "0");
			 map.put("appid", Config.GAME_ID);
			 map.put("area_id", "");
		}
		if (UserStore.getQQLogin(LoginActivityContorl.this).equals("login")){
			map.put("ptoken", UserStore.getQQAccessToken(LoginActivityContorl.this));
			 map.put("ptype", Config.QQ);
			 map.put("os", "0");
			 map.put("platform", "0");
			 map.put("appid", Config.GAME_ID);
			 map.put("area_id", "");
		}
		 if (UserStore.getFaceBookLogin(LoginActivityContorl.this).equals("login")){
			 map.put("ptoken", UserStore.getFaceBookToken(LoginActivityContorl.this));
			 map.put("ptype", Config.FACEBOOK);
			 map.put("os", "0");
			 map.put("platform", "0");
			 map.put("appid", Config.GAME_ID);
			 map.put("area_id", "");
		 }
		 
		 if (UserStore.getGoogleLogin(LoginActivityContorl.this).equals("login")){
			 map.put("ptoken", UserStore.getGoogleToken(LoginActivityContorl.this));
			 map.put("ptype", Config.GOOGLE);
			 map.put("os", "0");
			 map.put("platform", "0");
			 map.put("appid", Config.GAME_ID);
			 map.put("area_id", "");
		 }

		map.put("app_server_type", Config.ServerType);
		APIUtil.getUtil().loginOtherReg(map, new HMSubscriber<OtherResult>() {

			@Override
			public void onNext(OtherResult otherResult) {
				super.onNext(otherResult);
				doHideLoadingDialog();
				try {
					if (otherResult.error <= 0) {
						// The access token, login type 2 and refresh token are all stored before
						// the profile is fetched. reLogin is false here, so a profile error is
						// reported rather than retried.
						UserStore.updataOtherLToken(otherResult.access_token, context);
						UserStore.setLogingType(context, 2);
						UserStore.SetLongRefreshToken(context,otherResult.refresh_token);
						 fetchOtherUserInfo(otherResult.access_token,false,context);
					} else {
						doHideLoadingDialog();
						showUI();
					}
				} catch (Exception e) {
					HMLog.printStackTrace(e);
					showUI();
				}
			}

			@Override
			public void onError(Throwable ex) {
				super.onError(ex);
				doHideLoadingDialog();
				showUI();
			}
		});
	}
	
	/**
	 * Fetches the profile with the access token and parses the raw body as UserInforOtherResult.
	 * The body can be read only once, so string() is called a single time.
	 */
	private void fetchOtherUserInfo(final String token,final boolean reLogin,final Context context) {
		doShowLoadingDialog();

		Map<String, String> map = new HashMap<String, String>();
		map.put("access_token", token);
		APIUtil.getUtil().GetUserInfoReg(map, new HMSubscriber<Response<ResponseBody>>() {
			@Override
			public void onNext(Response<ResponseBody> response) {
				super.onNext(response);
				doShowLoadingDialog();
				try {
					String jString  = response.body().string();
					Gson gson = new Gson();
					UserInforOtherResult loginResult = gson.fromJson(jString,UserInforOtherResult.class);
					Log.i("", "");
					if (loginResult.error <= 0) {
						userInfoOtherSuccess(token,loginResult,jString);
					} else {
						if (reLogin) {
							// Here the counter is raised before the check. Starting from 0, the
							// first three failures call login again, and the fourth one (addIndex
							// 4) resets the counter and shows the UI.
							addIndex++;
							if (addIndex > 3) {
								// 重试三次失败,只能重新登录
								addIndex = 0;
								showUI();
							} else {
								login(context);
							}
						} else {
							if (mCallback != null) {
								mCallback.loginFailed(analysisError(loginResult.error, context));
							}
							showUI();
						}
					}
				} catch (Exception e) {
					HMLog.printStackTrace(e);
					showUI();
				}
			}

			@Override
			public void onError(Throwable e) {
				super.onError(e);
				doHideLoadingDialog();

				ToastUtil.getInstance(context).showToast(R.string.error_msg, Toast.LENGTH_LONG);
				showUI();
			}
		});
	}
	

	/**
	 * Chooses credentials in priority order: the saved account, then the quick account, then an
	 * AES-decrypted record read from external storage.
	 */
	public void login(final Context context) {
		String auname = "";
		String psd = "";
		if (!TextUtils.isEmpty(UserStore.getAUserAccount(LoginActivityContorl.this)) && !TextUtils.isEmpty(UserStore.getAUserPwd(LoginActivityContorl.this))) {
			auname = UserStore.getAUserAccount(LoginActivityContorl.this);
			psd = UserStore.getAUserPwd(LoginActivityContorl.this);
		} else if (!TextUtils.isEmpty(UserStore.getQuickUserAccount(LoginActivityContorl.this)) && !TextUtils.isEmpty(UserStore.getQuickUserPwd(LoginActivityContorl.this))) {
			auname = UserStore.getQuickUserAccount(LoginActivityContorl.this);
			psd = UserStore.getQuickUserPwd(LoginActivityContorl.this);
		} else {
			String content = AESUtil.decrypt(SDUtil.readDataFromSD());
			if (!TextUtils.isEmpty(content)) {
				String[] informaton = content.split(",");
				// Only exactly two comma-separated parts are accepted. "a,b" gives name a and
				// password b, while "a,b,c" or a value with no comma leaves both empty and ends in
				// showUI.
				if (informaton.length == 2) {
					auname = informaton[0];
					psd = informaton[1];
				}
			}
		}
		if (!TextUtils.isEmpty(auname) && !TextUtils.isEmpty(psd)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("username", auname);
			map.put("password", psd);
			map.put("platform", "0");

			map.put("app_server_type", Config.ServerType);
			map.put("appid", Config.GAME_ID);
			
			APIUtil.getUtil().login(map, new HMSubscriber<LoginResult>() {
				@Override
				public void onNext(LoginResult loginResult) {
					super.onNext(loginResult);
					try {
						if (loginResult.error <= 0) {
							// reLogin is false, so a profile error is reported through mCallback
							// and not retried. The refresh token is saved only after the
							// asynchronous fetch has been started.
							fetchUserInfo(loginResult.access_token,false,context);
							UserStore.SetLongRefreshToken(context, loginResult.refresh_token);

						} else {
							if (mCallback != null) {
								mCallback.loginFailed(analysisError(loginResult.error, context));
							}
							LoginActivityContorl.this.showUI();
						}
					} catch (Exception e) {
						HMLog.printStackTrace(e);
						LoginActivityContorl.this.showUI();
					}

				}
				
				@Override
				public void onError(Throwable e) {
					super.onError(e);
					

					// Only the error path hides the spinner here, and success leaves it shown for
					// fetchUserInfo.
					doHideLoadingDialog();

					LoginActivityContorl.this.showUI();
				}
			});
		} else {
			LoginActivityContorl.this.showUI();
		}
	}
	
	public void fetchUserInfo(final String token,final boolean reLogin,final Context context) {
		doShowLoadingDialog();

		Map<String, String> map = new HashMap<String, String>();
		map.put("access_token", token);
		APIUtil.getUtil().GetUserInfoReg(map, new HMSubscriber<Response<ResponseBody>>() {
			@Override
			public void onNext(Response<ResponseBody> response) {
				super.onNext(response);
				try {
					String jString  = response.body().string();
					Gson gson = new Gson();
					
					UserInfoResult loginResult = gson.fromJson(jString,UserInfoResult.class);
					if (loginResult.error <= 0) {
						userInfoSuccess(token,loginResult,jString);
					} else {
						// Here the limit is checked before the counter is raised. With reLogin
						// true, failures at addIndex 0 to 3 each retry, so there are four retries
						// before the fifth failure resets the counter and shows the UI. If the
						// counter is already above 3, even a call with reLogin false goes straight
						// to showUI without calling loginFailed.
						if (addIndex > 3) {
							// 重试三次失败,只能重新登录
							addIndex = 0;
							LoginActivityContorl.this.showUI();
						} else {
							if (reLogin) {
								addIndex++;
								// A retry uses the refresh-token path when a token is stored, and
								// an empty stored token falls back to the account and password
								// login.
								if (!UserStore.GetLongRefreshToken(context).equals("")) {
									loginRefresh(context);
								} else {
									login(context);
								}
							}else{
								if (mCallback != null) {
									mCallback.loginFailed(analysisError(loginResult.error, context));
								}
								LoginActivityContorl.this.showUI();
							}
						}
					}
				} catch (Exception e) {
					HMLog.printStackTrace(e);
					// Any exception here, such as a null body or bad JSON, shows the long-time
					// error toast before the UI.
					ToastUtil.getInstance(context).showToast(context.getString(R.string.loginlong_time_error), Toast.LENGTH_LONG);
					
					LoginActivityContorl.this.showUI();
				}
			}

			@Override
			public void onError(Throwable e) {
				super.onError(e);
				doHideLoadingDialog();
				
				LoginActivityContorl.this.showUI();
			}
		});
	}
	
	/**
	 * Requests the server config with an empty map and passes the result to SetNumberToStatic. It
	 * then continues to onCreateED with the original bundle whether the request succeeds, returns
	 * an error, throws while handling, fails, or cannot be issued at all.
	 */
	public void GetInferConfigInfor(final Bundle bundle){
		Log.i("result_result_result_","result_result_result_1001.101");
		doShowLoadingDialog();
		Map<String, String> map = new HashMap<String, String>();
		try{
		APIUtil.getUtil().getInferConfig(map,new HMSubscriber<StartShowActivityResult>() {
			@Override
			public void onNext(StartShowActivityResult response) {
				super.onNext(response);
				doShowLoadingDialog();
				try {
					Log.i("result_result_result_","result");
					// This JSON is built only for the log line below.
					String jString  = new Gson().toJson(response);
					response.SetNumberToStatic(response);
					
					Log.i("result_result_result_","result" + jString);
					
					if (response.error <= 0) {
						doHideLoadingDialog();
						onCreateED(bundle);
						
						
					}else{
						doHideLoadingDialog();
						onCreateED(bundle);
					}

				} catch (Exception e) {
					Log.i("result_result_result_","result_result_result_1001.14455");
					doHideLoadingDialog();
					onCreateED(bundle);
				}
			}

			@Override
			public void onError(Throwable e) {
				super.onError(e);
				Log.i("result_result_result_","result_result_result_1001.17766533");
				doHideLoadingDialog();
				onCreateED(bundle);
			}
		});
		}catch (Throwable e) {
			onCreateED(bundle);
		}
	}
}
