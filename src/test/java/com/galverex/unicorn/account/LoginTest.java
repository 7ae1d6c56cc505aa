package com.galverex.unicorn.account;

import android.view.View;

import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.MainActivity;
import com.galverex.unicorn.activity.user.LoginActivity;
import com.galverex.unicorn.activity.user.UserSettingActivity;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.tool.SharedPref;
import com.galverex.unicorn.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J22 (phone + password, captcha) and J23 (WeChat), from the Mine tab of the main screen. */
public class LoginTest extends AccountScreens {

    private static LoginActivity loginFromMine(ActivityController<MainActivity> main) {
        return open(main.get(), R.id.user_icon, LoginActivity.class);
    }

    /** WeChat answers a login request (its state) in the app's wxapi.WXEntryActivity, which then closes. */
    private static void weChatAnswers(int errCode, String state) {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = "wx_code_demo";
        resp.state = state;
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
    }

    /** The state the login screen sends with its request (btn_wxLogin; WeChat is not installed here). */
    private static String requestState(LoginActivity login) throws Exception {
        Field state = LoginActivity.class.getDeclaredField("req_code");
        state.setAccessible(true);
        return (String) state.get(login);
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

        // the next start logs in from what the login kept: the session, not the password
        assertEquals("", SharedPref.get("pwd", ""));
        User.clear();
        MainActivity next = startMain().get();
        waitFor("login restored at the next start", () -> "演示用户".equals(text(next, R.id.user_phone)));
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
    public void weChatLoginCompletesThroughTheCallbackActivity() throws Exception {
        LoginActivity login = loginFromMine(mainOnMine());
        weChatAnswers(BaseResp.ErrCode.ERR_OK, requestState(login));
        waitForFinish(login);
        assertTrue(User.isLogin);
        assertEquals("演示用户", User.nickName);
        assertEquals(DEMO, User.phone);
    }

    @Test
    public void cancelledWeChatAuthorisationLeavesTheLoginOpen() throws Exception {
        LoginActivity login = loginFromMine(mainOnMine());
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, requestState(login));
        waitForToast("已取消微信授权");
        idleFor(200);
        assertFalse(login.isFinishing());
        assertFalse(User.isLogin);
    }

    @Test
    public void weChatAnswerToAnotherRequestIsNotTaken() throws Exception {
        // an earlier login screen's request: its answer does not log in through this one
        LoginActivity login = loginFromMine(mainOnMine());
        weChatAnswers(BaseResp.ErrCode.ERR_OK, requestState(login) + "0");
        settle(); // the three replies a login would take
        settle();
        settle();
        assertFalse(login.isFinishing());
        assertFalse(User.isLogin);
    }
}
