/*
 * Receives the WeChat SDK's callbacks. Each intent that creates or reaches this activity goes to
 * the IWXAPI, which calls onReq or onResp. A successful authorization hands its code and state to
 * User.sendWxLoginResultBroadcast, and a cancel or failure shows a centred toast. The screen
 * closes after each callback, or at once when the SDK does not handle the intent.
 */
package com.galverex.unicorn.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galverex.unicorn.global.User;
import com.galverex.unicorn.tool.ToastUtils;
import com.galverex.unicorn.util.ShareUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调页（微信 SDK 约定的 包名.wxapi.WXEntryActivity）
 * 授权登录成功时把 code 和 state 通过应用内广播 action_broadcast_wx_login_code 交给 LoginActivity
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Made in onCreate and reused by onNewIntent, so onNewIntent relies on onCreate having run
     * first.
     */
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, ShareUtils.WX_APP_ID, false);
        // 不是微信的回调时直接关闭
        if (!wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the latest callback intent rather than the one that first
        // launched the screen.
        setIntent(intent);
        if (!wxApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Incoming requests are not handled; the screen only closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Response types other than authorization show nothing and only close the screen.
        if (resp instanceof SendAuth.Resp) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    User.sendWxLoginResultBroadcast(this, ((SendAuth.Resp) resp).code, ((SendAuth.Resp) resp).state);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ToastUtils.showCenter("已取消微信授权");
                    break;
                default:
                    ToastUtils.showCenter("微信授权失败");
                    break;
            }
        }
        finish();
    }
}
