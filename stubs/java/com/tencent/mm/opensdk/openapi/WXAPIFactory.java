package com.tencent.mm.opensdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.UUID;

/**
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), which can't be had here, together with
 * the WeChat client it talks to. As the real SDK, it sends nothing unless WeChat
 * ("com.tencent.mm") is installed. In place of the WeChat client, it answers each request itself,
 * as if the user agreed: a sign-in gets a new one-time code, a share succeeds. The answer goes, as
 * WeChat's does, to the app's "<package>.wxapi.WXEntryActivity", which hands the intent to
 * handleIntent.
 */
public final class WXAPIFactory {

    /**
     * appId and checkSignature are ignored here, while the real SDK uses them.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(context.getApplicationContext());
    }

    static final class StandInApi implements IWXAPI {
        final Context context;

        StandInApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!isWXAppInstalled()) {
                return false;
            }
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("_wxapi_command_type", req.getType());
            intent.putExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_OK);
            if (req instanceof SendAuth.Req) {
                intent.putExtra("_wxapi_sendauth_resp_token", UUID.randomUUID().toString().replace("-", ""));
            }
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            BaseResp resp;
            int type = intent.getIntExtra("_wxapi_command_type", 0);
            if (type == SendAuth.COMMAND_TYPE) {
                SendAuth.Resp authResp = new SendAuth.Resp();
                authResp.code = intent.getStringExtra("_wxapi_sendauth_resp_token");
                resp = authResp;
            } else if (type == SendMessageToWX.COMMAND_TYPE) {
                resp = new SendMessageToWX.Resp();
            } else {
                return false;
            }
            resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_OK);
            handler.onResp(resp);
            return true;
        }
    }
}
