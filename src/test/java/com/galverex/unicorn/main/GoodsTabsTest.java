/*
 * Exercises the class and postage tabs of MainActivity through their views. A tab is opened by
 * clicking its radio button, and the test then waits until the pack TabLayout holds more than one
 * tab and the SwipeRefreshLayout has stopped refreshing. selectPack picks a pack by its tab text
 * and waits for that pack's reload. Goods counts come from the RecyclerView's adapter. Tests that
 * seed packs call Backend.seed before startMain, so the tabs load the seeded list.
 */
package com.galverex.unicorn.main;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.MainActivity;
import com.galverex.unicorn.activity.coupon.CouponDetailActivity;
import com.galverex.unicorn.adapter.GoodsAdapter;
import com.galverex.unicorn.model.CouponBean;

import org.junit.Test;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The class tab (J7) and the postage tab (J8): pack tabs, goods grid, paging, list mode, goods detail. */
public class GoodsTabsTest extends MainScreens {

    /** Opens the tab and waits for its pack tabs and first page. */
    private static View open(MainActivity main, int radioId) {
        // The short idle lets the tab switch run, so that tab(...) finds the fragment and its
        // view.
        main.findViewById(radioId).performClick();
        idleFor(10);
        View screen = tab(main, radioId).getView();
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        // A tab count above one is taken to mean the packs have loaded; the first-page wait
        // follows, so goods are counted only after the refresh ends.
        waitFor("pack tabs", () -> tabs.getTabCount() > 1);
        waitFor("first page", () -> !refreshing(screen));
        return screen;
    }

    private static boolean refreshing(View screen) {
        return ((android.support.v4.widget.SwipeRefreshLayout) screen.findViewById(R.id.swipeRefresh)).isRefreshing();
    }

    private static RecyclerView goods(View screen) {
        return screen.findViewById(R.id.recyclerView);
    }

    private static void selectPack(View screen, String name) {
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // contentEquals compares against the CharSequence tab text without converting it; a
            // tab whose text is null would throw here.
            if (name.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
                idleFor(10);
                waitFor("pack " + name, () -> !refreshing(screen));
                return;
            }
        }
        // Reached only when no tab text matches, and it fails the test with the missing name.
        throw new AssertionError("no pack tab " + name);
    }

    @Test
    public void classTabBrowsesGoodsByPackPageByPage() {
        MainActivity main = startMain().get();
        View screen = open(main, R.id.main_radio_button_class);
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        assertEquals("全部", tabs.getTabAt(0).getText().toString());
        assertEquals("全部 + the 7 top packs", 8, tabs.getTabCount());
        int all = items(goods(screen));
        // These bounds assert a single page: more than 10 items and no more than the page size of
        // 20.
        assertTrue("the Taobao/Tmall goods of the stand-in, one page (20 a page)", all > 10 && all <= 20);

        // scrolled to the bottom of the last page: asks for the next, which adds nothing
        NestedScrollView scroll = screen.findViewById(R.id.nestedScrollView);
        // The scroll lines the bottom of the viewport up with the bottom of the content: content
        // height minus viewport height, e.g. 3000 - 1200 = 1800. Reaching that end is what asks
        // for the next page, so refreshing must be true straight after.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        assertTrue(refreshing(screen));
        waitFor("page 2", () -> !refreshing(screen));
        // The next page adds nothing, so the count is unchanged and the list stays visible rather
        // than giving way to the empty view.
        assertEquals(all, items(goods(screen)));
        assertEquals(View.VISIBLE, goods(screen).getVisibility());

        selectPack(screen, "数码");
        int digital = items(goods(screen));
        // A single pack gives a non-empty subset that is smaller than a full page.
        assertTrue(digital > 0 && digital < 20);

        // list / grid mode
        GoodsAdapter adapter = (GoodsAdapter) goods(screen).getAdapter();
        int mode = adapter.getItemViewType();
        screen.findViewById(R.id.btn_list_mode).performClick();
        // The view type toggles between 1 and 2, so the expected value flips whichever mode was
        // current.
        assertEquals(mode == 1 ? 2 : 1, adapter.getItemViewType());

        // layout(...) is called so the recycler has child rows, and getChildAt(0) has something to
        // click.
        layout(goods(screen));
        goods(screen).getChildAt(0).performClick();
        Intent detail = started(main, CouponDetailActivity.class);
        assertNotNull(((CouponBean) detail.getSerializableExtra("coupon_bean")).getName());
    }

    @Test
    public void postageTabListsOnlyFreeShippingGoods() {
        MainActivity main = startMain().get();
        View postage = open(main, R.id.main_radio_button_postage);
        int free = items(goods(postage));
        assertTrue(free > 0);

        View all = open(main, R.id.main_radio_button_class);
        // A larger count on the class tab shows that the postage tab filters its goods instead of
        // listing all of them.
        assertTrue("the class tab lists more", items(goods(all)) > free);
    }

    @Test
    public void emptyPackShowsTheEmptyView() {
        // no free-shipping goods in 女装; a class pack without goods
        Backend.seed("packs", "[{\"pack\":\"jiaju\",\"name\":\"家居\",\"parent\":\"\",\"layer\":1,\"type\":0},"
                + "{\"pack\":\"kong\",\"name\":\"空分类\",\"parent\":\"\",\"layer\":1,\"type\":0},"
                + "{\"pack\":\"nvzhuang\",\"name\":\"女装\",\"parent\":\"\",\"layer\":1,\"type\":0}]");
        MainActivity main = startMain().get();

        View postage = open(main, R.id.main_radio_button_postage);
        selectPack(postage, "女装");
        // An empty pack shows emptyView and hides the goods list.
        assertEquals(View.VISIBLE, postage.findViewById(R.id.emptyView).getVisibility());
        assertEquals(View.GONE, goods(postage).getVisibility());

        View classes = open(main, R.id.main_radio_button_class);
        selectPack(classes, "空分类");
        assertEquals(View.VISIBLE, classes.findViewById(R.id.emptyView).getVisibility());
        selectPack(classes, "家居");
        // A pack with goods must bring the list back after the empty pack hid it.
        assertEquals(View.VISIBLE, goods(classes).getVisibility());
    }

    @Test
    public void goodsOfAPackLeftBeforeTheyCameAreNotShown() {
        // 数码 has goods, free-shipping ones too; 空分类 none
        Backend.seed("packs", "[{\"pack\":\"shuma\",\"name\":\"数码\",\"parent\":\"\",\"layer\":1,\"type\":0},"
                + "{\"pack\":\"kong\",\"name\":\"空分类\",\"parent\":\"\",\"layer\":1,\"type\":0}]");
        MainActivity main = startMain().get();
        for (int radioId : new int[] {R.id.main_radio_button_class, R.id.main_radio_button_postage}) {
            View screen = open(main, radioId);
            TabLayout tabs = screen.findViewById(R.id.tabLayout);
            // The two selects run with no wait between them, so the reply for the first pack is
            // still pending when the second pack is chosen.
            tabs.getTabAt(1).select(); // 数码, and at once, before its goods come:
            tabs.getTabAt(2).select(); // 空分类
            waitFor("空分类", () -> !refreshing(screen));
            settle(); // the reply for 数码 too
            // The late reply for 数码 must not fill the list of 空分类, so the count stays 0 and the
            // empty view stays up.
            assertEquals(0, items(goods(screen)));
            assertEquals(View.VISIBLE, screen.findViewById(R.id.emptyView).getVisibility());
        }
    }
}
