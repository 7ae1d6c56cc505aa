/*
 * Tests the deposit list and returning a deposit. The list is driven through a controller so it
 * can be paused and resumed after the details screen finishes, which reloads the rows with the new
 * status. The details screen is then opened a second time to check that its apply button is locked
 * while the return is under review.
 */
package com.galverex.unicorn.team;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.galverex.unicorn.AppTest;
import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.team.DepositDetailsActivity;
import com.galverex.unicorn.activity.team.MyDepositActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J59: deposits from the Mine tab (保证金), return applied for. */
public class DepositTest extends AppTest {

    @Test
    public void depositReturnIsAppliedFor() throws Exception {
        login(DEMO);
        Intent menu = openMineMenu("保证金");
        // The 保证金 menu entry must open MyDepositActivity.
        assertEquals(MyDepositActivity.class.getName(), menu.getComponent().getClassName());
        ActivityController<MyDepositActivity> controller = Robolectric.buildActivity(MyDepositActivity.class, menu).setup();
        MyDepositActivity deposits = controller.get();
        RecyclerView list = deposits.findViewById(R.id.recyclerView);
        // The total line counts deposits (1 here) and fills in after loading, so it is polled.
        waitFor("deposits", () -> "您有1笔保证金".equals(text(deposits, R.id.tv_total)));
        // a row tapped while the list reloads (no position until laid out again) opens nothing
        tapWhileReloading(list, "服务商保证金");
        // A tap during the reload starts nothing.
        assertNull(shadowOf(deposits).getNextStartedActivity());

        row(list, "服务商保证金").performClick();
        Intent intent = started(deposits, DepositDetailsActivity.class);
        // The deposit's id is passed as PARAM_GID.
        assertEquals("D1001", intent.getStringExtra(DepositDetailsActivity.PARAM_GID));
        DepositDetailsActivity details = start(intent, DepositDetailsActivity.class);
        waitFor("rule", () -> !text(details, R.id.tv_rule).isEmpty());
        assertEquals("您已满足条件，可申请退回保证金", text(details, R.id.tv_hint));
        details.findViewById(R.id.btn_apply).performClick();
        confirmAlert();
        waitForToast("已提交申请，请耐心等待审核");
        // An accepted application closes the details screen.
        assertTrue(details.isFinishing());

        // back on the list (reloaded on resume) the deposit is being returned: its details can't apply again
        controller.pause().resume();
        // After resume the list reloads, and the row's status becomes 退回审核中.
        waitFor("退回审核中", () -> row(list, "退回审核中") != null);
        row(list, "服务商保证金").performClick();
        DepositDetailsActivity again = start(started(deposits, DepositDetailsActivity.class), DepositDetailsActivity.class);
        Button apply = again.findViewById(R.id.btn_apply);
        assertEquals("退回中", apply.getText().toString());
        // While the return is under review the button is relabelled 退回中 and disabled, so no second
        // application can be made.
        assertFalse(apply.isEnabled());
    }
}
