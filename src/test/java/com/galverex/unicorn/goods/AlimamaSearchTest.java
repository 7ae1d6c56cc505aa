/*
 * Tests the Alimama keyword search screen. An empty query shows the server's prompt, a keyword
 * fills full-width rows, and scrolling to an empty next page keeps the first page. A tap opens the
 * detail and records the view in the backend. A second test checks that a later search replaces an
 * earlier one still in flight.
 */
package com.galverex.unicorn.goods;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.coupon.CouponDetailActivity;
import com.galverex.unicorn.activity.coupon.SearchCouponActivity;

import org.junit.Test;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J12: Alimama coupon search (SearchAlimama) by keyword; a tap logs the view (SetCollect2) and opens the detail. */
public class AlimamaSearchTest extends GoodsBase {

    @Test
    public void keywordFindsCouponGoodsInFullWidthRowsAndOpensDetail() throws Exception {
        loginWithRole(MEMBER);
        SearchCouponActivity sca = start(SearchCouponActivity.class);
        // Opening the screen already searches with no keyword, and the refusal shows as this
        // toast.
        waitFor("no keyword yet: S=-82 message", () -> "请输入要搜索的商品关键词".equals(toast()));

        ((EditText) sca.findViewById(R.id.et_keyword)).setText("零食");
        sca.findViewById(R.id.btn_search).performClick();
        RecyclerView rv = list(sca);
        waitRows(rv, 2);
        assertEquals("[三只坚果每日坚果混合果仁750g, 网红辣条大礼包零食组合]", titles(rv).toString());
        // A row wider than half the list means one goods per row, not a grid.
        assertTrue(rows(rv).get(0).getWidth() > rv.getWidth() / 2); // one goods a row
        scrollToEnd(rv); // the second page is empty: the first page stays
        settle();
        assertEquals(View.VISIBLE, rv.getVisibility());

        rows(rv).get(1).performClick();
        Intent detail = started(sca, CouponDetailActivity.class);
        assertEquals("ali", detail.getStringExtra("type"));
        // The view is recorded asynchronously, so the test polls the backend's collects for the
        // tapped goods' id.
        waitFor("view logged", () -> Backend.state().collects.stream().anyMatch(c -> "612000002".equals(c.get("id").getAsString())));
    }

    @Test
    public void aNewSearchShowsOnlyItsOwnGoods() {
        SearchCouponActivity sca = start(SearchCouponActivity.class);
        waitFor("no keyword yet: S=-82 message", () -> "请输入要搜索的商品关键词".equals(toast()));
        ((EditText) sca.findViewById(R.id.et_keyword)).setText("零食");
        sca.findViewById(R.id.btn_search).performClick();
        ((EditText) sca.findViewById(R.id.et_keyword)).setText("面膜");
        sca.findViewById(R.id.btn_search).performClick(); // before the answer to 零食
        RecyclerView rv = list(sca);
        waitRows(rv, 1);
        // settle lets any late answer to 零食 arrive; the list must still hold only the 面膜 result.
        settle();
        assertEquals("[花漾补水保湿面膜20片装]", titles(rv).toString());
    }
}
