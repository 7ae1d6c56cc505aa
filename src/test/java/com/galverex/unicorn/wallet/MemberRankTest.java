/*
 * Exercises the member-grade screens of plans A, C and D. Each test registers or logs in a member,
 * opens the grade screen from the Mine menu, and waits for grades and then fees to load. It then
 * checks which grades can be bought, and that confirming the upgrade dialog ends in a failed
 * payment with the server role still User_Common. The static steps confirmUpgrade, serverRole and
 * select are shared with MemberRankPaidTest. Two tests seed more grades than fees to show that a
 * grade without a fee cannot be bought, and one recreates the screen to show that a restored
 * dialog still closes.
 */
package com.galverex.unicorn.wallet;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.user.MemberRankActivity;
import com.galverex.unicorn.activity.user.MemberRankCActivity;
import com.galverex.unicorn.activity.user.MemberRankDActivity;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.dialog.MemberUpgradeDialog;
import com.galverex.unicorn.global.User;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J40: the member grade screens of plans A/B, C and D from the Mine tab: grades and fees, the upgrade dialog, the
 * Alipay order, and the payment that here always ends unpaid (the grade stays).
 */
public class MemberRankTest extends WalletScreens {

    /**
     * The description the seeded backend returns with the grades; the tests wait for it as the
     * sign that grade loading has finished.
     */
    static final String DESCRIPTION = "升级代理或合伙人可享受更高返利比例与团队奖励。";

    /** Checks the upgrade dialog and confirms it: the app asks for the order and hands it to Alipay. */
    static void confirmUpgrade(Activity screen, String rank, String fee) {
        // dialog waits until the fragment with this tag is showing, so callers can use this right
        // after tapping an upgrade button.
        MemberUpgradeDialog upgrade = dialog(screen, "MemberUpgradeDialog");
        assertEquals(rank, ((TextView) upgrade.getDialog().findViewById(R.id.tv_rank)).getText().toString());
        assertEquals(fee, ((TextView) upgrade.getDialog().findViewById(R.id.tv_fee)).getText().toString());
        // Clearing toasts here means the caller's waitForToast sees only the payment result.
        ShadowToast.reset();
        upgrade.getDialog().findViewById(R.id.btn_confirm).performClick();
    }

    /** The member's grade as the server has it (GetRoleRemark). */
    static String serverRole() throws Exception {
        // post already asserts success; the data is a JSON array and the role is read from its
        // first object, so an empty array would throw.
        String data = post(new ParameterFactory(User.session, "GetRoleRemark")).getDataJson();
        return new JSONArray(data).getJSONObject(0).getString("role");
    }

    static void select(Spinner spinner, int position) {
        // setSelection runs the screen's listener only once the looper runs, so idling afterwards
        // lets the upgrade button update before the caller checks it.
        spinner.setSelection(position);
        idleFor(100);
    }

