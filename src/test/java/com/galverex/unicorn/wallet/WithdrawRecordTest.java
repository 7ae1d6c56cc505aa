/*
 * Logs in as the demo account, opens the withdrawal history from the Mine tab and checks that its
 * rows show the Alipay destination, the amounts ¥20.00 and ¥5.00 and the states 已到账 and 已驳回.
 */
package com.galverex.unicorn.wallet;

import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.MainActivity;
import com.galverex.unicorn.activity.wallet.WithdrawRecordActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertTrue;

/** J49: the withdrawal records from the Mine tab. */
public class WithdrawRecordTest extends WalletScreens {

    @Test
    public void recordsShowAmountAndState() throws Exception {
        login(DEMO);
        MainActivity main = mine();
        WithdrawRecordActivity screen = open(main, R.id.action_history, WithdrawRecordActivity.class);
        // The rows are read only once one with 已到账 appears, so the asserts below see the loaded
        // list rather than an empty one.
        waitFor("records", () -> listTexts(screen, R.id.recyclerView).contains("已到账"));
        List<String> rows = listTexts(screen, R.id.recyclerView);
        assertTrue(rows.toString(), rows.contains("提现到支付宝 demo@alipay.example"));
        assertTrue(rows.toString(), rows.contains("¥20.00") && rows.contains("¥5.00") && rows.contains("已驳回"));
    }
}
