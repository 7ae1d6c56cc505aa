package com.galverex.unicorn.wallet;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.wallet.MonthlyIncomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J50: the monthly income screen from the Mine tab: settled income by year and month, and a month's figures. */
public class MonthlyIncomeTest extends WalletScreens {

    /** The screen from the Mine tab, once its year and month rows are shown. */
    private static MonthlyIncomeActivity openWithRows() throws Exception {
        login(DEMO);
        MonthlyIncomeActivity screen = start(openMineMenu("月度收入"), MonthlyIncomeActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitFor("income rows", () -> list.getAdapter().getItemCount() > 1);
        return screen;
    }

    @Test
    public void incomeByYearAndMonthThenAMonthsFigures() throws Exception {
        MonthlyIncomeActivity screen = openWithRows();
        RecyclerView list = screen.findViewById(R.id.recyclerView);

        List<String> rows = listTexts(screen, R.id.recyclerView);
        assertTrue(rows.toString(), rows.get(0).matches("\\d{4}年  ¥[0-9.]+"));
        String month = rows.get(1);
        String money = rows.get(2);
        assertTrue(rows.toString(), month.matches("\\d{1,2}月") && money.matches("¥[0-9.]+"));

        View monthRow = row(list, month);
        assertNotNull(monthRow);
        monthRow.performClick();
        RecyclerView detail = screen.findViewById(R.id.rv_detail);
        waitFor("month figures", () -> detail.getVisibility() == View.VISIBLE);
        List<String> figures = listTexts(screen, R.id.rv_detail);
        String year = rows.get(0).substring(0, 4);
        assertTrue(figures.toString(), figures.contains(year + "年" + month + "收入明细"));
        // the month's settled income (MonthStatistic) is the month's total of the year list (IncomeStatistic)
        assertEquals(money, figures.get(figures.indexOf("结算收入") + 1));
        // a figure row takes a tap (it has no listener) and opens nothing
        row(detail, "结算收入").performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** A quick double tap on a month shows the loading dialog twice: both must close with the answers. */
    @Test
    public void doubleTapOnAMonthLeavesNoLoadingDialog() throws Exception {
        MonthlyIncomeActivity screen = openWithRows();
        View monthRow = row(screen.findViewById(R.id.recyclerView), listTexts(screen, R.id.recyclerView).get(1));
        monthRow.performClick();
        monthRow.performClick();
        waitFor("month figures", () -> screen.findViewById(R.id.rv_detail).getVisibility() == View.VISIBLE);
        settle();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof ProgressDialog && d.isShowing());
        }
    }
}
