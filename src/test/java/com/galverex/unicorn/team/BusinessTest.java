/*
 * Tests the business-cooperation flows: picking an upgrade type, reading its rules, applying for
 * it, and applying for an operation centre by region. pickType runs BusinessActivity's type dialog
 * and returns the UpgradeRuleActivity intent; rules starts that screen and waits for its text;
 * beijingCounties goes on from the 运营中心 rules into AgentApplyActivity, two levels deep. Results
 * are read from the toast after the confirmation dialog, and from whether the screen finishes. The
 * last two tests cover rows recycled after going back, and a type dialog restored by recreating
 * the activity.
 */
package com.galverex.unicorn.team;

import android.app.DialogFragment;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galverex.unicorn.AppTest;
import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.team.AgentApplyActivity;
import com.galverex.unicorn.activity.team.BusinessActivity;
import com.galverex.unicorn.activity.team.UpgradeRuleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J52 (upgrade type, rules, apply) and J53 (operation centre by region), from the Mine tab (商务合作). */
public class BusinessTest extends AppTest {

    /** BusinessActivity: picks the type in SelectBusinessDialog and confirms; returns the Intent it starts. */
    private static Intent pickType(String typeName) {
        BusinessActivity business = start(openMineMenu("商务合作"), BusinessActivity.class);
        business.findViewById(R.id.action_select_level).performClick();
        // Lets the dialog come up so that getLatestDialog returns it.
        ShadowLooper.idleMainLooper();
        RecyclerView levels = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        row(levels, typeName).performClick();
        // The pick alone starts nothing; confirming is what starts UpgradeRuleActivity.
        business.findViewById(R.id.tv_confirm).performClick();
        return started(business, UpgradeRuleActivity.class);
    }

    private static UpgradeRuleActivity rules(Intent intent) {
        UpgradeRuleActivity rules = start(intent, UpgradeRuleActivity.class);
        // The rule text stays empty until the answer arrives, so non-empty text means the screen
        // has loaded.
        waitFor("rule", () -> !text(rules, R.id.tv_rule).isEmpty());
        return rules;
    }

    /** AgentApplyActivity from the 运营中心 rules, drilled down to the counties of 北京市. */
    private static AgentApplyActivity beijingCounties() {
        UpgradeRuleActivity rules = rules(pickType("运营中心"));
        rules.findViewById(R.id.btn_apply).performClick();
        AgentApplyActivity apply = start(started(rules, AgentApplyActivity.class), AgentApplyActivity.class);
        RecyclerView regions = apply.findViewById(R.id.recyclerView);
        waitFor("provinces", () -> row(regions, "北京市") != null);
        // The first tap opens the cities of 北京市 and the second opens the counties of the city with
        // the same name; this is why the tests then see three tabs.
        row(regions, "北京市").performClick();
        row(regions, "北京市").performClick();
        return apply;
    }

    @Test
    public void upgradeToOperatorShowsRulesAndApplies() throws Exception {
        login(DEMO);
        Intent intent = pickType("运营商");
        // 运营商 is sent as type 12; the default of 0 catches a missing extra.
        assertEquals(12, intent.getIntExtra("type", 0));
        UpgradeRuleActivity rules = rules(intent);
        assertTrue(text(rules, R.id.tv_rule).contains("直推服务商"));
        assertEquals("您已满足条件，可申请升级", text(rules, R.id.tv_hint));
        // The deposit row is matched on its full text, including the currency sign.
        assertNotNull(row(rules.findViewById(R.id.recyclerView), "保证金：\u00A52000.00"));

        rules.findViewById(R.id.btn_apply).performClick();
        confirmAlert();
        waitForToast("已提交申请，请耐心等待审核");
        // A submission that succeeds closes the rules screen.
        assertTrue(rules.isFinishing());
    }

