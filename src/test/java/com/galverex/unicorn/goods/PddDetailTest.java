/*
 * Tests the PDD goods detail and its two purchase links. firstPddGoods opens the channel list of
 * search type 3 and returns the intent that the first row starts, so each test can start the
 * detail itself, even twice. The display test checks the page against the backend's goods
 * 913000001 and waits for a view record of type 2. The buy test first shows that a logged-out tap
 * leads to login. It then logs in, follows both links into WebActivity, and ends with the web
 * client handing a landing URL to the system as an ACTION_VIEW intent.
 */
package com.galverex.unicorn.goods;

import android.content.Intent;
import android.view.ViewGroup;

import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.coupon.PddGoodsDetailActivity;
import com.galverex.unicorn.activity.coupon.WebActivity;
import com.galverex.unicorn.activity.user.LoginActivity;
import com.galverex.unicorn.customview.X5WebView;
import com.google.gson.JsonObject;

import org.junit.Test;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J16 PinDuoDuo detail (pictures, view log) and J18 buy through the PDD link (CreateShotLink_PDD → web → PDD app). */
public class PddDetailTest extends GoodsBase {

    /**
     * firstGoods checks that the tapped first row starts PddGoodsDetailActivity, so a wrong
     * channel fails here.
     */
    static Intent firstPddGoods() {
        return firstGoods(3, PddGoodsDetailActivity.class);
    }

    @Test
    public void pddDetailShowsPicturesAndLogsTheView() throws Exception {
        loginWithRole(MEMBER);
        PddGoodsDetailActivity pda = start(firstPddGoods(), PddGoodsDetailActivity.class);
        JsonObject g = Backend.state().goods("913000001");
        assertTrue(text(pda, R.id.title).endsWith("家用抽纸整箱24包"));
        assertEquals("券后价￥25.00", text(pda, R.id.pre_price));   // PDD prices come as whole yuan: 30 - 5
        assertEquals("5", text(pda, R.id.coupon_money));
        // The banner fills asynchronously, so its picture count is polled until it equals the
        // length of the goods' images array in the backend.
        waitFor("banner", () -> bannerImages(pda) == g.getAsJsonArray("images").size());
        waitFor("view logged", () -> Backend.state().collects.stream().anyMatch(c ->
                MEMBER.equals(c.get("account").getAsString()) && "2".equals(c.get("type").getAsString())
                        && "913000001".equals(c.get("id").getAsString())));
    }

    @Test
    public void buyOpensTheMembersPddLinkAndHandsItToThePddApp() throws Exception {
        // The intent is built while logged out and reused after login, so both starts open the
        // same goods.
        Intent detail = firstPddGoods();
        PddGoodsDetailActivity out = start(detail, PddGoodsDetailActivity.class);
        out.findViewById(R.id.btn_copy).performClick();
        started(out, LoginActivity.class);

        loginWithRole(MEMBER);
        // The member's number must appear as the pid in the app link, which ties the link to this
        // account.
        String number = Backend.state().account(MEMBER).number;
        PddGoodsDetailActivity pda = start(detail, PddGoodsDetailActivity.class);
        pda.findViewById(R.id.btn_collect).performClick();    // the app link: pddUrl
        String url = nextStarted(pda, WebActivity.class).getStringExtra("url");
        assertTrue(url, url.startsWith("https://mobile.yangkeduo.com/duo_coupon_landing.html?goods_id=913000001&pid=" + number));

        pda.findViewById(R.id.btn_copy).performClick();       // the web link: pddShortUrl
        Intent web = nextStarted(pda, WebActivity.class);
        assertTrue(web.getStringExtra("url").startsWith("https://p.pinduoduo.com/"));

        // the short link lands on yangkeduo: handed to the PDD app, the page closes
        WebActivity page = start(web, WebActivity.class);
        X5WebView view = (X5WebView) ((ViewGroup) page.findViewById(R.id.webView)).getChildAt(0);
        // The app-link URL from the first button is passed to the page's own client as if the page
        // navigated there. The client must start an ACTION_VIEW intent for that URL and finish the
        // page.
        view.getWebViewClient().shouldOverrideUrlLoading(view, url);
        Intent app = started(page);
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals(url, app.getDataString());
        assertTrue(page.isFinishing());
    }
}
