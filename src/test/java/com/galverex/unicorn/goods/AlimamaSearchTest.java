package com.galverex.unicorn.goods;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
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
        waitFor("no keyword yet: S=-82 message", () -> "请输入要搜索的商品关键词".equals(toast()));

        ((EditText) sca.findViewById(R.id.et_keyword)).setText("零食");
        sca.findViewById(R.id.btn_search).performClick();
        RecyclerView rv = list(sca);
        waitRows(rv, 2);
        assertEquals("[三只坚果每日坚果混合果仁750g, 网红辣条大礼包零食组合]", titles(rv).toString());
        assertTrue(rows(rv).get(0).getWidth() > rv.getWidth() / 2); // one goods a row

        rows(rv).get(1).performClick();
        Intent detail = started(sca, CouponDetailActivity.class);
        assertEquals("ali", detail.getStringExtra("type"));
        waitFor("view logged", () -> Backend.state().collects.stream().anyMatch(c -> "612000002".equals(c.get("id").getAsString())));
    }
}
