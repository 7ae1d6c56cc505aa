/*
 * Drives WebActivity under Robolectric by starting it with a url, a type and an optional title,
 * then handing link URLs straight to its web view client as if the page had navigated to them.
 * Each test checks where a caught link leads: a keyword search screen, a Taobao token saved on the
 * logged-in member's account, a trade log entry and a toast for a Tmall item, or a JD link log for
 * goods with and without a coupon.
 */
package com.galverex.unicorn.goods;

import android.content.Intent;
import android.view.ViewGroup;

import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.coupon.SearchGoodsActivity;
import com.galverex.unicorn.activity.coupon.WebActivity;
import com.galverex.unicorn.customview.X5WebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J20: the in-app browser catching links (search key, Taobao detail, JD goods); J21 JD buy from a caught link. */
public class WebTest extends GoodsBase {

    private static WebActivity open(String url, int type, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        // The title extra is left out when null, so the second search case checks a page started
        // with no title at all.
        if (title != null) {
            intent.putExtra("title", title);
        }
        return start(intent, WebActivity.class);
    }

    /** The page navigates to a link (as a tap on it in the page would). */
    private static void follow(WebActivity web, String url) {
        // The webView id names a container, and the X5WebView is read as its first child, so this
        // cast depends on the web view being child 0.
        X5WebView view = (X5WebView) ((ViewGroup) web.findViewById(R.id.webView)).getChildAt(0);
        // True means the client handled the link itself instead of letting the page load it, and
        // every caught-link case below asserts this.
        assertTrue(view.getWebViewClient().shouldOverrideUrlLoading(view, url));
    }

    @Test
    public void searchLinkOfATitledPageOpensTheKeywordSearch() {
        WebActivity web = open("http://www.hiq178.cn/index.html", 1, "帮助中心");
        assertEquals("帮助中心", text(web, R.id.tool_bar_title));
        follow(web, "http://www.hiq178.cn/search.html?key=%E8%80%B3%E6%9C%BA");
        Intent search = started(web, SearchGoodsActivity.class);
        assertEquals("耳机", search.getStringExtra("search_key"));
        assertEquals(1, search.getIntExtra("search_type", 0));
        // Once the keyword has been handed on, the browser closes itself.
        assertTrue(web.isFinishing());

        web = open("http://www.hiq178.cn/index.html", 1, null);
        // Extra query parameters on either side of key must not change the keyword that is picked
        // out.
        follow(web, "http://www.hiq178.cn/search.html?from=app&key=%E8%80%B3%E6%9C%BA&page=1");
        assertEquals("耳机", started(web, SearchGoodsActivity.class).getStringExtra("search_key"));
    }

    @Test
    public void taobaoAuthorisationUploadsTheTokenAtTheEndOfTheLink() throws Exception {
        loginWithRole(MEMBER);
        WebActivity web = open("https://oauth.taobao.com/authorize?response_type=token", 0, null);
        follow(web, "https://oauth.taobao.com/oauth2/callback#token_type=Bearer&access_token=6200abc");
        // isFinishing is used as the sign that the token upload has ended.
        waitFor("token uploaded", web::isFinishing);
        assertEquals("6200abc", Backend.state().account(MEMBER).taobaoSessionKey);
    }

    @Test
    public void tmallDetailLinkOpensTaobaoWithTheGoodsCouponLink() {
        WebActivity web = open("https://s.click.taobao.com/t?e=x", 0, null);
        follow(web, "https://detail.m.tmall.com/item.htm?id=586000004&spm=a1z10");
        waitFor("Taobao opened", () -> logged("AlibcTrade", "activityId=ctm004&itemId=586000004"));
        waitFor("toast", () -> "你可能未安装淘宝".equals(toast()));
    }

    @Test
    public void jdGoodsLinkOpensTheShortLinkOrTheGoodsWithoutCoupon() throws Exception {
        loginWithRole(MEMBER);
        WebActivity web = open("https://so.m.jd.com/ware/search.action?keyword=x", 0, null);
        follow(web, "https://item.m.jd.com/product/100800001.html?from=search");
        waitFor("coupon short link", () -> logged("KeplerApiManager", "not opened: https://u.jd.com/"));

        // The same page follows a second link: an item without a coupon gets a toast and the plain
        // item page instead of a short link.
        follow(web, "https://item.m.jd.com/product/100800005.html?from=search");   // no coupon
        waitFor("toast", () -> "无优惠券，请直接购买".equals(toast()));
        assertTrue(logged("KeplerApiManager", "not opened: https://item.jd.com/100800005.html"));
    }
}
