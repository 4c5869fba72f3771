/*
 * Activity that WeChat opens. On create it shows a loading dialog and runs WechatLoginUtil with
 * itself as the event handler. A successful sign-in reply carries a one-time code, which is
 * exchanged at the access_token endpoint for a token and openid. The userinfo endpoint is then
 * called from that callback, so the two requests always run in that order. Replies that are not
 * sign-in replies close the activity.
 */
package com.telbenix.wec.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.telbenix.wec.request.kjFrame.KJHttp;
import com.telbenix.wec.request.kjFrame.http.HttpCallBack;
import com.telbenix.wec.request.kjFrame.http.HttpParams;
import com.telbenix.wec.request.kjFrame.http.Request;
import com.telbenix.wec.ui.activity.LoginActivity;
import com.telbenix.wec.ui.customview.dialog.LoadingDialog;
import com.telbenix.wec.utils.LogUtils;
import com.telbenix.wec.utils.WechatLoginUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private LoadingDialog mLoadingDialog ;

    private WechatLoginUtil mWechatLoginUtil = null;
    private KJHttp mKJHttp = new KJHttp();
    /**
     * The parameters are appended to these URLs as a query string by getUrlParams.
     */
    private String mAccessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token";
    private String mUserInfoUrl = "https://api.weixin.qq.com/sns/userinfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shown at once, before it is known whether the intent is a callback.
        mLoadingDialog = LoadingDialog.newInstanceShow(this);
        mWechatLoginUtil = new WechatLoginUtil();
        // Must precede doLogin, which hands this handler to handleIntent.
        mWechatLoginUtil.setHandler(this);
        mWechatLoginUtil.doLogin(this , getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so a later getIntent() returns the newest one.
        setIntent(intent);
        if(mWechatLoginUtil != null){
            mWechatLoginUtil.onNewIntent(intent);
        }
    }

    /**
     * Requests sent from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if(baseResp instanceof SendAuth.Resp){
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            // On ERR_OK, resp.code is the one-time authorization code. Any other errCode, such as
            // a cancel, shows a toast and opens LoginActivity.
            if(baseResp.errCode == BaseResp.ErrCode.ERR_OK){
                getAccessToken(resp.code);
            }else {
                Toast.makeText(this ,"微信登录失败" , Toast.LENGTH_SHORT).show();
                goLogin();
            }
        } else {
            // 分享的结果: 回到分享前的页面
            mLoadingDialog.dismiss();
            finish();
        }
    }

    private void getAccessToken(String code){
        mLoadingDialog.show();
        // App id, secret, code and grant_type authorization_code make up WeChat's code-for-token
        // exchange.
        HttpParams params = new HttpParams();
        params.putQueryParams("appid", "YOUR_WECHAT_APP_ID");
        params.putQueryParams("secret", "YOUR_WECHAT_APP_SECRET");
        params.putQueryParams("code", code);
        params.putQueryParams("grant_type", "authorization_code");
        mKJHttp.json(Request.HttpMethod.GET, mAccessTokenUrl + params.getUrlParams(), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    String accessToken = jsonObject.optString("access_token");
                    // optString returns "" when the key is missing
                    if(accessToken != null && accessToken.length() != 0){
                        // The openid from the same reply is needed alongside the token for the
                        // profile request.
                        getUserInfo(accessToken , jsonObject.optString("openid"));
                    }else {
                        // WeChat sends errmsg in place of a token. The dialog closes, but the user
                        // stays on this activity.
                        Toast.makeText(WXEntryActivity.this , jsonObject.optString("errmsg") , Toast.LENGTH_SHORT).show();
                        mLoadingDialog.dismiss();
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON only logs the trace and closes the dialog.
                    e.printStackTrace();
                    mLoadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg, String responseString) {
                super.onFailure(errorNo, strMsg, responseString);
                Toast.makeText(WXEntryActivity.this , strMsg , Toast.LENGTH_SHORT).show();
                // A transport or HTTP failure shows KJHttp's message and returns to the login
                // screen.
                goLogin();
                mLoadingDialog.dismiss();

            }
        });
    }

    private void getUserInfo(String accessToken , String openId){
        HttpParams params = new HttpParams();
        params.putQueryParams("access_token", accessToken);
        params.putQueryParams("openid", openId);
        mKJHttp.json(Request.HttpMethod.GET , mUserInfoUrl + params.getUrlParams(), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    // A reply with no errcode counts as 0, meaning success.
                    int errorCode = jsonObject.optInt("errcode" , 0);
                    if(errorCode == 0) {
                        LogUtils.i("wechat_msg" , t);
                        Toast.makeText(WXEntryActivity.this, "登陆成功" , Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(WXEntryActivity.this, jsonObject.optString("errmsg") , Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after success, an error reply or a parse error alike. The fetched profile
                // is only logged, not passed on.
                goLogin();
                mLoadingDialog.dismiss();
            }

            @Override
            public void onFailure(int errorNo, String strMsg, String responseString) {
                super.onFailure(errorNo, strMsg, responseString);
                Toast.makeText(WXEntryActivity.this , strMsg , Toast.LENGTH_SHORT).show();
                goLogin();
                mLoadingDialog.dismiss();
            }
        });
    }

    /**
     * Starts LoginActivity without finishing this activity.
     */
    private void goLogin(){
        Intent intent = new Intent(this , LoginActivity.class);
        startActivity(intent);
    }
}
