/*
 * Tests the channel goods list across platforms: the Tmall channel's price sort in both
 * directions, the login gate on the list buttons, paging at 20 goods a page, and which detail
 * screen a tap opens for each channel. Channels are picked by number through channel(n), and the
 * backend's goods list supplies the rows. The paging test adds goods to that list before starting
 * the screen.
 */
package com.galverex.unicorn.goods;

import android.support.v7.widget.RecyclerView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.coupon.CouponDetailActivity;
import com.galverex.unicorn.activity.coupon.PddGoodsDetailActivity;
import com.galverex.unicorn.activity.coupon.SearchCoupon2Activity;
import com.galverex.unicorn.activity.coupon.WebActivity;
import com.galverex.unicorn.activity.user.LoginActivity;
import com.galverex.unicorn.adapter.GoodsAdapter;
import com.galverex.unicorn.model.CouponBean;
import com.google.gson.JsonObject;

import org.junit.Test;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J11: channel goods list (CouponSearch / PDD / JD), sorts, list/grid, paging, tap by platform; J21 from the JD list. */
public class ChannelListTest extends GoodsBase {

    @Test
    public void tmallChannelSortsByPriceTogglesModeAndOpensDetail() throws Exception {
        // Channel 1 is the Tmall channel; its eight goods fit on one page.
        SearchCoupon2Activity sc = start(channel(1), SearchCoupon2Activity.class);
        RecyclerView rv = list(sc);
        waitRows(rv, 8);
        assertEquals(8, rv.getAdapter().getItemCount());

        sc.findViewById(R.id.sort_price).performClick(); // high to low
        // Waits on both the row count and the first title, because the re-sorted list arrives
        // asynchronously and the old order also has eight rows.
        waitFor("dearest first", () -> titles(rv).size() == 8 && titles(rv).get(0).equals("声阔蓝牙耳机真无线降噪运动"));
        sc.findViewById(R.id.sort_price).performClick(); // low to high
        waitFor("cheapest first", () -> titles(rv).size() == 8 && titles(rv).get(0).equals("婴儿纯棉口水巾6条装"));

        // every button needs login
        sc.findViewById(R.id.btn_list_mode).performClick();
        // Without login the mode button opens LoginActivity instead of switching the layout.
        started(sc, LoginActivity.class);
        loginWithRole(MEMBER);
        sc.findViewById(R.id.btn_list_mode).performClick();
        assertEquals(3, ((GoodsAdapter) rv.getAdapter()).getItemViewType());

        rows(rv).get(0).performClick();
        CouponBean bean = (CouponBean) started(sc, CouponDetailActivity.class).getSerializableExtra("coupon_bean");
        assertEquals("586000007", bean.getId());
    }

    @Test
    public void otherChannelOpensTheCouponDetail() {
        firstGoods(5, CouponDetailActivity.class);
    }

    @Test
    public void secondPageLoadsWhenTheChannelHasMoreThanOnePage() throws Exception {
        // 25 more Tmall goods: 33 in the channel, pages of 20
        for (int i = 0; i < 25; i++) {
            // deepCopy keeps each added goods separate from the original, so changing its id
            // leaves 586000001 intact.
            JsonObject copy = Backend.state().goods("586000001").deepCopy();
            copy.addProperty("id", String.valueOf(586100000 + i));
            Backend.state().goods.add(copy);
        }
        SearchCoupon2Activity sc = start(channel(1), SearchCoupon2Activity.class);
        RecyclerView rv = list(sc);
        // Twenty rows show first; scrolling to the end loads the remaining 13.
        waitRows(rv, 20);
        scrollToEnd(rv);
        waitRows(rv, 33);
        // A further scroll at the end must add no rows and must still turn the refresh spinner
        // off.
        scrollToEnd(rv);
        waitFor("spinner off", () -> !((android.support.v4.widget.SwipeRefreshLayout) sc.findViewById(R.id.swipeRefresh)).isRefreshing());
        assertEquals(33, rv.getAdapter().getItemCount());
    }

    @Test
    public void pddChannelOpensPddDetailAndJdChannelBuysThroughKepler() throws Exception {
        // Channel 3 is PDD: a tap opens PddGoodsDetailActivity with a bean whose origin is
        // PinDuoDuo.
        SearchCoupon2Activity pdd = start(channel(3), SearchCoupon2Activity.class);
        RecyclerView prv = list(pdd);
        waitRows(prv, 7);
        rows(prv).get(0).performClick();
        assertEquals("PinDuoDuo", ((CouponBean) started(pdd, PddGoodsDetailActivity.class)
                .getSerializableExtra("coupon_bean")).getOrigin());

        // J21: a JD goods opens its short link (BySubUnionid_JDCOM) in Kepler; the web search button goes to m.jd.com
        loginWithRole(MEMBER);
        SearchCoupon2Activity jd = start(channel(4), SearchCoupon2Activity.class);
        RecyclerView jrv = list(jd);
        waitRows(jrv, 5);
        rows(jrv).get(0).performClick();
        waitFor("Kepler opened the short link", () -> logged("KeplerApiManager", "not opened: https://u.jd.com/"));
        jd.findViewById(R.id.tv_search).performClick();
        // With no keyword entered, the search button opens the JD search page with an empty
        // keyword.
        assertEquals("https://m.jd.com/ware/search.action?keyword=", started(jd, WebActivity.class).getStringExtra("url"));
    }
}
