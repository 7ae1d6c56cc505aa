package com.galverex.unicorn.wallet;

import android.view.MotionEvent;
import android.view.View;

import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.team.MyTeamHActivity;
import com.galverex.unicorn.activity.wallet.FundDetailsActivity;
import com.galverex.unicorn.activity.wallet.MyWalletActivity;
import com.galverex.unicorn.activity.wallet.MyWalletActivitys;
import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.dialog.ExplainDialog;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.model.MyCoterieBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import backend.Backend;
import cn.carbs.android.segmentcontrolview.library.SegmentControlView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J45: the wallet overview from the Mine tab: role, income cards, the figures of 今日 and 昨日, the explanation, the
 * link to fund details.
 */
public class MyWalletTest extends WalletScreens {

    @Test
    public void overviewShowsIncomeCardsExplainsAndLinksToFundDetails() throws Exception {
        Backend.placeOrders(MEMBER, 1); // a direct member's order, a day before the test's "today"
        Backend.advanceClock(24 * 3600 * 1000L);
        Backend.placeOrders(MEMBER, 2);
        register("13700000016", "H", DEMO); // today's only new member of the team
        login(DEMO);
        MyWalletActivitys screen = start(openMineMenu("我的钱包"), MyWalletActivitys.class);
        waitFor("role", () -> "服务商".equals(text(screen, R.id.tv_user_level)));
        // the income cards (loadView) are filled from MyCoterie's MyIncome
        ResultJson coterie = Api.getApiService().doPostApp(new ParameterFactory(User.session, "MyCoterie")
                .getParamMap()).execute().body();
        MyCoterieBean.MyIncome income = MyCoterieBean.objectFromData(coterie.getDataJson()).getMyIncome();
        assertTrue(income.getThisAllEstimate() > 0);
        String estimate = String.format(Locale.SIMPLIFIED_CHINESE, "¥%.2f", income.getThisAllEstimate());
        waitFor("income cards", () -> estimate.equals(text(screen, R.id.tv_curr_income)));
        assertEquals(income.getTodayOrderCount() + "笔", text(screen, R.id.tv_today_order));

        // 今日 (shown first) and 昨日: orders and new members of each day (昨日 also has the seed's two orders of "today")
        assertEquals("2", text(screen, R.id.today_order_count));
        assertEquals("1", text(screen, R.id.menber_count));
        View segments = screen.findViewById(R.id.segmentcontrolview);
        layout(segments);
        segments.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, segments.getWidth() / 2f, 1, 0));
        assertEquals("3", text(screen, R.id.today_order_count));
        assertEquals("0", text(screen, R.id.menber_count));

        click(screen, R.id.iv_apply_explain);
        ExplainDialog explain = dialog(screen, "MyWalletActivity");
        explain.dismiss();

        click(screen, R.id.ll_income_detail);
        started(screen, FundDetailsActivity.class);
    }

    @Test
    public void tapsWhileTheTeamFiguresAreMissingDoNothing() throws Exception {
        User.session = "ended-session"; // the figures do not load (MyCoterie answers an error)
        MyWalletActivitys screen = Robolectric.buildActivity(MyWalletActivitys.class).setup().get();
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        waitFor("the three errors", () -> ShadowToast.shownToastCount() >= 3);
        // 昨日 stays unselected; 运营商 and 服务商 start nothing
        SegmentControlView segments = screen.findViewById(R.id.segmentcontrolview);
        layout(segments);
        segments.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, segments.getWidth() / 2f, 1, 0));
        assertEquals(0, segments.getSelectedIndex());
        click(wallet, R.id.action_manager);
        click(wallet, R.id.action_service);
        assertNull(shadowOf(wallet).getNextStartedActivity());

        // once the figures load, 服务商 opens the team's service providers
        login(DEMO);
        MyWalletActivity loaded = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        waitFor("role", () -> "服务商".equals(text(loaded, R.id.tv_user_level)));
        click(loaded, R.id.action_service);
        assertEquals("1", started(loaded, MyTeamHActivity.class).getStringExtra("grade"));
    }
}
