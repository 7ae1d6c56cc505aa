package com.galverex.unicorn.team;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.galverex.unicorn.AppTest;
import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.coupon.WebActivity;
import com.galverex.unicorn.activity.team.HelpActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J60: the help list from the Mine tab (新手教程); a row opens its page in WebActivity. */
public class HelpTest extends AppTest {

    @Test
    public void helpRowsOpenTheirPages() throws Exception {
        login(DEMO);
        Intent intent = openMineMenu("新手教程");
        assertEquals(0, intent.getIntExtra(HelpActivity.PARAM_TYPE, -1));
        HelpActivity help = start(intent, HelpActivity.class);
        RecyclerView list = help.findViewById(R.id.recyclerView);
        // the first page of type 0 (it asked for page 20 before, past the end)
        waitFor("help rows", () -> row(list, "如何提现到支付宝") != null);
        assertEquals(4, list.getAdapter().getItemCount());

        tapWhileReloading(list, "如何提现到支付宝");
        assertNull(shadowOf(help).getNextStartedActivity());
        row(list, "如何提现到支付宝").performClick();
        String url = started(help, WebActivity.class).getStringExtra("url");
        assertTrue(url, url.startsWith("http") && url.endsWith("pages/help/withdraw.html"));
    }
}