    @Test
    public void planAShowsGradesAndAnUpgradeEndsUnpaid() throws Exception {
        register("13700000002", "A", "");
        MemberRankActivity screen = start(openMineMenu("会员升级"), MemberRankActivity.class);
        waitFor("grades", () -> DESCRIPTION.equals(text(screen, R.id.tv_desc)));
        assertEquals("升级为代理商还需经验：199.0", text(screen, R.id.tv_exs));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_upgrade_2).getVisibility());
        // Lets the fee request finish before the tap; otherwise the dialog could open without a
        // fee to show.
        settle(); // the fees

        click(screen, R.id.btn_upgrade_1);
        confirmUpgrade(screen, "代理商", "¥199.0");
        waitForToast("支付失败");
        // The payment failed, so the server still has the starting grade.
        assertEquals("User_Common", serverRole());
    }

    @Test
    public void upgradeDialogRestoredWithTheScreenClosesOnConfirm() throws Exception {
        register("13700000002", "A", "");
        // Built through a controller rather than start so that the same activity can be recreated
        // below.
        ActivityController<MemberRankActivity> screen =
                Robolectric.buildActivity(MemberRankActivity.class, openMineMenu("会员升级")).setup();
        waitFor("grades", () -> DESCRIPTION.equals(text(screen.get(), R.id.tv_desc)));
        settle(); // the fees
        click(screen.get(), R.id.btn_upgrade_1);
        dialog(screen.get(), "MemberUpgradeDialog");
        screen.recreate(); // a rotation: the dialog comes back without the screen's listener
        MemberUpgradeDialog upgrade = dialog(screen.get(), "MemberUpgradeDialog");
        upgrade.getDialog().findViewById(R.id.btn_confirm).performClick();
        idleFor(10);
        // A dialog that is no longer added shows that confirm closed it even without the listener.
        assertFalse(upgrade.isAdded());
    }

    @Test
    public void planCListsFeesByGradeAndAnUpgradeEndsUnpaid() throws Exception {
        register("13700000003", "C", "");
        MemberRankCActivity screen = start(openMineMenu("会员升级"), MemberRankCActivity.class);
        RecyclerView fees = screen.findViewById(R.id.recyclerView);
        // Two fee rows, one per buyable grade; each row is shown with its status text 未加盟.
        waitFor("fees", () -> fees.getAdapter().getItemCount() == 2);
        List<String> rows = listTexts(screen, R.id.recyclerView);
        assertEquals("[普通会员升级代理, 未加盟, 普通会员升级合伙人, 未加盟]", rows.toString());
        Spinner spinner = screen.findViewById(R.id.spinner);
        assertEquals(3, spinner.getCount()); // 选择等级, 1级, 2级 (maxgrade of the plan settings)

        // Position 0 is the placeholder row, so position 2 is the second grade, which the dialog
        // shows as the partner upgrade at ¥999.0.
        select(spinner, 2);
        assertTrue(screen.findViewById(R.id.btn_upgrade).isClickable());
        click(screen, R.id.btn_upgrade);
        confirmUpgrade(screen, "普通会员升级合伙人", "¥999.0");
        waitForToast("支付失败");
        assertEquals("User_Common", serverRole());
    }

    /** More grade rows than fees (plan settings say 3 grades): the row past the fees is not a grade to buy. */
    @Test
    public void planCGradeRowWithoutAFeeIsNotBuyable() throws Exception {
        // Seeds the settings with maxgrade 3, so the spinner has a placeholder and three grades
        // (four rows) while the fee list still has two entries.
        Backend.seed("settings", "{\"2\":\"wxd0a1b2c3d4e5f6a7\",\"7\":{\"maxgrade\":3,\"brand\":\"galverex\","
                + "\"schemes\":\"A,B,C,D,H\"},\"16\":\"pages/rule/hqRule.html\",\"1\":\"7moor-im-app-key-0001\"}");
        register("13700000004", "C", "");
        MemberRankCActivity screen = start(openMineMenu("会员升级"), MemberRankCActivity.class);
        Spinner spinner = screen.findViewById(R.id.spinner);
        // The spinner is filled from the settings, so its count is right before the fees arrive.
        assertEquals(4, spinner.getCount());
        // Row 3 is past the two fees, so the button must not take taps.
        select(spinner, 3);
        assertFalse(screen.findViewById(R.id.btn_upgrade).isClickable());
        RecyclerView fees = screen.findViewById(R.id.recyclerView);
        waitFor("fees", () -> fees.getAdapter().getItemCount() == 2);
        // Once the fees are loaded, a row that has a fee makes the button clickable, so the
        // disabled state is tied to the selected row.
        select(spinner, 1);
        assertTrue(screen.findViewById(R.id.btn_upgrade).isClickable());
    }

    /** Plan D with a grade that has no fee (the grade list has one more than the fee list): it is not a grade to buy. */
    @Test
    public void planDGradeRowWithoutAFeeIsNotBuyable() throws Exception {
        // Four grades, one more than the default seed, so the spinner has four rows while the fees
        // still cover fewer grades.
        Backend.seed("grades", "{\"gradeList\":[{\"name\":\"User_Common\",\"remark\":\"普通会员\"},"
                + "{\"name\":\"User_Agent\",\"remark\":\"代理\"},{\"name\":\"User_Partner\",\"remark\":\"合伙人\"},"
                + "{\"name\":\"User_Director\",\"remark\":\"总监\"}],\"gradeDescript\":\"\"}");
        login(PLAN_D);
        MemberRankDActivity screen = start(openMineMenu("会员升级"), MemberRankDActivity.class);
        Spinner spinner = screen.findViewById(R.id.spinner);
        waitFor("grades", () -> spinner.getCount() == 4);
        settle(); // the fees
        select(spinner, 3);
        assertFalse(screen.findViewById(R.id.btn_upgrade).isClickable());
        select(spinner, 2);
        assertTrue(screen.findViewById(R.id.btn_upgrade).isClickable());
    }

    @Test
    public void planDListsGradesAndAnUpgradeEndsUnpaid() throws Exception {
        login(PLAN_D);
        MemberRankDActivity screen = start(openMineMenu("会员升级"), MemberRankDActivity.class);
        Spinner spinner = screen.findViewById(R.id.spinner);
        waitFor("grades", () -> spinner.getCount() == 3);
        // The spinner rows show each grade's remark in the order of the grade list.
        assertEquals("代理", spinner.getItemAtPosition(1));
        assertEquals("合伙人", spinner.getItemAtPosition(2));
        assertEquals(DESCRIPTION, text(screen, R.id.tv_desc));
        assertEquals("普通会员", text(screen, R.id.user_level));
        settle(); // the fees

        select(spinner, 1);
        click(screen, R.id.btn_upgrade);
        // Row 1 is the agent grade, whose fee is ¥199.0.
        confirmUpgrade(screen, "普通会员升级代理", "¥199.0");
        waitForToast("支付失败");
        assertEquals("User_Common", serverRole());
    }
}
