/*
 * A WeChat-only user binds a referrer from the settings. An unknown invite code is refused. A
 * known one shows the referrer's panel, and confirming the alert binds it and closes the screen.
 * After the binding, the settings label and the action_type switch from bind to view. A reload of
 * the session confirms the binding is stored on the server, not only in User.
 */
package com.galverex.unicorn.account;

import android.content.Intent;
import android.view.View;

import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.user.BindReferrerActivity;
import com.galverex.unicorn.activity.user.UserSettingActivity;
import com.galverex.unicorn.global.User;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** J39: bind a referrer by code from the settings, then view the bound one. */
public class ReferrerTest extends AccountScreens {

    @Test
    public void bindAReferrerThenViewIt() throws Exception {
        loginWeChatOnly();
        ActivityController<UserSettingActivity> settings = Robolectric.buildActivity(UserSettingActivity.class).setup();
        // A fresh WeChat user starts with no referrer, and the entry passes the bind action.
        assertEquals("未绑定推荐人", text(settings.get(), R.id.tv_referrerPhone));
        Intent intent = clickStarts(settings.get(), R.id.action_referrerPhone);
        assertEquals("action_bind_references", intent.getStringExtra("action_type"));
        BindReferrerActivity bind = start(intent, BindReferrerActivity.class);

        type(bind, R.id.et_inviteCode, "GX999999");
        // Checking a code that matches no member is refused with a toast.
        clickForToast(bind, R.id.btn_check, "推荐人不存在");
        type(bind, R.id.et_inviteCode, "GX100011");
        click(bind, R.id.btn_check);
        // The referrer panel only appears once the check's reply arrives, so the test waits for
        // it.
        waitFor("referrer panel", () -> bind.findViewById(R.id.referrerPanel).getVisibility() == View.VISIBLE);
        assertEquals("小美", text(bind, R.id.tv_referrerNick));
        // The referrer's code shown on the panel is the member's phone, not the GX invite code
        // that was typed.
        assertEquals("推荐码：13900000001", text(bind, R.id.tv_referrerCode));

        click(bind, R.id.btn_add);
        // Adding asks for confirmation first, and binding happens only after the alert is
        // accepted.
        confirmAlert();
        waitForToast("成功绑定推荐人");
        waitForFinish(bind);
        // User.inviteCode takes the referrer's phone.
        assertEquals("13900000001", User.inviteCode);

        settings.pause().resume();
        assertEquals("13900000001", text(settings.get(), R.id.tv_referrerPhone));
        intent = clickStarts(settings.get(), R.id.action_referrerPhone);
        // With a referrer bound, the entry switches to "action_check_references", which shows the
        // referrer card.
        assertEquals("action_check_references", intent.getStringExtra("action_type"));
        BindReferrerActivity view = start(intent, BindReferrerActivity.class);
        waitFor("referrer card", () -> "小美".equals(text(view, R.id.tv_parentReferrerNick)));
        assertFalse(text(view, R.id.tv_parentReferrerInfo).isEmpty());
        // Reloading the session from the server keeps the same inviteCode, so the binding was
        // stored on the server.
        loadSession();
        assertEquals("13900000001", User.inviteCode);
    }
}
