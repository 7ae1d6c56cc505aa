/*
 * Sets the pay password from the settings for a second seeded member. The screen shows the bound
 * phone masked and sends the SMS code to it. One code is then reused across attempts refused for
 * length, mismatch and a wrong code, before the correct entry succeeds. Success is checked both in
 * the local User flag and in the server's session data.
 */
package com.galverex.unicorn.account;

import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.wallet.PayPasswordActivity;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.model.UserInfo;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J28: set the 6-digit pay password from the settings (SMS to the bound phone). */
public class PayPasswordTest extends AccountScreens {

    /**
     * Fills the SMS code, the pay password and its confirmation, in that order.
     */
    private static void pay(PayPasswordActivity screen, String code, String pwd, String again) {
        type(screen, R.id.et_verifyCode, code);
        type(screen, R.id.et_payPassword, pwd);
        type(screen, R.id.et_confirmPayPassword, again);
    }

    @Test
    public void setPayPasswordWithTheSmsCode() throws Exception {
        login("13900000001", PWD);
        PayPasswordActivity screen = open(settings(), R.id.action_payPwd, PayPasswordActivity.class);
        assertEquals("短信验证码接收手机号：139****0001", text(screen, R.id.tv_phone));
        clickForToast(screen, R.id.action_send_verify_code, "验证码已发送至139****0001");
        String code = sms("13900000001");

        pay(screen, code, "12345", "12345");
        // The pay password must be exactly six digits, so "12345" is refused.
        clickForToast(screen, R.id.btn_confirm, "请输入6位数字支付密码");
        pay(screen, code, "123456", "654321");
        clickForToast(screen, R.id.btn_confirm, "两次输入的密码不一样");
        // A wrong code is refused without using up the real one, which is accepted unchanged
        // below.
        pay(screen, wrong(code), "123456", "123456");
        clickForToast(screen, R.id.btn_confirm, "验证码错误");
        assertFalse(screen.isFinishing());

        pay(screen, code, "123456", "123456");
        clickForToast(screen, R.id.btn_confirm, "支付密码设置成功");
        assertTrue(screen.isFinishing());
        assertTrue(User.isSetPayPwd);
        // The server's session reports a pay password too, not just the local flag.
        assertTrue(UserInfo.objectFromData(call("GetSession").getDataJson()).isPayPassword());
    }
}
