/*
 * Tests the Taobao goods detail: its fields, its description list, button labels after login, and
 * the buy, shop and authorisation flows. Each test reaches the page through firstTaobaoGoods and
 * takes its expectations from the backend goods 612000001. collected() searches the backend's
 * collects for an account, type and id; here type 2 is a view record and type 3 a purchase record.
 * Trade calls are confirmed through log lines under the AlibcTrade tag. The authorisation test
 * goes from logged out, to the login screen, to an unauthorised buy, then an OAuth redirect that
 * stores the session key, after which the buy succeeds.
 */
package com.galverex.unicorn.goods;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.coupon.CouponDetailActivity;
import com.galverex.unicorn.activity.coupon.WebActivity;
import com.galverex.unicorn.activity.user.LoginActivity;
import com.galverex.unicorn.activity.SuperMemberActivity;
import com.galverex.unicorn.customview.X5WebView;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.util.AlibcAuthorizeManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14 Taobao detail, J15 buy / shop, J17 Taobao authorisation (S=-20 → Alibc login → OAuth page → SaveScPublisherInfo). */
public class TaobaoDetailTest extends GoodsBase {

    /** The 淘宝 channel list, first goods tapped: the detail intent. */
    static Intent firstTaobaoGoods() {
        // Type 2 is the Taobao channel; firstGoods checks that the tapped first row starts
        // CouponDetailActivity.
        return firstGoods(2, CouponDetailActivity.class);
    }

