/*
 * Drives the withdraw screen reached from the Mine tab's cash button. It fetches an SMS code, then
 * submits an amount over the balance, a wrong code, a wrong pay password and finally the right
 * inputs, checking the toast that each failure shows. The success dialog's positive button
 * finishes the screen, and the record list opened from it must then show the new ¥1.50 row as 审核中.
 * withdrawWith is the shared step that taps withdraw and types a pay password on the dialog's
 * number keyboard. Two more tests check that an account without a bound Alipay account, or a
 * WeChat-only login without a phone, is sent to the matching bind screen with a toast.
 */
package com.galverex.unicorn.wallet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.GridView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.MainActivity;
import com.galverex.unicorn.activity.user.BindPhoneActivity;
import com.galverex.unicorn.activity.wallet.BindAlipayActivity;
import com.galverex.unicorn.activity.wallet.WithdrawActivity;
import com.galverex.unicorn.activity.wallet.WithdrawRecordActivity;
import com.galverex.unicorn.dialog.HintDialog;
import com.galverex.unicorn.dialog.PayPasswordDialog;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.pay.keyboard.NumberKeyboardView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J48: withdraw to the bound Alipay account with an SMS code and the pay password; the record it leaves. */
public class WithdrawTest extends WalletScreens {

    /** Taps withdraw, types the pay password on the dialog's keyboard. */
    static void withdrawWith(WithdrawActivity screen, String payPassword) {
        // Clearing earlier toasts here lets the caller's waitForToast match only what this attempt
        // shows.
        ShadowToast.reset();
        click(screen, R.id.btn_withdraw);
        PayPasswordDialog pay = dialog(screen, "PayPasswordDialog");
        NumberKeyboardView keyboard = pay.getDialog().findViewById(R.id.numberKeyboard);
        GridView keys = keyboard.getGridView();
        for (char c : payPassword.toCharArray()) {
            // Maps a digit to its grid position: '1' gives 0, '9' gives 8 and '0' gives 10,
            // skipping the blank at 9, so "123456" taps positions 0 to 5.
            int position = c == '0' ? 10 : c - '1'; // 1..9, (blank), 0, (delete)
            keys.performItemClick(null, position, position);
        }
    }

    @Test
    public void withdrawWithSmsCodeAndPayPasswordLeavesARecord() throws Exception {
        login(DEMO);
        MainActivity main = mine();
        click(main, R.id.btn_cash);
        WithdrawActivity screen = start(nextStarted(main, WithdrawActivity.class), WithdrawActivity.class);
        waitFor("the bound account", () -> "demo@alipay.example".equals(text(screen, R.id.tv_aliPayAccount)));
        // The balance must exceed 2 so that the 1.5 withdrawn below fits within it.
        double balance = User.amount;
        assertTrue("balance " + balance, balance > 2);

        click(screen, R.id.action_send_verify_code);
        String code = sms(DEMO);
        type(screen, R.id.et_verifyCode, code);

        ShadowToast.reset();
        // This is one more than the balance, formatted with a dot as the decimal separator; a
        // balance of 20 gives "21.00", which must be refused with the over-balance toast.
        type(screen, R.id.et_money, String.format(Locale.US, "%.2f", balance + 1));
        click(screen, R.id.btn_withdraw);
        waitFor("over the balance", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("提现金额不能大于余额"));

        type(screen, R.id.et_money, "1.5");
        type(screen, R.id.et_verifyCode, wrong(code));
        withdrawWith(screen, PWD);
        waitForToast("验证码错误");
        type(screen, R.id.et_verifyCode, code);
        withdrawWith(screen, "654321");
        waitForToast("支付密码错误");
        // Only with both the right code and PWD does the confirm dialog appear.
        withdrawWith(screen, PWD);
        HintDialog done = dialog(screen, "ConfirmDialog");
        ((AlertDialog) done.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
        assertTrue(screen.isFinishing());

        WithdrawRecordActivity records = open(screen, R.id.action_record, WithdrawRecordActivity.class);
        waitFor("the new record", () -> listTexts(records, R.id.recyclerView).contains("¥1.50"));
        int at = listTexts(records, R.id.recyclerView).indexOf("¥1.50");
        // In the list's texts the state sits two entries after the amount, so at + 2 reads the new
        // record's state.
        assertEquals("审核中", listTexts(records, R.id.recyclerView).get(at + 2));
    }

    @Test
    public void withoutABoundAccountCashSendsToBindOne() throws Exception {
        login(MEMBER);
        MainActivity main = mine();
        ShadowToast.reset();
        click(main, R.id.btn_cash);
        nextStarted(main, BindAlipayActivity.class);
        assertEquals("请先去绑定支付宝", ShadowToast.getTextOfLatestToast());
    }

    /** A WeChat user has no phone (GetSession answers ""): 提现 sends to bind a phone first. */
    @Test
    public void withoutAPhoneCashSendsToBindOne() throws Exception {
        loginWeChatOnly();
        MainActivity main = mine();
        click(main, R.id.btn_cash);
        // The bind-phone screen must be started with action_type "action_bind_phone" in its
        // intent.
        assertEquals("action_bind_phone", started(main, BindPhoneActivity.class).getStringExtra("action_type"));
        assertEquals("请先去绑定手机号码", ShadowToast.getTextOfLatestToast());
    }
}
