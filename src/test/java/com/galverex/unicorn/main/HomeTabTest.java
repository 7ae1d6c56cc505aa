/*
 * Checks the home tab's feed in MainActivity. On a first start the feed is empty; after the
 * refresh, which starts one second later, it fills from the server and is cached under
 * home_local_data, so the next start shows it at once. The other tests seed homeMenus to check
 * three things: a menu item without an icon is dropped and the refresh still ends, entries open
 * their screens, and entries of type "2" open nothing. feed reaches the home fragment's
 * RecyclerView, whose row 0 holds the classify grid, itself a nested RecyclerView.
 */
package com.galverex.unicorn.main;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.MainActivity;
import com.galverex.unicorn.activity.coupon.SearchCoupon2Activity;
import com.galverex.unicorn.activity.user.LoginActivity;
import com.galverex.unicorn.tool.ACache;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab: its feed (J5) and its menu entries (J6). */
public class HomeTabTest extends MainScreens {

    private static RecyclerView feed(MainActivity main) {
        // tab(...) is null until the home fragment exists, so this is called only after startMain.
        return tab(main, R.id.main_radio_button_home).getView().findViewById(R.id.recyclerView);
    }

    @Test
    public void feedComesFromTheServerAndIsShownFromCacheOnTheNextStart() {
        MainActivity first = startMain().get();
        assertEquals("nothing cached yet", 0, items(feed(first)));
        idleFor(1000); // the refresh starts after a second
        waitFor("home feed", () -> items(feed(first)) > 0);
        // classify grid, first single image, five-image row, second single image
        assertEquals(4, items(feed(first)));
        View grid = feed(first).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recyclerView);
        // The grid is nested inside row 0's item view, so its count is read from that inner
        // adapter.
        assertEquals(9, items((RecyclerView) grid));
        // The raw cached string is checked for a known entry name, which shows the reply was
        // stored and not only displayed.
        assertTrue(ACache.get(first).getAsString("home_local_data").contains("天猫"));

        MainActivity next = startMain().get();
        // The second activity in the same test reads the cache before any refresh, so its four
        // rows appear without waiting.
        assertEquals("the cached feed before the refresh", 4, items(feed(next)));
    }

    @Test
    public void menuItemWithoutIconIsLeftOutAndTheRefreshEnds() {
        Backend.seed("homeMenus", "["
                + "{\"client\":5,\"value\":{\"sign\":2,\"name\":\"淘宝\",\"icon\":\"img/menu/taobao.png\",\"type\":\"0\"}},"
                + "{\"client\":5,\"value\":{\"sign\":2,\"name\":\"无图标\",\"icon\":\"\",\"type\":\"0\"}},"
                + "{\"client\":5,\"value\":{\"sign\":2,\"name\":\"天猫\",\"icon\":\"img/menu/tmall.png\",\"type\":\"0\"}}]");
        MainActivity main = startMain().get();
        SmartRefreshLayout refresh = tab(main, R.id.main_radio_button_home).getView()
                .findViewById(R.id.smart_refresh_layout);
        idleFor(1000);
        // before the mend the iconless item ended the load with no callback: no feed, a spinner that never stops
        waitFor("home feed", () -> items(feed(main)) > 0);
        // The spinner must have stopped by the time the feed is shown.
        assertFalse(refresh.isRefreshing());
        RecyclerView grid = feed(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recyclerView);
        // Of the three seeded items, only the two with icons reach the grid: 3 - 1 iconless = 2.
        assertEquals(2, items(grid));
        assertNotNull(row(grid, "天猫"));
    }

    @Test
    public void menuEntriesOpenTheirScreens() {
        MainActivity main = startMain().get();
        idleFor(1000);
        waitFor("home feed", () -> items(feed(main)) > 0);

        // classify grid: a platform opens its goods search, a pack the Taobao search of that pack
        RecyclerView grid = feed(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recyclerView);
        row(grid, "天猫").performClick();
        Intent tmall = started(main, SearchCoupon2Activity.class);
        // A platform entry passes search_type 1; the pack entry below passes 2 together with its
        // pack code.
        assertEquals(1, tmall.getIntExtra("search_type", 0));
        row(grid, "女装").performClick();
        // started is called here without a class, so only the extras of the pack entry's intent
        // are checked.
        Intent pack = started(main);
        assertEquals(2, pack.getIntExtra("search_type", 0));
        assertEquals("nvzhuang", pack.getStringExtra("pack"));

        // banner and single image of type "1" ask a logged-out user to log in first
        ViewGroup banner = tab(main, R.id.main_radio_button_home).getView().findViewById(R.id.banner);
        // clickablePicture returns the first ImageView with a click listener inside the banner,
        // searching depth first.
        clickablePicture(banner).performClick();
        started(main, LoginActivity.class);
        // Row 3 is the second single image; for a logged-out user it also leads to the login
        // screen.
        feed(main).findViewHolderForAdapterPosition(3).itemView.performClick();
        started(main, LoginActivity.class);
    }

    @Test
    public void menuEntriesOfAnotherTypeOpenNothing() {
        Backend.seed("homeMenus", "["
                + "{\"client\":5,\"value\":{\"sign\":2,\"name\":\"天猫\",\"icon\":\"img/menu/tmall.png\",\"type\":\"2\"}},"
                + "{\"client\":5,\"value\":{\"sign\":3,\"name\":\"新品\",\"icon\":\"img/single/newcomer.png\",\"type\":\"2\"}}]");
        MainActivity main = startMain().get();
        idleFor(1000);
        // The test waits for exactly two rows: the grid at 0 and the entry at 1 that is clicked
        // below.
        waitFor("home feed", () -> items(feed(main)) == 2);
        // Start-up intents are dropped first, so the null check below sees only what the two
        // clicks start.
        dropStarted(main);
        RecyclerView grid = feed(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recyclerView);
        row(grid, "天猫").performClick();
        feed(main).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private static View clickablePicture(View v) {
        // The search returns null when no clickable image exists, and the caller's performClick
        // would then throw.
        if (v instanceof ImageView && v.hasOnClickListeners()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = clickablePicture(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
