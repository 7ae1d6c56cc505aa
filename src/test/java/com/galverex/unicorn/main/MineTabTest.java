/*
 * Tests the mine tab of MainActivity, and its other layout MineFragments, against the backend:
 * profile text, level and monthly earnings, the logged-out header, switching to the sub account
 * through a dialog, and the tool, order and customer-service menus. openMine clicks the tab and
 * waits until user_phone shows the expected nick; the later steps rely on that before they read
 * other fields. Tests that check started screens call dropStarted first, so they see only the
 * intents from their own clicks. MineFragments is added by hand to the main container so it runs
 * inside a real main screen.
 */
package com.galverex.unicorn.main;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.MainActivity;
import com.galverex.unicorn.activity.coupon.WebActivity;
import com.galverex.unicorn.activity.order.OrderActivity;
import com.galverex.unicorn.activity.team.MyTeamHActivity;
import com.galverex.unicorn.activity.user.BindPhoneActivity;
import com.galverex.unicorn.activity.user.LoginActivity;
import com.galverex.unicorn.fragment.MineFragments;
import com.galverex.unicorn.global.MyConfig;
import com.galverex.unicorn.model.FundBean;
import com.galverex.unicorn.tool.SharedPref;
import com.m7.imkfsdk.MyCustomerServiceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab: profile and earnings (J41), account switch (J42), tool and order menus (J43), customer service (J44). */
public class MineTabTest extends MainScreens {

