/*
 * Covers account creation. In phone registration, step one takes the phone, the password twice and
 * an invite code, then hands the phone to step two as "account". Step two checks the SMS code and
 * closes on success, and the user then logs in from the login screen. The code tests cover an
 * empty, wrong and expired code, then a resend after the countdown. In the WeChat flow, the user's
 * data comes from the backend and is passed as "bean"; the openid moves on to the second step, and
 * success logs the user in straight away.
 */
package com.galverex.unicorn.account;

import android.content.Intent;

import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.user.LoginActivity;
import com.galverex.unicorn.activity.user.RegisterActivity;
import com.galverex.unicorn.activity.user.RegisterByWeChatActivity;
import com.galverex.unicorn.activity.user.RegisterTwoActivity;
import com.galverex.unicorn.activity.user.RegisterTwoByWeChatActivity;
import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.model.UserInfo;
import com.galverex.unicorn.model.WeChatUserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J24 (register by phone and SMS) and J25 (a WeChat user binds a phone). */
public class RegisterTest extends AccountScreens {

    /**
     * A number registered to no account, used as the new member's phone.
     */
    static final String NEW = "13700000001";

    /** Main screen → Mine → login → 注册, filled with phone, password and the demo member as referrer. */
    private static RegisterTwoActivity registerStepOne(LoginActivity login, String phone) {
        RegisterActivity register = open(login, R.id.action_register, RegisterActivity.class);
        type(register, R.id.et_userName, phone);
        type(register, R.id.et_userPassword, "abc123");
        type(register, R.id.et_userConfirmPassword, "abc123");
        // The demo member's phone is entered as the invite code, and it comes back later as
        // User.inviteCode.
        type(register, R.id.et_inviteCode, DEMO);
        click(register, R.id.btn_confirm);
        // Step one starts step two with the typed phone under "account".
        Intent next = nextStarted(register, RegisterTwoActivity.class);
        assertEquals(phone, next.getStringExtra("account"));
        return start(next, RegisterTwoActivity.class);
    }

    @Test
    public void registerByPhoneThenLogIn() throws Exception {
        LoginActivity login = open(mainOnMine().get(), R.id.user_icon, LoginActivity.class);
        RegisterTwoActivity two = registerStepOne(login, NEW);
        // Step two shows the phone with its middle digits masked, for example 13700000001 as
        // 137****0001.
        assertEquals("验证码已发送至 137****0001", text(two, R.id.tv_phone));
        type(two, R.id.et_verifyCode, sms(NEW));
        clickForToast(two, R.id.btn_confirm, "注册成功，请登录");
        // Registration does not log in. The screen closes, and the user still has to use the login
        // screen below.
        assertTrue(two.isFinishing());

        type(login, R.id.et_userName, NEW);
        type(login, R.id.et_userPassword, "abc123");
        click(login, R.id.btn_confirm);
        waitForFinish(login);
        // Logging in again reloads User from the server, so the referrer stored at registration
        // can be checked.
        login(NEW, "abc123");
        assertEquals(DEMO, User.inviteCode);
    }

    @Test
    public void smsCodeEmptyWrongExpiredThenResent() {
        LoginActivity login = open(mainOnMine().get(), R.id.user_icon, LoginActivity.class);
        RegisterActivity register = open(login, R.id.action_register, RegisterActivity.class);
        type(register, R.id.et_userName, DEMO);
        type(register, R.id.et_userPassword, "abc123");
        type(register, R.id.et_userConfirmPassword, "abc123");
        // An already registered phone is refused at step one, and step two never opens.
        clickForToast(register, R.id.btn_confirm, "该手机号已注册，请直接登录");

        RegisterTwoActivity two = registerStepOne(login, NEW);
        clickForToast(two, R.id.btn_confirm, "请输入验证码");
        String code = sms(NEW);
        type(two, R.id.et_verifyCode, wrong(code));
        clickForToast(two, R.id.btn_confirm, "验证码错误");
        // Moves only the backend's clock forward six minutes, which is enough for the
        // still-correct code to count as expired.
        Backend.advanceClock(6 * 60 * 1000L);
        type(two, R.id.et_verifyCode, code);
        clickForToast(two, R.id.btn_confirm, "验证码已过期，请重新获取");
        assertFalse(two.isFinishing());

        // the resend button comes back after its 60 s countdown
        assertFalse(two.findViewById(R.id.action_send_verify_code).isEnabled());
        // Idling past the 60-second countdown re-enables the resend button, and the resend issues
        // a new code that the backend accepts.
        idleFor(61_000);
        clickForToast(two, R.id.action_send_verify_code, "验证码已重新发送");
        type(two, R.id.et_verifyCode, sms(NEW));
        clickForToast(two, R.id.btn_confirm, "注册成功，请登录");
    }

    @Test
    public void weChatUserRegistersByBindingAPhone() throws Exception {
        // what LoginActivity gets from GetWechatUser for a WeChat user met for the first time
        ParameterFactory params = new ParameterFactory("GetWechatUser");
        // Asks the backend directly for what a first-time WeChat code returns, the same data the
        // login screen would pass on.
        params.putParam("code", "wx_code_new");
        params.putParam("type", "WeChatAndroid");
        WeChatUserInfo bean = WeChatUserInfo.objectFromData(
                Api.getApiService().doPostApp(params.getParamMap()).execute().body().getDataJson());

        // Builds the intent the login screen would send, carrying the WeChat user as the "bean"
        // extra.
        Intent intent = new Intent().setClassName("com.galverex.unicorn", RegisterByWeChatActivity.class.getName())
                .putExtra("bean", bean);
        RegisterByWeChatActivity bind = Robolectric.buildActivity(RegisterByWeChatActivity.class, intent).setup().get();
        type(bind, R.id.et_userName, NEW);
        click(bind, R.id.btn_confirm);
        Intent next = nextStarted(bind, RegisterTwoByWeChatActivity.class);
        // The WeChat openid travels to step two, which ties the new phone to that WeChat account.
        assertEquals(bean.getOpenId(), next.getStringExtra("openid"));

        RegisterTwoByWeChatActivity two = start(next, RegisterTwoByWeChatActivity.class);
        type(two, R.id.et_verifyCode, wrong(sms(NEW)));
        clickForToast(two, R.id.btn_confirm, "验证码错误");
        type(two, R.id.et_verifyCode, sms(NEW));
        click(two, R.id.btn_confirm);
        // Unlike phone registration, the WeChat flow logs the user in on success. The server
        // session then reports the bound phone.
        waitForFinish(two);
        assertTrue(User.isLogin);
        assertEquals(NEW, UserInfo.objectFromData(call("GetSession").getDataJson()).getPhone());
    }
}
