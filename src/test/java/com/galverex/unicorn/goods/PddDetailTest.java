package com.galverex.unicorn.goods;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.coupon.PddGoodsDetailActivity;
import com.galverex.unicorn.activity.coupon.SearchCoupon2Activity;
import com.galverex.unicorn.activity.coupon.WebActivity;
import com.galverex.unicorn.activity.user.LoginActivity;
import com.galverex.unicorn.customview.X5WebView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J16 PinDuoDuo detail (pictures, view log) and J18 buy through the PDD link (CreateShotLink_PDD → web → PDD app). */
public class PddDetailTest extends GoodsBase {

    static Intent firstPddGoods() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchCoupon2Activity.class);
        intent.putExtra("search_type", 3);
        SearchCoupon2Activity sc = start(SearchCoupon2Activity.class, intent);
        RecyclerView rv = list(sc);
        waitRows(rv, 1);
        rows(rv).get(0).performClick();
        return started(sc, PddGoodsDetailActivity.class);
    }

    private static int bannerImages(PddGoodsDetailActivity a) {
        ViewGroup banner = a.findViewById(R.id.banner);
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i) instanceof ViewPager && ((ViewPager) banner.getChildAt(i)).getAdapter() != null) {
                return ((ViewPager) banner.getChildAt(i)).getAdapter().getCount();
            }
        }
        return 0;
    }

    @Test
    public void pddDetailShowsPicturesAndLogsTheView() throws Exception {
        login(MEMBER);
        PddGoodsDetailActivity pda = start(PddGoodsDetailActivity.class, firstPddGoods());
        JsonObject g = Backend.state().goods("913000001");
        assertTrue(text(pda, R.id.title).endsWith("家用抽纸整箱24包"));
        assertEquals("券后价￥25.00", text(pda, R.id.pre_price));   // PDD prices come as whole yuan: 30 - 5
        assertEquals("5", text(pda, R.id.coupon_money));
        waitFor("banner", () -> bannerImages(pda) == g.getAsJsonArray("images").size());
        waitFor("view logged", () -> Backend.state().collects.stream().anyMatch(c ->
                MEMBER.equals(c.get("account").getAsString()) && "2".equals(c.get("type").getAsString())
                        && "913000001".equals(c.get("id").getAsString())));
    }

    @Test
    public void buyOpensTheMembersPddLinkAndHandsItToThePddApp() throws Exception {
        Intent detail = firstPddGoods();
        PddGoodsDetailActivity out = start(PddGoodsDetailActivity.class, detail);
        out.findViewById(R.id.btn_copy).performClick();
        started(out, LoginActivity.class);

        login(MEMBER);
        String number = Backend.state().account(MEMBER).number;
        PddGoodsDetailActivity pda = start(PddGoodsDetailActivity.class, detail);
        pda.findViewById(R.id.btn_collect).performClick();    // the app link: pddUrl
        waitFor("web page", () -> org.robolectric.Shadows.shadowOf(pda).peekNextStartedActivity() != null);
        String url = started(pda, WebActivity.class).getStringExtra("url");
        assertTrue(url, url.startsWith("https://mobile.yangkeduo.com/duo_coupon_landing.html?goods_id=913000001&pid=" + number));

        pda.findViewById(R.id.btn_copy).performClick();       // the web link: pddShortUrl
        waitFor("web page", () -> org.robolectric.Shadows.shadowOf(pda).peekNextStartedActivity() != null);
        Intent web = started(pda, WebActivity.class);
        assertTrue(web.getStringExtra("url").startsWith("https://p.pinduoduo.com/"));

        // the short link lands on yangkeduo: handed to the PDD app, the page closes
        WebActivity page = start(WebActivity.class, web);
        X5WebView view = (X5WebView) ((ViewGroup) page.findViewById(R.id.webView)).getChildAt(0);
        view.getWebViewClient().shouldOverrideUrlLoading(view, url);
        Intent app = startedOrNull(page);
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals(url, app.getDataString());
        assertTrue(page.isFinishing());
    }
}
