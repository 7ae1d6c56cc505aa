package com.galverex.unicorn.wallet;

import android.widget.Spinner;

import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.user.MemberRankDActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * J40, plan D after Alipay answers paid (a test-only shadow): the screen reloads the grades; its spinner keeps one row
 * per grade. The server has no payment report for the order, so the grade stays.
 */
@Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk.app")
public class MemberRankPaidTest extends WalletScreens {

    @Test
    public void afterAPaidAnswerTheGradesReloadWithoutRepeatingRows() throws Exception {
        login(PLAN_D);
        MemberRankDActivity screen = start(openMineMenu("会员升级"), MemberRankDActivity.class);
        Spinner spinner = screen.findViewById(R.id.spinner);
        waitFor("grades", () -> spinner.getCount() == 3);
        settle(); // the fees

        MemberRankTest.select(spinner, 2);
        click(screen, R.id.btn_upgrade);
        MemberRankTest.confirmUpgrade(screen, "普通会员升级合伙人", "¥999.0");
        waitForToast("支付成功");
        settle(); // UpdateMember, GetRoleRemark, then the grades and fees again
        settle();
        assertEquals(3, spinner.getCount());
        MemberRankTest.select(spinner, 2);
        assertEquals("User_Common", MemberRankTest.serverRole());
    }
}
