/*
 * Exercises the two ways into the password reset screen. From the login screen's find-password
 * link, the phone is typed in. From the settings, the intent carries action "resetPwd" and the
 * phone is prefilled and locked. Each path sends an SMS code, checks the code and the new password
 * twice, and the outcome is confirmed by logging in against the backend rather than through the
 * UI.
 */
package com.galverex.unicorn.account;

import android.content.Intent;
import android.support.v7.widget.Toolbar;

import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.user.LoginActivity;
import com.galverex.unicorn.activity.user.ResetPasswordActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J26: find the login password from the login screen, reset it from the settings. */
public class PasswordTest extends AccountScreens {

    /**
     * Reaches the reset screen the way a user would, through Mine, then the login screen, then its
     * find-password link.
     */
    private static ResetPasswordActivity findPwd() {
        LoginActivity login = open(mainOnMine().get(), R.id.user_icon, LoginActivity.class);
        return open(login, R.id.action_findPwd, ResetPasswordActivity.class);
    }

    private static void newPassword(ResetPasswordActivity reset, String code, String pwd, String again) {
        type(reset, R.id.et_verifyCode, code);
        type(reset, R.id.et_userPassword, pwd);
        type(reset, R.id.et_userConfirmPassword, again);
    }

    /**
     * Checks a password against the backend directly through login2, without touching any screen.
     */
    private static boolean logsIn(String password) throws Exception {
        return login2(DEMO, password).isSuccess();
    }

    @Test
    public void findPasswordFromTheLoginScreen() throws Exception {
        ResetPasswordActivity reset = findPwd();
        assertEquals("找回密码", ((Toolbar) reset.findViewById(R.id.toolbar)).getTitle().toString());
        type(reset, R.id.et_userName, DEMO);
        // The toast shows the phone with its middle four digits masked.
        clickForToast(reset, R.id.action_send_verify_code, "验证码已发送至138****0000");
        newPassword(reset, sms(DEMO), "newpass1", "newpass1");
        clickForToast(reset, R.id.btn_confirm, "密码设置成功");
        assertTrue(reset.isFinishing());
        // After a successful reset, the old password no longer logs in and the new one does.
        assertFalse(logsIn(PWD));
        assertTrue(logsIn("newpass1"));
    }

    @Test
    public void refusedPhoneCodeOrPassword() throws Exception {
        ResetPasswordActivity reset = findPwd();
        // An empty phone field is refused before any code is sent, and an unregistered number is
        // refused next.
        clickForToast(reset, R.id.action_send_verify_code, "手机号码不正确");
        type(reset, R.id.et_userName, "13711112222");
        clickForToast(reset, R.id.action_send_verify_code, "该手机号尚未注册");

        type(reset, R.id.et_userName, DEMO);
        // Each local check fires in turn: a missing code, a 5-character password (below 6), then
        // two passwords that differ.
        clickForToast(reset, R.id.btn_confirm, "请输入验证码");
        newPassword(reset, "123456", "12345", "12345");
        clickForToast(reset, R.id.btn_confirm, "请输入6位至12位长度的密码");
        newPassword(reset, "123456", "newpass1", "newpass2");
        clickForToast(reset, R.id.btn_confirm, "两次输入的密码不一样");
        // Waits out the resend countdown from the earlier send so that the next send goes through.
        idleFor(61_000);
        click(reset, R.id.action_send_verify_code);
        newPassword(reset, wrong(sms(DEMO)), "newpass1", "newpass1");
        clickForToast(reset, R.id.btn_confirm, "验证码错误");
        assertFalse(reset.isFinishing());
        // None of the refused attempts changed anything, since the original password still logs
        // in.
        assertTrue(logsIn(PWD));
    }

    @Test
    public void resetPasswordFromTheSettings() throws Exception {
        login(DEMO, PWD);
        Intent intent = clickStarts(settings(), R.id.action_resetPwd);
        assertEquals("resetPwd", intent.getStringExtra("action"));
        ResetPasswordActivity reset = start(intent, ResetPasswordActivity.class);
        // From the settings, the bound phone is filled in masked, and the field is disabled so it
        // cannot be edited.
        assertEquals("138****0000", text(reset, R.id.et_userName));
        assertFalse(reset.findViewById(R.id.et_userName).isEnabled());
        click(reset, R.id.action_send_verify_code);
        newPassword(reset, sms(DEMO), "newpass1", "newpass1");
        clickForToast(reset, R.id.btn_confirm, "密码设置成功");
        assertTrue(logsIn("newpass1"));
        // The session survives the password change, so the user stays logged in.
        assertTrue(call("GetSession").isSuccess());
    }
}
