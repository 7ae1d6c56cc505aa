package com.galverex.unicorn.wallet;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.MainActivity;
import com.galverex.unicorn.activity.wallet.FundDetailsActivity;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.dialog.FundSelectDialog;
import com.galverex.unicorn.dialog.MyDatePickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J46: fund details from the Mine tab, grouped by day, with the filters of FundSelectDialog. */
public class FundDetailsTest extends WalletScreens {

    static FundDetailsActivity openFundDetails() {
        MainActivity main = mine();
        waitFor("fund details link", () -> main.findViewById(R.id.action_funds_details).getVisibility() == View.VISIBLE);
        return open(main, R.id.action_funds_details, FundDetailsActivity.class);
    }

    /** Opens the filter dialog of button id and taps the option text. */
    static void pick(FundDetailsActivity screen, int id, String option) {
        click(screen, id);
        FundSelectDialog select = dialog(screen, "FundSelectDialog");
        tapText(select.getDialog().getWindow().getDecorView(), option);
    }

    @Test
    public void groupedByDayAndFilteredBySettlement() throws Exception {
        login(DEMO);
        FundDetailsActivity screen = openFundDetails();
        // today's own order is always in this month's list, under its day's header
        String today = String.format("%02d日", LocalDate.now().getDayOfMonth());
        waitFor("rows", () -> listTexts(screen, R.id.recyclerView).contains(today));
        assertTrue(listTexts(screen, R.id.recyclerView).stream().anyMatch(t -> t.matches("收入：[0-9.]+ 退款：[0-9.]+ ")));
        // an order row fills the list's width (so its order number is shown whole)
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        View order = null;
        for (int i = 0; order == null && i < list.getChildCount(); i++) {
            order = list.getChildAt(i).findViewById(R.id.tv_order_num) != null ? list.getChildAt(i) : null;
        }
        assertEquals(list.getWidth(), order.getWidth());

        pick(screen, R.id.action_status_select, "已结算");
        waitFor("settled only", () -> !listTexts(screen, R.id.recyclerView).contains("未结算")
                || screen.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
        pick(screen, R.id.action_status_select, "未结算");
        waitFor("unsettled only", () -> listTexts(screen, R.id.recyclerView).contains("未结算"));
        List<String> rows = listTexts(screen, R.id.recyclerView);
        assertFalse(rows.toString(), rows.contains("已结算") || rows.contains("退款"));
        assertTrue(rows.contains(today));
    }

    @Test
    public void buyerNicknameWithAPercentSignIsShown() throws Exception {
        login(DEMO);
        ParameterFactory nick = new ParameterFactory(com.galverex.unicorn.global.User.session, "SetMemberInfo");
        nick.putParam("nick", "好评100%");
        post(nick);
        FundDetailsActivity screen = openFundDetails();
        waitFor("own order row", () -> listTexts(screen, R.id.recyclerView).stream()
                .anyMatch(t -> t.startsWith("下单人：好评100% (")));
    }

    /**
     * A 普通会员 sees no 被动单 in the income-type filter; 分享单 must still ask for second-level orders (orderType 3),
     * not direct members' ones: the member's only rebate is from a direct member's order.
     */
    @Test
    public void shareOrdersOfANormalMemberAreSecondLevelOrders() throws Exception {
        register("13700000001", "H", "GX100011"); // a direct member of MEMBER (13900000001, 普通会员)
        ParameterFactory claim = new ParameterFactory(com.galverex.unicorn.global.User.session, "SeekBackOrder");
        claim.putParam("orderNum", "2019061299001"); // an order of yesterday that no member has yet
        post(claim);
        com.galverex.unicorn.global.User.clear();

        login(MEMBER);
        FundDetailsActivity screen = openFundDetails();
        boolean yesterdayThisMonth = LocalDate.now().minusDays(1).getMonth() == LocalDate.now().getMonth();
        if (yesterdayThisMonth) {
            waitFor("the direct member's order", () -> listTexts(screen, R.id.recyclerView).stream()
                    .anyMatch(t -> t.endsWith("(直属团队)")));
        }

        click(screen, R.id.action_type_select);
        FundSelectDialog select = dialog(screen, "FundSelectDialog");
        View options = select.getDialog().getWindow().getDecorView();
        layout(options);
        List<String> shown = texts(options);
        assertTrue(shown.toString(), shown.contains("分享单") && !shown.contains("被动单"));
        tapText(options, "分享单");
        waitFor("no share orders", () -> screen.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
        assertTrue("分享单".equals(text(screen, R.id.action_type_select)));
    }

    /** Pickers restored with the screen (a rotation) come back without the screen's listener: a tap must not crash. */
    @Test
    public void pickersRestoredWithTheScreenStillAnswer() throws Exception {
        login(DEMO);
        MainActivity main = mine();
        waitFor("fund details link", () -> main.findViewById(R.id.action_funds_details).getVisibility() == View.VISIBLE);
        click(main, R.id.action_funds_details);
        ActivityController<FundDetailsActivity> screen =
                Robolectric.buildActivity(FundDetailsActivity.class, started(main)).setup();
        click(screen.get(), R.id.btn_selectDate);
        dialog(screen.get(), "MyDatePickerDialog");
        screen.recreate();
        MyDatePickerDialog date = dialog(screen.get(), "MyDatePickerDialog");
        date.getDialog().findViewById(R.id.btn_confirm).performClick();
        idleFor(10);
        assertFalse(date.isAdded());

        click(screen.get(), R.id.action_status_select);
        dialog(screen.get(), "FundSelectDialog");
        screen.recreate();
        FundSelectDialog select = dialog(screen.get(), "FundSelectDialog");
        tapText(select.getDialog().getWindow().getDecorView(), "已结算");
        select.getDialog().findViewById(R.id.action_cancel).performClick();
        idleFor(10);
        assertFalse(select.isAdded());
    }
}