    /**
     * A linear scan that returns false when collects is empty. Every record is read for its
     * account, type and id fields.
     */
    private static boolean collected(String account, String type, String id) {
        for (JsonObject c : Backend.state().collects) {
            if (account.equals(c.get("account").getAsString()) && type.equals(c.get("type").getAsString())
                    && id.equals(c.get("id").getAsString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void detailShowsPricesShopBannerDescriptionAndViews() throws Exception {
        loginWithRole(MEMBER);
        CouponDetailActivity cda = start(firstTaobaoGoods(), CouponDetailActivity.class);
        JsonObject g = Backend.state().goods("612000001");
        assertTrue(text(cda, R.id.title).endsWith("小个子显瘦高腰阔腿裤女"));
        assertEquals("¥64.00", text(cda, R.id.current_price));   // 79 - 15
        // The original price has one decimal and the current price two, so each format is checked
        // exactly.
        assertEquals("¥79.0", text(cda, R.id.original_price));
        assertEquals("¥15", text(cda, R.id.coupon_money));
        // The view count is loaded asynchronously; a count of 1 reflects this single visit.
        waitFor("views", () -> "浏览量 1".equals(text(cda, R.id.tv_visit_accumulation)));
        waitFor("shop", () -> cda.findViewById(R.id.shop_info).getVisibility() == View.VISIBLE);
        assertEquals("优衣时尚旗舰店", text(cda, R.id.tv_shop));
        waitFor("banner", () -> bannerImages(cda) == g.getAsJsonArray("images").size());
        RecyclerView desc = cda.findViewById(R.id.recyclerView10);
        waitFor("description images", () -> desc.getAdapter().getItemCount() == g.getAsJsonArray("desc").size());
        // This view record is the one HistoryTest lists.
        assertTrue(collected(MEMBER, "2", "612000001"));   // the history of J13
        assertEquals("领取超级会员", text(cda, R.id.text_to_super));
        cda.findViewById(R.id.btn_to_super).performClick();
        started(cda, SuperMemberActivity.class);
    }

    @Test
    public void descriptionKeepsTextBlocksAndPicturesOfAnyTypeInOrder() {
        JsonArray desc = Backend.state().goods("612000001").getAsJsonArray("desc");
        // Index 0 becomes a png picture and index 1 a plain text block. The wait for three items
        // below requires that every entry, of either kind, becomes its own row in the original
        // order.
        desc.set(0, new JsonPrimitive("img/desc/tb001_1.png"));
        desc.set(1, new JsonPrimitive("尺码偏小，建议拍大一码"));
        CouponDetailActivity cda = start(firstTaobaoGoods(), CouponDetailActivity.class);
        RecyclerView rv = cda.findViewById(R.id.recyclerView10);
        // before the mend the png ended the description (nothing shown) and the text block was dropped
        waitFor("description", () -> rv.getAdapter().getItemCount() == 3);
        // findViewHolderForAdapterPosition returns null for positions that are not laid out, so
        // the list is laid out first.
        layout(rv);
        View text = rv.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("尺码偏小，建议拍大一码", ((TextView) text.findViewById(R.id.tv_desc)).getText().toString());
        // A text row hides its picture view, while row 0, the png, shows its picture view.
        assertEquals(View.GONE, text.findViewById(R.id.iv_desc).getVisibility());
        assertEquals(View.VISIBLE, rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_desc).getVisibility());
    }

    @Test
    public void loginWhileOnTheDetailRelabelsTheButtonsByRole() throws Exception {
        CouponDetailActivity cda = start(firstTaobaoGoods(), CouponDetailActivity.class);
        assertEquals("领取超级会员", text(cda, R.id.text_to_super));
        loginWithRole(DEMO);
        // Clearing the level makes the agent labels depend on the page's own role request after
        // the broadcast, not on the value loginWithRole already set. The last assert shows the
        // page filled it in again.
        User.level = "";   // the detail page reads the role itself (GetRoleRemark) on the login broadcast
        User.sendRefreshUserBroadcast(cda);
        waitFor("agent buttons", () -> text(cda, R.id.text_to_super).startsWith("分享赚￥"));
        assertEquals(View.GONE, cda.findViewById(R.id.btn_share).getVisibility());
        assertEquals("服务商", User.level);
    }

    @Test
    public void buyAndShopGoThroughTheConvertedLinks() throws Exception {
        loginWithRole(DEMO);
        // With the account authorised, buy goes straight to the converted coupon link without a
        // Taobao login.
        Backend.state().account(DEMO).taobaoAuthorized = true;
        CouponDetailActivity cda = start(firstTaobaoGoods(), CouponDetailActivity.class);
        cda.findViewById(R.id.btn_buy).performClick();
        waitFor("Taobao opened with the coupon link", () -> logged("AlibcTrade", "uland.taobao.com/coupon/edetail?activityId=ctb001"));
        // The purchase record of type 3 is written for the DEMO account along with the trade call.
        assertTrue(collected(DEMO, "3", "612000001"));
        waitFor("toast", () -> "你可能未安装淘宝".equals(toast()));

        waitFor("shop row", () -> cda.findViewById(R.id.shop_info).getVisibility() == View.VISIBLE);
        cda.findViewById(R.id.btn_gotoShop).performClick();
        // The shop button opens a short-click link rather than the coupon link.
        waitFor("shop opened", () -> logged("AlibcTrade", "s.click.taobao.com"));
    }

    @Test
    public void unauthorisedBuyAsksForTaobaoLoginAndTheOAuthPageSavesTheToken() throws Exception {
        // logged out: the buttons open the login
        CouponDetailActivity out = start(firstTaobaoGoods(), CouponDetailActivity.class);
        // No login has happened in this test yet, so buy must start the login screen.
        out.findViewById(R.id.btn_buy).performClick();
        started(out, LoginActivity.class);

        loginWithRole(DEMO);
        CouponDetailActivity cda = start(firstTaobaoGoods(), CouponDetailActivity.class);
        cda.findViewById(R.id.btn_buy).performClick();
        // For an account with no Taobao session, the backend answers S=-20 and the page starts the
        // Baichuan login, which shows up as its log line. No purchase record is written.
        waitFor("S=-20 → Baichuan login", () -> logged("AlibcLogin", "not reachable"));
        assertFalse(collected(DEMO, "3", "612000001"));

        // the OAuth page (opened after the Baichuan login) redirects with the access token
        Intent oauth = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
        // The page starts at the authorise URL, as it would after the Baichuan login.
        oauth.putExtra("url", AlibcAuthorizeManager.AUTHORIZE_URL);
        ActivityController<WebActivity> web = Robolectric.buildActivity(WebActivity.class, oauth).setup();
        X5WebView view = (X5WebView) ((ViewGroup) web.get().findViewById(R.id.webView)).getChildAt(0);
        // The redirect carries the token in the URL fragment. The client must read access_token,
        // save it through the backend and finish the page.
        view.getWebViewClient().shouldOverrideUrlLoading(view,
                "https://oauth.taobao.com/oauth2#access_token=6201a2b3c4d5&token_type=Bearer&expires_in=86400");
        waitFor("page closed", () -> web.get().isFinishing());
        // The stored session key equals the access_token value from the fragment.
        assertEquals("6201a2b3c4d5", Backend.state().account(DEMO).taobaoSessionKey);

        // The same detail page tries again after the token is stored. Now the purchase record
        // appears and no other activity, such as login, is started.
        cda.findViewById(R.id.btn_buy).performClick();
        waitFor("bought", () -> collected(DEMO, "3", "612000001"));
        assertNull(shadowOf(cda).getNextStartedActivity());
    }
}
