/*
 * Handles the result of a WeChat sign-in and turns its authorization code into tokens. The SDK
 * delivers responses to onResp, either when the activity is created or on a new intent. onResp
 * then swaps the code for an access token over HTTP and stores the token, open ID and refresh
 * token in SdkBase statics. It then hands off to the bind or login fragment depending on
 * WeixinLinkSDK.BindReg. onWeiChartResp does the same exchange without this activity, and refToken
 * renews the tokens and records success in SdkBase.isWXRefSuc.
 */
package com.jay.sdk.hm.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.jay.sdk.hm.R;
import com.jay.sdk.hm.base.BaseFragment;
import com.jay.sdk.hm.base.WXAccessTokenEntity;
import com.jay.sdk.hm.base.WXBaseRespEntity;
import com.jay.sdk.hm.constant.Config;
import com.jay.sdk.hm.constant.SdkBase;
import com.jay.sdk.hm.control.UIInstance;
import com.jay.sdk.hm.linkSDK.WeixinLinkSDK;
import com.jay.sdk.hm.utils.UserStore;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.utils.Log;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.concurrent.CountDownLatch;

import okhttp3.Call;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;
    /**
     * Static cache filled by GetInstance; it keeps whichever activity instance called first and is
     * never cleared here.
     */
    private static WXEntryActivity mInstance = null;
    private static IWXAPI mWXApi = null;

    /**
     * On the first call only, it creates and registers the shared static API and passes this
     * activity's intent to it. It finishes the activity when the SDK rejects the intent. Later
     * calls skip all of that and return the first cached activity, which need not be this one.
     */
    public WXEntryActivity GetInstance()
    {
        if (mInstance == null)
            mInstance = this;

        if (mWXApi == null)
        {
            mWXApi = WXAPIFactory.createWXAPI(this, Config.WECHAT_APP_ID, true);
            mWXApi.registerApp(Config.WECHAT_APP_ID);

            try
            {
                boolean result = mWXApi.handleIntent(getIntent(), this);
                if(!result)
                {
                    Log.i("WXTest", "参数不合法，未被SDK处理，退出");
                    finish();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return mInstance;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("WXTestApi", "Api : " + Config.WECHAT_APP_ID);
        // Per-instance API, which onNewIntent reuses, so onCreate must have run before a new
        // intent arrives.
        api = WXAPIFactory.createWXAPI(this, Config.WECHAT_APP_ID, true);
        api.registerApp(Config.WECHAT_APP_ID);
        try
        {
            boolean result = api.handleIntent(getIntent(), this);
            // A false result means the SDK did not accept the intent, so no callback will come and
            // the activity closes at once.
            if(!result)
            {
                Log.i("WXTest", "参数不合法，未被SDK处理，退出");
                finish();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.i("WXTest", baseReq + "");
    }

    @Override
    public void onResp(BaseResp baseResp) {

        Log.i("MessageLogs", "MessageLogsweixindenglu onResp" + baseResp);
        // A JSON round trip copies the response's fields into WXBaseRespEntity, so the code and
        // URL can be read without casting to a response subtype.
        final WXBaseRespEntity respEntity = JSON.parseObject(JSON.toJSONString(baseResp),WXBaseRespEntity.class);
        Log.i("WXTest", respEntity.getUrl() + "");
        String result = null;
        // Only ERR_OK starts further work. Every other code just picks a message and finishes the
        // activity.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = "登录成功";
                Log.i("WXTest", "Code:" + respEntity.getCode());

                // Swaps the one-time authorization code for an access token. Both callbacks run
                // later, after onResp has already returned and shown its toast.
                OkHttpUtils.get().url("https://api.weixin.qq.com/sns/oauth2/access_token").addParams("appid", Config.WECHAT_APP_ID)
                        .addParams("secret",Config.APP_SECRET_WX).addParams("code",respEntity.getCode())
                        .addParams("grant_type","authorization_code").build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.i("", "onErroronErroronErroronErroronError;");
                        Toast.makeText(WXEntryActivity.this, R.string.error_msg, Toast.LENGTH_LONG).show();
                        finish();
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        WXAccessTokenEntity wxent = JSON.parseObject(response, WXAccessTokenEntity.class);
                        // A reply that parses but carries no access_token, such as an error body,
                        // is routed to onError. There it shows the error toast and closes the
                        // activity.
                        if (wxent != null && wxent.getAccess_token() != null) {
                            SdkBase.WXToken = wxent.getAccess_token();
                            SdkBase.WXopenID = wxent.getOpenid();
                            SdkBase.WEReToken = wxent.getRefresh_token();
                            // Resets the dialog state in BaseFragment before control passes to a
                            // fragment.
                            BaseFragment.nowIsDilog = 0;
                            // BindReg picks the flow. "BindAccountReg" stores the tokens as a
                            // binding and calls bindFrag; any other value stores them as a login
                            // and calls loginFrag. Either way the tokens are already in SdkBase
                            // when the fragment is called.
                            if (WeixinLinkSDK.BindReg.equals("BindAccountReg")) {
                                UserStore.updataWeiChartBind(SdkBase.WXToken, SdkBase.WEReToken, SdkBase.WXopenID,WXEntryActivity.this.getBaseContext());
                                UIInstance.bindFrag.bindToOther();
                            }else {
                                UserStore.updataWeiChartLogin(SdkBase.WXToken, SdkBase.WEReToken, SdkBase.WXopenID,WXEntryActivity.this.getBaseContext());
                                UIInstance.loginFrag.onlyLoginOther();
                                Log.i("", "LoginFragment.newInstance().onlyLoginOther();");
                            }

                            Log.i("", "finish();finish();finish();");
                            finish();
                        } else {
                            // Called with null call and exception, so onError must not dereference
                            // either.
                            onError(null, null, id);
                        }
                    }
                });
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "取消登录请求";
                //取消操作
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = "账号请求被拒绝";
                finish();
                break;
            case BaseResp.ErrCode.ERR_BAN:
                result = "应用签名填写错误，请到微信开放平台重新填写SHA-1值";
                finish();
                break;
            default:
                result = "发送返回";
                finish();
                break;
        }
        // Runs for every branch, so on ERR_OK the success text appears before the token request
        // has finished.
        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
    }
    /**
     * Static counterpart of onResp for callers without this activity. It handles only ERR_OK and
     * ignores every other code. It never finishes anything or touches nowIsDilog, and it needs
     * UIInstance.bindFrag or loginFrag, matching BindReg, to be attached to an activity for
     * context.
     */
    public static void onWeiChartResp(final BaseResp baseResp){
        Log.i("MessageLogs", "MessageLogsweixindenglu onResp" + baseResp);
        final WXBaseRespEntity respEntity = JSON.parseObject(JSON.toJSONString(baseResp),WXBaseRespEntity.class);
        Log.i("WXTest", respEntity.getUrl() + "");
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                Log.i("WXTest", "Code:" + respEntity.getCode());

                OkHttpUtils.get().url("https://api.weixin.qq.com/sns/oauth2/access_token").addParams("appid", Config.WECHAT_APP_ID)
                        .addParams("secret",Config.APP_SECRET_WX).addParams("code",respEntity.getCode())
                        .addParams("grant_type","authorization_code").build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The toast's context comes from the same fragment that BindReg would have
                        // chosen on success.
                        Toast.makeText((WeixinLinkSDK.BindReg.equals("BindAccountReg") ? UIInstance.bindFrag : UIInstance.loginFrag).getActivity(), R.string.error_msg, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        WXAccessTokenEntity wxent = JSON.parseObject(response, WXAccessTokenEntity.class);
                        if (wxent != null && wxent.getAccess_token() != null){
                            SdkBase.WXToken = wxent.getAccess_token();
                            SdkBase.WXopenID = wxent.getOpenid();
                            SdkBase.WEReToken = wxent.getRefresh_token();
                            Log.i("LoginOther", "refresh token received: " + (SdkBase.WEReToken != null));
                            if (WeixinLinkSDK.BindReg.equals("BindAccountReg")) {
                                UserStore.updataWeiChartBind(SdkBase.WXToken, SdkBase.WEReToken, SdkBase.WXopenID,UIInstance.bindFrag.getActivity());
                                UIInstance.bindFrag.bindToOther();
                            }else {
                                UserStore.updataWeiChartLogin(SdkBase.WXToken, SdkBase.WEReToken, SdkBase.WXopenID, UIInstance.loginFrag.getActivity());
                                UIInstance.loginFrag.onlyLoginOther();
                            }
                        } else {
                            onError(null, null, id);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }
    // Off the main thread it waits for the answer; on it, the answer can only come after the return.
    public static boolean refToken(String refToken){
        // Counted down exactly once, by whichever callback runs, so the wait below ends for both
        // success and failure.
        final CountDownLatch done = new CountDownLatch(1);
        OkHttpUtils.get().url("https://api.weixin.qq.com/sns/oauth2/refresh_token").addParams("appid", Config.WECHAT_APP_ID)
                .addParams("refresh_token",refToken).addParams("grant_type","refresh_token").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                SdkBase.isWXRefSuc = false;
                done.countDown();
            }

            @Override
            public void onResponse(String response, int id) {

                WXAccessTokenEntity wxent = JSON.parseObject(response, WXAccessTokenEntity.class);
                // Success means a non-null access token. If the body parses but lacks a token, all
                // three SdkBase fields are still overwritten, with nulls, before the flag is set
                // false.
                if (wxent != null){
                    SdkBase.WXToken = wxent.getAccess_token();
                    SdkBase.WXopenID = wxent.getOpenid();
                    SdkBase.WEReToken = wxent.getRefresh_token();
                    Log.i("LoginOther", "refresh token received: " + (SdkBase.WEReToken != null));
                    if(SdkBase.WXToken !=null){
                        SdkBase.isWXRefSuc = true;
                    }else {
                        SdkBase.isWXRefSuc = false;
                    }

                }else {
                    SdkBase.isWXRefSuc = false;
                }
                done.countDown();
            }
        });
        // The wait is skipped on the main thread. There the method returns whatever isWXRefSuc
        // held from an earlier refresh, and the flag is updated only later.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                done.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag, so the caller can still see it. The method then
                // returns the flag as it stands at that moment.
                Thread.currentThread().interrupt();
            }
        }
        return SdkBase.isWXRefSuc;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replaces the stored intent so a later getIntent returns this one rather than the launch
        // intent.
        setIntent(intent);
        api.handleIntent(intent, this);
        // Finishes right after dispatch. Any token request started in onResp keeps running and
        // calls finish again on completion.
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.i("onDestroy","onDestroy Loging_doing");
    }

    @Override
    protected void onStop() {
        super.onStop();

    }
}
