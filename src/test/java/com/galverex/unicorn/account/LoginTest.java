package com.galverex.unicorn.account;

import android.view.View;

import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.MainActivity;
import com.galverex.unicorn.activity.user.LoginActivity;
import com.galverex.unicorn.activity.user.UserSettingActivity;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J22 (phone + password, captcha) and J23 (WeChat), from the Mine tab of the main screen. */
public class LoginTest extends AccountScreens {

    private static LoginActivity loginFromMine(ActivityController<MainActivity> main) {
        return open(main.get(), R.id.user_icon, LoginActivity.class);
    }

    @Test
    public void passwordLoginIsSeenByTheRestOfTheApp() {
        ActivityController<MainActivity> main = mainOnMine();
        LoginActivity login = loginFromMine(main);
        type(login, R.id.et_userName, DEMO);
        type(login, R.id.et_userPassword, PWD);
        click(login, R.id.btn_confirm);
        waitForFinish(login);

        // back on the main screen: Mine loads the member and every login-needing click now lets the user through
        main.pause().resume();
        waitFor("Mine shows the member", () -> "演示用户".equals(text(main.get(), R.id.user_phone)));
        assertTrue(User.isLogin);
        assertEquals(DEMO, User.phone);
        click(main.get(), R.id.tv_setting);
        started(main.get(), UserSettingActivity.class);
    }

    @Test
    public void wrongPasswordAsksForTheCaptchaAndEmptyFieldsAreRefused() {
        LoginActivity login = loginFromMine(mainOnMine());
        clickForToast(login, R.id.btn_confirm, "手机号码不正确！");
        type(login, R.id.et_userName, DEMO);
        type(login, R.id.et_userPassword, "123");
        clickForToast(login, R.id.btn_confirm, "请输入6位至12位长度的密码！");

        type(login, R.id.et_userPassword, "654321");
        clickForToast(login, R.id.btn_confirm, "账号或密码错误");
        assertEquals(View.VISIBLE, login.findViewById(R.id.layout_verify_code).getVisibility());
        waitFor("captcha picture", () -> Backend.captchaCode() != null);

        settle();
        type(login, R.id.et_userPassword, PWD);
        type(login, R.id.et_verifyCode, "0");
        clickForToast(login, R.id.btn_confirm, "图形验证码错误");
        settle();
        assertFalse(login.isFinishing());

        // tapping the picture loads a new captcha
        String refused = Backend.captchaCode();
        click(login, R.id.action_send_verify_code);
        waitFor("new captcha", () -> !refused.equals(Backend.captchaCode()));
        settle();
        type(login, R.id.et_verifyCode, Backend.captchaCode());
        click(login, R.id.btn_confirm);
        waitForFinish(login);
        assertTrue(User.session != null && !User.session.isEmpty());
    }

    @Test
    public void weChatLoginCompletesThroughTheCallbackActivity() {
        LoginActivity login = loginFromMine(mainOnMine());
        // (btn_wxLogin sends SendAuth to WeChat, which is not installed here) WeChat answers the request in the
        // app's wxapi.WXEntryActivity
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wx_code_demo";
        entry.onResp(resp);
        assertTrue(entry.isFinishing());

        waitForFinish(login);
        assertTrue(User.isLogin);
        assertEquals("演示用户", User.nickName);
        assertEquals(DEMO, User.phone);
    }

    @Test
    public void cancelledWeChatAuthorisationLeavesTheLoginOpen() {
        LoginActivity login = loginFromMine(mainOnMine());
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        entry.onResp(resp);
        waitForToast("已取消微信授权");
        idleFor(200);
        assertFalse(login.isFinishing());
        assertFalse(User.isLogin);
    }
}
