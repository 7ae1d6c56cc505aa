/*
 * Covers phone binding from the settings. A WeChat-only user has no phone, so the pay password
 * entry is refused and the phone entry opens BindPhoneActivity in bind mode. Once a number is
 * bound, User.phone and the settings label update, and the same entry then opens the screen in
 * change mode. The action_type extra selects the mode. A second test shows that a bad number, a
 * number bound elsewhere, or a wrong code leave the current phone unchanged.
 */
package com.galverex.unicorn.account;

import android.content.Intent;
import android.support.v7.widget.Toolbar;

import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.user.BindPhoneActivity;
import com.galverex.unicorn.activity.user.UserSettingActivity;
import com.galverex.unicorn.global.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J27: bind a phone (a WeChat user has none) or change it, from the settings. */
public class PhoneTest extends AccountScreens {

    /**
     * A number bound to no account, so it can be bound here.
     */
    static final String NEW = "13700000002";

    @Test
    public void weChatUserBindsAPhoneThenChangesIt() throws Exception {
        // This user has no phone yet, which the bind-first toast below depends on.
        loginWeChatOnly();
        ActivityController<UserSettingActivity> settings = Robolectric.buildActivity(UserSettingActivity.class).setup();
        // the pay password wants a phone first
        clickForToast(settings.get(), R.id.action_payPwd, "请先绑定手机号码");
        // The refusal starts no screen at all.
        assertNull(shadowOf(settings.get()).getNextStartedActivity());

        Intent intent = clickStarts(settings.get(), R.id.action_userPhone);
        // With no phone bound, the phone entry passes "action_bind_phone".
        assertEquals("action_bind_phone", intent.getStringExtra("action_type"));
        BindPhoneActivity bind = start(intent, BindPhoneActivity.class);
        assertEquals("绑定手机", ((Toolbar) bind.findViewById(R.id.toolbar)).getTitle().toString());
        type(bind, R.id.et_phone, NEW);
        clickForToast(bind, R.id.action_send_verify_code, "验证码已发送");
        type(bind, R.id.et_verifyCode, sms(NEW));
        clickForToast(bind, R.id.btn_confirm, "手机号绑定成功");
        assertEquals(NEW, User.phone);
        // Pausing and resuming makes the settings screen redraw its phone label, shown masked.
        settings.pause().resume();
        assertEquals("137****0002", text(settings.get(), R.id.tv_userPhone));

        intent = clickStarts(settings.get(), R.id.action_userPhone);
        // Once a phone is bound, the same entry switches to "action_change_phone", and the screen
        // shows the current number.
        assertEquals("action_change_phone", intent.getStringExtra("action_type"));
        BindPhoneActivity change = start(intent, BindPhoneActivity.class);
        assertEquals("当前手机号：137****0002", text(change, R.id.tv_phone));
    }

    @Test
    public void refusedPhoneOrCode() throws Exception {
        login(DEMO, PWD);
        // no extras (Mine, BindAlipay) means bind
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        clickForToast(bind, R.id.action_send_verify_code, "手机号码不正确");
        type(bind, R.id.et_phone, "13900000001");
        // This number already belongs to another seeded member, so binding it is refused.
        clickForToast(bind, R.id.action_send_verify_code, "该手机号已被其他账号绑定");
        // Lets the resend countdown from the refused attempts run out before sending to NEW.
        idleFor(61_000);
        type(bind, R.id.et_phone, NEW);
        click(bind, R.id.action_send_verify_code);
        type(bind, R.id.et_verifyCode, wrong(sms(NEW)));
        clickForToast(bind, R.id.btn_confirm, "验证码错误");
        assertFalse(bind.isFinishing());
        // The refused code leaves the logged-in member's phone as it was.
        assertEquals(DEMO, User.phone);
    }
}
