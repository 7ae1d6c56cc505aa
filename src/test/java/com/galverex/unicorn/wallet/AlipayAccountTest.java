/*
 * Drives the Alipay binding screen end to end with the shared WalletScreens helpers. A member with
 * a phone can bind an account only with the correct SMS code, sees it on a fresh screen, and
 * unbinds it, after which the server's card list is empty. A second test logs in a member without
 * a phone and checks that asking for a code sends them to the phone binding screen instead. Both
 * tests depend on the login state held in User and on the SMS codes the backend issues.
 */
package com.galverex.unicorn.wallet;

import android.content.Intent;
import android.view.View;

import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.user.BindPhoneActivity;
import com.galverex.unicorn.activity.wallet.BindAlipayActivity;
import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.global.User;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J47: bind an Alipay account with an SMS code, then unbind it. */
public class AlipayAccountTest extends WalletScreens {

    @Test
    public void bindWithTheSmsCodeThenUnbind() throws Exception {
        login(MEMBER);
        BindAlipayActivity screen = start(openMineMenu("绑定支付宝"), BindAlipayActivity.class);
        // The row stays hidden while no account is bound, so waiting for GONE confirms both the
        // starting state and that the screen finished loading before anything is typed.
        waitFor("no account bound", () -> screen.findViewById(R.id.alipayLayout).getVisibility() == View.GONE);
        assertEquals("139****0001", text(screen, R.id.lbl_hint_phone));

        type(screen, R.id.et_realName, "李四");
        type(screen, R.id.et_alipay_account, "lisi@example.com");
        clickForToast(screen, R.id.action_send_verify_code, "短信已发送至139****0001");
        // sms(MEMBER) reads the code the backend issued for the send just above, so it must come
        // after that click.
        String code = sms(MEMBER);

        // The screen must stay open after a wrong code so that the right code can be retried on
        // the same screen.
        type(screen, R.id.et_verifyCode, wrong(code));
        clickForToast(screen, R.id.btn_confirm, "验证码错误");
        assertFalse(screen.isFinishing());
        type(screen, R.id.et_verifyCode, code);
        clickForToast(screen, R.id.btn_confirm, "支付宝设置成功");
        assertTrue(screen.isFinishing());

        // A new screen loads the account from the server again, which shows the binding was stored
        // rather than only shown.
        BindAlipayActivity again = start(new Intent(screen, BindAlipayActivity.class), BindAlipayActivity.class);
        waitFor("the bound account", () -> "lisi@example.com".equals(text(again, R.id.tv_alipay)));
        assertEquals("李四", text(again, R.id.tv_nickName));
        click(again, R.id.alipayLayout);
        // Clearing earlier toasts keeps waitForToast from matching the bind messages.
        org.robolectric.shadows.ShadowToast.reset();
        tapText(again, "解绑支付宝账号");
        waitForToast("支付宝解绑成功");
        waitFor("row hidden", () -> again.findViewById(R.id.alipayLayout).getVisibility() == View.GONE);
        // Asks the server directly, with the current session, for the cards of type 2; the empty
        // JSON array shows the unbind removed the account.
        ResultJson cards = Api.getApiService().doPostCollect(cardList().getParamMap()).execute().body();
        assertEquals("[]", cards.getDataJson());
    }

    /**
     * Needs User.session to be set by a login first, or the request carries no session.
     */
    static ParameterFactory cardList() {
        ParameterFactory params = new ParameterFactory(User.session, "GetCard_list");
        params.putParam("type", 2);
        return params;
    }

    /** Without a phone the code can't be sent: the screen asks to bind one (BindPhoneActivity, to bind). */
    @Test
    public void withoutAPhoneTheUserIsSentToBindOne() throws Exception {
        loginWeChatOnly();
        // A WeChat-only login leaves User.phone empty, which is the precondition for the phone
        // prompt.
        assertEquals("", User.phone);
        BindAlipayActivity screen = start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                BindAlipayActivity.class), BindAlipayActivity.class);
        clickForToast(screen, R.id.action_send_verify_code, "请先去绑定手机号码");
        Intent next = started(screen, BindPhoneActivity.class);
        // The extra tells BindPhoneActivity it was opened to bind a phone.
        assertEquals("action_bind_phone", next.getStringExtra("action_type"));
    }
}
