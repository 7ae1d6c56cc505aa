/*
 * Checks the browsing-history screen from start to finish. A member with no views sees the empty
 * view. Opening one Taobao-channel detail and then one PDD-channel detail adds two records to the
 * backend's collects. The history list then shows them newest first. Each row opens the detail
 * activity of its own platform with the same goods id.
 */
package com.galverex.unicorn.goods;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.coupon.CouponDetailActivity;
import com.galverex.unicorn.activity.coupon.HistoryActivity;
import com.galverex.unicorn.activity.coupon.PddGoodsDetailActivity;
import com.galverex.unicorn.model.CouponBean;

import org.junit.Test;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J13: browsing history (CollectList type 2), newest first; a row opens its goods again. */
public class HistoryTest extends GoodsBase {

    @Test
    public void viewedGoodsAreListedNewestFirstAndReopen() throws Exception {
        loginWithRole(MEMBER);
        // The empty view is checked before any detail is opened, because each detail start adds a
        // record and the list would no longer be empty.
        HistoryActivity empty = start(HistoryActivity.class);
        waitFor("empty view", () -> empty.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);

        start(TaobaoDetailTest.firstTaobaoGoods(), CouponDetailActivity.class);
        // Waiting for the first record before starting the second detail fixes the order of the
        // two records, so the PDD goods is the newest.
        waitFor("Taobao view logged", () -> Backend.state().collects.size() == 1);
        start(PddDetailTest.firstPddGoods(), PddGoodsDetailActivity.class);
        waitFor("PDD view logged", () -> Backend.state().collects.size() == 2);

        HistoryActivity history = start(HistoryActivity.class);
        RecyclerView rv = list(history);
        waitRows(rv, 2);
        // Newest first: the PDD goods viewed second comes first, then the Taobao goods.
        assertEquals("[家用抽纸整箱24包, 小个子显瘦高腰阔腿裤女]", titles(rv).toString());

        // Row 0 is the PDD goods, so its click must start PddGoodsDetailActivity, not the Taobao
        // detail.
        rows(rv).get(0).performClick();
        assertEquals("913000001", ((CouponBean) started(history, PddGoodsDetailActivity.class)
                .getSerializableExtra("coupon_bean")).getId());
        rows(rv).get(1).performClick();
        assertEquals("612000001", ((CouponBean) started(history, CouponDetailActivity.class)
                .getSerializableExtra("coupon_bean")).getId());

        // a row tapped while the list reloads (no position until laid out again) opens nothing
        View first = rows(rv).get(0);
        rv.getAdapter().notifyDataSetChanged();
        first.performClick();
        assertNull(shadowOf(history).getNextStartedActivity());
    }
}
