package com.yqs.cn.jsb.wxapi;

import android.app.Activity;
import android.os.Bundle;

import app.etl.params.EventData;
import app.social.wechat.sdk.share.helper.ClipboardHelper;
import lib.framework.commons.notification.NotificationCenter;

import com.cyvovia.normetec.unity.support.UnityHttpSupport;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat returns here (the SDK requires this name, "<package>.wxapi.WXEntryActivity"). A granted
 * sign-in is posted as "notification_we_chat_login_result" with its one-time code, which
 * LoginActivity waits for; a share result goes to Unity. The screen closes at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ClipboardHelper.getInstance().api.handleIntent(getIntent(), this);
        // The activity has no UI and closes straight after handing the intent to the SDK.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            // A failed or cancelled sign-in posts nothing, so LoginActivity hears nothing.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                EventData data = new EventData();
                data.putString("bundle_login_result_code", ((SendAuth.Resp) resp).code);
                NotificationCenter.sendNotification("notification_we_chat_login_result", data);
            }
        } else {
            // Every response that is not a sign-in is treated as a share result.
            UnityHttpSupport.instance.sendOutWXShareStatus(resp.errCode, resp.errStr);
        }
    }
}