    @Test
    public void upgradeRefusedWhenNotAStepUpOrRuleUnmet() throws Exception {
        login(DEMO);
        // the demo member is a 服务商 already
        UpgradeRuleActivity rules = rules(pickType("服务商"));
        rules.findViewById(R.id.btn_apply).performClick();
        confirmAlert();
        waitForToast("您已是服务商，无需申请");
        // A refused application leaves the screen open.
        assertFalse(rules.isFinishing());

        // a 服务商 without a directly invited 服务商 cannot become 运营商
        login("13900000003");
        // The intent is built by hand with type 12, going straight to the rules and skipping the
        // type dialog.
        Intent intent = new Intent().setClassName("com.galverex.unicorn", UpgradeRuleActivity.class.getName())
                .putExtra("type", 12);
        UpgradeRuleActivity other = rules(intent);
        // The hint counts invited 服务商: 0 so far, 1 short of the requirement.
        assertEquals("已直推服务商 0 人，还差 1 人可申请升级", text(other, R.id.tv_hint));
        other.findViewById(R.id.btn_apply).performClick();
        confirmAlert();
        waitForToast("直推服务商人数不足（0/1），暂不能申请");
        assertFalse(other.isFinishing());
    }

    @Test
    public void operationCentreIsAppliedForByCounty() throws Exception {
        login(DEMO);
        AgentApplyActivity apply = beijingCounties();
        RecyclerView regions = apply.findViewById(R.id.recyclerView);
        TabLayout tabs = apply.findViewById(R.id.tabLayout);
        // One tab per level taken: province, city, county.
        assertEquals(3, tabs.getTabCount());

        // 朝阳区 has its operation centre already: its button is off
        assertFalse(row(regions, "朝阳区").findViewById(R.id.btn_apply).isEnabled());
        View dongcheng = row(regions, "东城区").findViewById(R.id.btn_apply);
        assertTrue(dongcheng.isEnabled());
        dongcheng.performClick();
        confirmAlert();
        waitForToast("已提交申请，请耐心等待审核");
        assertTrue(apply.isFinishing());
    }

    @Test
    public void regionRowsShowTheirOwnDataAfterGoingBack() throws Exception {
        // Seeded before login so that the lists come from this tree: 北京市, holding a city of the
        // same name with two counties, and 香港特别行政区 with no children.
        Backend.seed("regions", "[{\"regionId\":110000,\"name\":\"北京市\",\"agent\":\"\",\"childList\":["
                + "{\"regionId\":110100,\"name\":\"北京市\",\"agent\":\"\",\"childList\":["
                + "{\"regionId\":110101,\"name\":\"东城区\",\"agent\":\"\",\"childList\":[]},"
                + "{\"regionId\":110105,\"name\":\"朝阳区\",\"agent\":\"\",\"childList\":[]}]}]},"
                + "{\"regionId\":810000,\"name\":\"香港特别行政区\",\"agent\":\"\",\"childList\":[]}]");
        login(DEMO);
        AgentApplyActivity apply = beijingCounties();
        RecyclerView regions = apply.findViewById(R.id.recyclerView);
        TabLayout tabs = apply.findViewById(R.id.tabLayout);
        // a county tapped while the list reloads (no position until laid out again) selects nothing
        tapWhileReloading(regions, "东城区");
        // A tap that lands while the list reloads adds no fourth tab.
        assertEquals(3, tabs.getTabCount());

        // back on the provinces, 香港 (which binds no data) shows no county of the recycled rows
        tabs.getTabAt(0).select();
        // Tab 0 brings the province list back.
        assertNotNull(row(regions, "北京市"));
        // The recycled rows must show nothing from the county level.
        assertNull(row(regions, "东城区"));
        assertNull(row(regions, "朝阳区"));
    }

    /** The type list restored with the screen (a rotation) has lost the screen's listener: a pick just closes it. */
    @Test
    public void typeListRestoredWithTheScreenClosesOnAPick() throws Exception {
        login(DEMO);
        ActivityController<BusinessActivity> business =
                Robolectric.buildActivity(BusinessActivity.class, openMineMenu("商务合作")).setup();
        business.get().findViewById(R.id.action_select_level).performClick();
        ShadowLooper.idleMainLooper();
        // recreate destroys the activity and restores it, and the dialog fragment is restored with
        // it, found again by its tag.
        business.recreate();
        DialogFragment levels = (DialogFragment) business.get().getFragmentManager().findFragmentByTag("SelectBusinessDialog");
        row(levels.getDialog().findViewById(R.id.recyclerView), "运营商").performClick();
        ShadowLooper.idleMainLooper();
        // The pick closes the restored dialog; isAdded being false shows it was dismissed.
        assertFalse(levels.isAdded());
    }
}