    private static String text(View root, int id) {
        // Casts the view to TextView and returns its text as a String, so it can be compared with
        // equals or a regex.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the mine tab of a started main screen and waits for the profile of nick. */
    private static View openMine(MainActivity main, String nick) {
        main.findViewById(R.id.main_radio_button_mine).performClick();
        idleFor(10);
        View mine = tab(main, R.id.main_radio_button_mine).getView();
        // The profile counts as ready when user_phone holds the nick; logged out, it holds a login
        // prompt instead.
        waitFor("profile of " + nick, () -> nick.equals(text(mine, R.id.user_phone)));
        return mine;
    }

    @Test
    public void showsProfileAndEarnings() throws Exception {
        savedLogin(DEMO, PWD);
        View mine = openMine(startMain().get(), "演示用户");
        // Each wait names the server call whose reply fills that field; the level text is asserted
        // only after the reference number has appeared.
        waitFor("level (GetRoleRemark)", () -> text(mine, R.id.user_reference_number).startsWith("ID："));
        assertEquals("服务商", text(mine, R.id.user_level));
        waitFor("earnings (MonthStatistic)", () -> text(mine, R.id.tv_thisMonthIncome).startsWith("¥"));
        // The estimate carries a ¥ sign and an optional decimal part, e.g. ¥12 or ¥12.50; cash
        // must match the same number pattern without the sign.
        assertTrue(text(mine, R.id.tv_thisMonthEstimate).matches("¥\\d+(\\.\\d+)?"));
        assertTrue(text(mine, R.id.tv_cash).matches("\\d+(\\.\\d+)?"));
    }

    /** MineFragments, the mine tab's other layout, added to a main screen. */
    private static View otherMine(MainActivity main) {
        MineFragments fragment = new MineFragments();
        // commitNow adds the fragment synchronously, so getView returns its view once the call
        // returns.
        main.getSupportFragmentManager().beginTransaction().add(R.id.main_fragment_container, fragment).commitNow();
        return fragment.getView();
    }

    @Test
    public void otherMineLayoutShowsThisMonthsIncome() throws Exception {
        login(DEMO, PWD);
        // The expected figures are read straight from MonthStatistic after login, without going
        // through the UI.
        FundBean fund = FundBean.objectFromData(call("MonthStatistic").getDataJson());
        // Estimate and income must differ by more than 0.001; otherwise the checks below could not
        // tell which field shows which figure.
        assertNotEquals(fund.getThisMonthEstimate(), fund.getThisMonthIncome(), 0.001);
        View mine = otherMine(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The expected text is ¥ joined to the double's string form, e.g. 12.5 becomes ¥12.5.
        String estimate = "¥" + fund.getThisMonthEstimate();
        waitFor("earnings (MonthStatistic)", () -> estimate.equals(text(mine, R.id.tv_thisMonthEstimate)));
        assertEquals("¥" + fund.getThisMonthIncome(), text(mine, R.id.tv_thisMonthIncome));
    }

    @Test
    public void otherMineLayoutSendsAUserWithoutPhoneToBindOne() throws Exception {
        loginWeChatOnly(); // GetSession answers phone ""
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View mine = otherMine(main);
        dropStarted(main); // what the start-up started
        // With no phone bound, tapping cash starts BindPhoneActivity with action_bind_phone.
        mine.findViewById(R.id.btn_cash).performClick();
        assertEquals("action_bind_phone", started(main, BindPhoneActivity.class).getStringExtra("action_type"));
    }

    @Test
    public void loggedOutHeaderAsksToLogIn() {
        MainActivity main = startMain().get();
        main.findViewById(R.id.main_radio_button_mine).performClick();
        idleFor(10);
        View mine = tab(main, R.id.main_radio_button_mine).getView();
        // Logged out, user_phone holds a login prompt instead of a nick, and tapping the avatar
        // opens the login screen.
        assertEquals("点击头像登录", text(mine, R.id.user_phone));
        mine.findViewById(R.id.user_icon).performClick();
        started(main, LoginActivity.class);
    }

    @Test
    public void switchesToTheSubAccount() throws Exception {
        savedLogin(DEMO, PWD);
        MainActivity main = startMain().get();
        View mine = openMine(main, "演示用户");
        // The token is captured before the switch so it can be compared afterwards.
        String session = SharedPref.get("token", "");

        mine.findViewById(R.id.action_change).performClick();
        // The dialog counts as loaded only once it is showing and contains the account list.
        waitFor("account list (GetMemberList)", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView accounts = dialog.findViewById(R.id.recyclerView);
        assertEquals("the demo user and its sub account", 2, items(accounts));
        row(accounts, "演示子账号"); // lays the rows out
        View other = null;
        for (int i = 0; i < accounts.getChildCount(); i++) {
            // The current account's row shows iv_status; the loop keeps the last row without it,
            // which is the sub account when there are exactly two rows.
            if (accounts.getChildAt(i).findViewById(R.id.iv_status).getVisibility() != View.VISIBLE) {
                other = accounts.getChildAt(i); // the one not marked as current
            }
        }
        // If every row were marked, other would stay null and this call would throw.
        other.performClick();
        waitFor("profile of the sub account", () -> "演示子账号".equals(text(mine, R.id.user_phone)));
        // A changed token shows the switch opened a new session, not just a new name.
        assertNotEquals(session, SharedPref.get("token", ""));
    }

    @Test
    public void toolAndOrderMenusOpenTheirScreens() throws Exception {
        savedLogin(DEMO, PWD);
        MainActivity main = startMain().get();
        View mine = openMine(main, "演示用户");
        RecyclerView tools = mine.findViewById(R.id.recycle_utils);
        RecyclerView orders = mine.findViewById(R.id.recycle_order);
        waitFor("menus (GetSysCfgListApp2)", () -> row(tools, "我的团队") != null);
        dropStarted(main); // what the start-up started

        // menus tapped while they reload (no position until laid out again) open nothing
        tapWhileReloading(orders, "淘宝订单");
        tapWhileReloading(tools, "我的团队");
        assertNull(shadowOf(main).getNextStartedActivity());

        row(tools, "我的团队").performClick();
        Intent team = started(main, MyTeamHActivity.class);
        assertEquals("the whole team", "0", team.getStringExtra("grade"));
        // The team screen is also started with that intent, to check that it sets up with these
        // extras.
        Robolectric.buildActivity(MyTeamHActivity.class, team).setup();

        row(orders, "淘宝订单").performClick();
        // The order entry passes its own label as the action extra.
        assertEquals("淘宝订单", started(main, OrderActivity.class).getStringExtra("action"));

        row(tools, "常见问题").performClick(); // a web page entry
        Intent web = started(main, WebActivity.class);
        assertEquals("常见问题", web.getStringExtra("title"));
        // Web entries pass a title and a url; the url is checked only by its ending path.
        assertTrue(web.getStringExtra("url").endsWith("pages/help/faq.html"));
    }

    @Test
    public void customerServiceGetsTheImKeyOfTheServer() throws Exception {
        savedLogin(DEMO, PWD);
        // A normal start: Mine's menus come in (Mine added hidden) before the user first opens 我的
        MainActivity main = startMain().get();
        // The Mine fragment's view exists before the tab is tapped, so the tool list can be
        // watched straight away.
        RecyclerView tools = tab(main, R.id.main_radio_button_mine).getView().findViewById(R.id.recycle_utils);
        waitFor("menus", () -> items(tools) > 0);
        main.findViewById(R.id.main_radio_button_mine).performClick();
        // executePendingTransactions runs the tab switch at once, before the wait for the key.
        main.getSupportFragmentManager().executePendingTransactions();
        // IM_APP_KEY is reset to a placeholder before each test, so seeing the server's value
        // shows that this start fetched it.
        waitFor("IM key (GetSystemSet)", () -> "7moor-im-app-key-0001".equals(MyConfig.IM_APP_KEY));
        waitFor("专属客服", () -> row(tools, "专属客服") != null);
        dropStarted(main); // what the start-up started

        row(tools, "专属客服").performClick();
        Intent chat = started(main, MyCustomerServiceActivity.class);
        // The chat screen receives the key and the profile nick as extras.
        assertEquals("7moor-im-app-key-0001", chat.getStringExtra("appKey"));
        assertEquals("演示用户", chat.getStringExtra("nickName"));
    }
}
