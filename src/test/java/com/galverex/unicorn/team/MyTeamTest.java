/*
 * Tests the team list, remarks and a member's orders. openTeam signs in, opens the list and stores
 * its RecyclerView in the static field team; editRemark and the tests read that field, so each
 * test must call openTeam first. The order tests open ChildOrderActivity from a member row and
 * check its tabs, including a next page that answers after the tab has changed.
 */
package com.galverex.unicorn.team;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galverex.unicorn.AppTest;
import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.team.ChildOrderActivity;
import com.galverex.unicorn.activity.team.MyTeamHActivity;

import org.junit.Test;

import java.lang.reflect.Method;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J55 (team list and status tabs), J56 (remark), J57 (a member's orders), from the Mine tab (我的团队). */
public class MyTeamTest extends AppTest {

    /**
     * Set by openTeam and read by the helpers and tests; it keeps the previous test's list until
     * openTeam runs again.
     */
    private static RecyclerView team;

    private static MyTeamHActivity openTeam() throws Exception {
        login(DEMO);
        MyTeamHActivity screen = start(openMineMenu("我的团队"), MyTeamHActivity.class);
        team = screen.findViewById(R.id.recyclerView);
        // 小美 showing means the first load has finished.
        waitFor("team rows", () -> row(team, "小美") != null);
        return screen;
    }

    /** Taps the remark of the member shown as nick, types text and confirms. */
    private static void editRemark(String nick, String text) {
        // Each member row has its own remark view; tapping it opens the dialog that typeInDialog
        // fills in and confirms.
        row(team, nick).findViewById(R.id.tv_remarks).performClick();
        typeInDialog(text);
    }

    @Test
    public void teamListFiltersByStatus() throws Exception {
        MyTeamHActivity screen = openTeam();
        // two levels: 5 invited directly, 3 by them
        assertEquals(8, team.getAdapter().getItemCount());
        // Tab 3 is 已暂停, as its wait label says.
        TabLayout tabs = screen.findViewById(R.id.tl_type);
        tabs.getTabAt(3).select();
        // The filter reloads asynchronously: 小美 disappearing marks the new list, which holds only
        // 晓雯.
        waitFor("已暂停 only", () -> row(team, "小美") == null);
        assertEquals(1, team.getAdapter().getItemCount());
        assertNotNull(row(team, "晓雯"));

        // back on 全部, the row recycled from 晓雯 (运营商) shows its own member's role only
        tabs.getTabAt(0).select();
        // Waits for both the full count and a known row, so that the rows are bound again.
        waitFor("all members", () -> team.getAdapter().getItemCount() == 8 && row(team, "小美") != null);
        int operators = 0;
        // Only attached children are checked; exactly one 运营商 means no recycled row kept 晓雯's
        // role.
        for (int i = 0; i < team.getChildCount(); i++) {
            operators += "运营商".equals(((TextView) team.getChildAt(i).findViewById(R.id.tv_type)).getText().toString()) ? 1 : 0;
        }
        assertEquals(1, operators);
    }

    @Test
    public void remarkIsEdited() throws Exception {
        openTeam();
        editRemark("老王", "区域负责人");
        waitForToast("修改备注成功");
        // The new remark replaces the old one in the member's row.
        assertNotNull(row(team, "区域负责人"));
    }

    @Test
    public void remarkOverTwentyCharactersIsRefused() throws Exception {
        openTeam();
        // Each half is 13 characters, so 26 in all, over the 20 allowed.
        editRemark("老王", "这是一条超过二十个字的备注这是一条超过二十个字的备注");
        waitForToast("备注不能超过20个字");
        // The refused text must not appear in any row.
        assertNull(row(team, "这是一条超过二十个字的备注这是一条超过二十个字的备注"));
    }

    @Test
    public void memberRowOpensTheMembersOrders() throws Exception {
        MyTeamHActivity screen = openTeam();
        tapWhileReloading(team, "老王");
        assertNull(shadowOf(screen).getNextStartedActivity());
        row(team, "老王").performClick();
        Intent intent = started(screen, ChildOrderActivity.class);
        // The member's account, 13900000003, identifies whose orders to load.
        assertEquals("13900000003", intent.getStringExtra(ChildOrderActivity.PARAM_ACCOUNT));
        ChildOrderActivity orders = start(intent, ChildOrderActivity.class);
        assertEquals("老王的订单", ((android.support.v7.widget.Toolbar) orders.findViewById(R.id.toolbar)).getTitle());
        RecyclerView list = orders.findViewById(R.id.recyclerView);
        // The first tab lists his one order.
        waitFor("his settled order", () -> list.getAdapter().getItemCount() == 1);

        // he has no refunded order
        ((TabLayout) orders.findViewById(R.id.tabLayout)).getTabAt(3).select();
        // Tab 3 is refunded; with no rows the empty view shows.
        View empty = orders.findViewById(R.id.emptyView);
        waitFor("empty view", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void memberOrdersTabShowsOnlyItsOwnOrdersWhenTheLastTabsNextPageAnswersLate() throws Exception {
        // Adds 12 orders for 老王, giving 13 in all, with 1 settled.
        Backend.placeOrders("13900000003", 12); // 老王: 13 orders, 1 settled
        MyTeamHActivity screen = openTeam();
        row(team, "老王").performClick();
        ChildOrderActivity orders = start(started(screen, ChildOrderActivity.class), ChildOrderActivity.class);
        RecyclerView list = orders.findViewById(R.id.recyclerView);
        // 10 rows on the first page of 13, so a second page remains.
        waitFor("first page", () -> list.getAdapter().getItemCount() == 10);

        // scrolled to the end: page 2 of 全部 is asked for; the user goes to 已结算 before it answers
        layout(list);
        // setScrollState is private; calling it with dragging and then idle imitates a scroll that
        // ends at the bottom, which asks for page 2 of 全部.
        Method scrollState = RecyclerView.class.getDeclaredMethod("setScrollState", int.class);
        scrollState.setAccessible(true);
        scrollState.invoke(list, RecyclerView.SCROLL_STATE_DRAGGING);
        scrollState.invoke(list, RecyclerView.SCROLL_STATE_IDLE);
        ((TabLayout) orders.findViewById(R.id.tabLayout)).getTabAt(2).select();
        // After switching to 已结算 the test waits for its row, then settle lets the late page-2
        // answer arrive; the count must stay 1, so that answer is not appended to this tab.
        waitFor("his settled order", () -> list.getAdapter().getItemCount() >= 1);
        settle();
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
