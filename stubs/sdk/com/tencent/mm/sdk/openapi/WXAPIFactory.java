package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.UUID;

/**
 * Stand-in for the WeChat SDK (sign-in and share service). WeChat itself is not here: a request is
 * granted at once and answered the way WeChat answers, by starting the app's
 * &lt;package&gt;.wxapi.WXEntryActivity with an intent that handleIntent turns back into the
 * response (a sign-in gets a fresh one-time code).
 */
public class WXAPIFactory {
    private static final String EXTRA_TYPE = "wxstub.resp_type";
    private static final String EXTRA_CODE = "wxstub.auth_code";
    private static final String TYPE_AUTH = "auth";
    private static final String TYPE_SHARE = "share";

    /**
     * In this stub appId and checkSignature are ignored, while the SDK uses them to tie the link
     * to the app and to check WeChat's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context);
    }

    private static class WXApi implements IWXAPI {
        private final Context mContext;

        WXApi(Context context) {
            mContext = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            String type = intent.getStringExtra(EXTRA_TYPE);
            if (type == null) {
                return false;
            }
            BaseResp resp;
            if (TYPE_AUTH.equals(type)) {
                SendAuth.Resp authResp = new SendAuth.Resp();
                authResp.code = intent.getStringExtra(EXTRA_CODE);
                resp = authResp;
            } else {
                resp = new SendMessageToWX.Resp();
            }
            // In this stub every answer succeeds; answers from WeChat can carry a nonzero errCode,
            // such as a user cancel or a denied sign-in.
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            handler.onResp(resp);
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            final Intent intent = new Intent();
            intent.setClassName(mContext, mContext.getPackageName() + ".wxapi.WXEntryActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (req instanceof SendAuth.Req) {
                intent.putExtra(EXTRA_TYPE, TYPE_AUTH);
                intent.putExtra(EXTRA_CODE, UUID.randomUUID().toString().replace("-", ""));
            } else if (req instanceof SendMessageToWX.Req) {
                intent.putExtra(EXTRA_TYPE, TYPE_SHARE);
            } else {
                return false;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mContext.startActivity(intent);
                }
            });
            return true;
        }
    }
}
