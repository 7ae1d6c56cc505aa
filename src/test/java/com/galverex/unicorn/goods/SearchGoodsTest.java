package com.galverex.unicorn.goods;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.MainActivity;
import com.galverex.unicorn.activity.coupon.CouponDetailActivity;
import com.galverex.unicorn.activity.coupon.PddGoodsDetailActivity;
import com.galverex.unicorn.activity.coupon.SearchClassesActivity;
import com.galverex.unicorn.activity.coupon.SearchGoodsActivity;
import com.galverex.unicorn.model.CouponBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10: keyword search (hot words, history, platform) → SearchGoodsActivity → detail of that platform. */
public class SearchGoodsTest extends GoodsBase {

    @Test
    public void keywordSearchFromHomeShowsResultsPerPlatformAndOpensDetail() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.home_search_layout).performClick();
        SearchClassesActivity search = start(started(main, SearchClassesActivity.class), SearchClassesActivity.class);

        ((EditText) search.findViewById(R.id.action_search)).setText("耳机");
        search.findViewById(R.id.search_button).performClick();
        Intent toResults = started(search, SearchGoodsActivity.class);
        assertEquals("耳机", toResults.getStringExtra("search_key"));
        assertEquals(1, toResults.getIntExtra("search_type", 0));

        // Taobao/Tmall through SearchAlimama3: the one Tmall earphone of the catalogue
        SearchGoodsActivity results = start(toResults, SearchGoodsActivity.class);
        RecyclerView rv = list(results);
        waitRows(rv, 1);
        assertEquals("[声阔蓝牙耳机真无线降噪运动]", titles(rv).toString());

        // platform picker → PinDuoDuo (CouponSearch_PDD_API)
        results.findViewById(R.id.tv_origin).performClick();
        PopupWindow popup = popup();
        ((RadioButton) popup.getContentView().findViewById(R.id.rb_pdd)).performClick();
        waitFor("pdd results", () -> titles(rv).toString().equals("[有线耳机入耳式重低音]"));
        assertEquals("拼多多", ((TextView) results.findViewById(R.id.tv_origin)).getText().toString());

        rows(rv).get(0).performClick();
        Intent detail = started(results, PddGoodsDetailActivity.class);
        assertEquals("913000003", ((CouponBean) detail.getSerializableExtra("coupon_bean")).getId());
    }

    @Test
    public void resultsOfEachPlatformAndEmptyAndPaging() throws Exception {
        // JD (OpenGoodsQuery_JDCOM), as ClipDataDialog sends it
        SearchGoodsActivity jd = start(searchIntent("京东自营", 3), SearchGoodsActivity.class);
        waitRows(list(jd), 5);
        assertEquals(5, list(jd).getAdapter().getItemCount()); // the goods with a coupon

        // nothing matches: empty view (Taobao answers "无结果")
        SearchGoodsActivity none = start(searchIntent("不存在的东西", 1), SearchGoodsActivity.class);
        waitFor("empty view", () -> none.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);

        // Taobao pages hold 5: scrolling to the end loads the next page, until the 12 goods of the "店" shops are shown
        SearchGoodsActivity tb = start(searchIntent("店", 1), SearchGoodsActivity.class);
        RecyclerView rv = list(tb);
        SwipeRefreshLayout spinner = tb.findViewById(R.id.swipeRefresh);
        waitRows(rv, 5);
        scrollToEnd(rv);
        waitRows(rv, 10);
        scrollToEnd(rv);
        waitRows(rv, 12);
        scrollToEnd(rv);
        waitFor("last page answered", () -> !spinner.isRefreshing());
        assertEquals(12, rv.getAdapter().getItemCount());
        rows(rv).get(11).performClick();
        started(tb, CouponDetailActivity.class);
    }

    /**
     * A new results screen has its own platform picker, not the one of a closed screen where 京东 was picked,
     * and the closed screen's picker lets go of that screen.
     */
    @Test
    public void eachResultsScreenPicksItsPlatform() {
        ActivityController<SearchGoodsActivity> first =
                Robolectric.buildActivity(SearchGoodsActivity.class, searchIntent("耳机", 1)).setup();
        first.get().findViewById(R.id.tv_origin).performClick();
        ((RadioButton) popup().getContentView().findViewById(R.id.rb_jd)).performClick();
        WeakReference<SearchGoodsActivity> closed = new WeakReference<>(first.pause().stop().destroy().get()); // back
        first = null;
        // Robolectric keeps the latest popup for popup(); a phone keeps no such reference
        ReflectionHelpers.setField(shadowOf(RuntimeEnvironment.getApplication()), "latestPopupWindow", null);
        waitFor("closed screen let go", () -> {
            settle(); // the analytics thread still holds the screen a moment: collections back to back would starve it
            System.gc();
            return closed.get() == null;
        });

        SearchGoodsActivity second = start(searchIntent("耳机", 1), SearchGoodsActivity.class);
        second.findViewById(R.id.tv_origin).performClick();
        ((RadioButton) popup().getContentView().findViewById(R.id.rb_jd)).performClick();
        assertEquals("京东", text(second, R.id.tv_origin));
    }

    @Test
    public void historyKeepsNewestFirstAndDeletesOneOrAll() {
        SearchClassesActivity search = start(SearchClassesActivity.class);
        EditText kw = search.findViewById(R.id.action_search);
        for (String word : new String[]{"耳机", "零食", "耳机", "口红"}) {
            kw.setText(word);
            search.findViewById(R.id.search_button).performClick();
        }
        ActivityController<SearchClassesActivity> controller = Robolectric.buildActivity(SearchClassesActivity.class).setup();
        SearchClassesActivity again = controller.get();
        RecyclerView history = again.findViewById(R.id.rv_history);
        assertEquals("[口红, 耳机, 零食]", historyWords(history).toString());

        // a history row searches again, on the platform chosen in the bar, and becomes the newest
        again.findViewById(R.id.navigation_jdcom).performClick();
        rows(history).get(2).findViewById(R.id.history_info).performClick();
        Intent intent = started(again, SearchGoodsActivity.class);
        assertEquals("零食", intent.getStringExtra("search_key"));
        assertEquals(3, intent.getIntExtra("search_type", 0));
        controller.pause().resume(); // back from the results
        assertEquals("[零食, 口红, 耳机]", historyWords(history).toString());

        View delete = rows(history).get(1).findViewById(R.id.iv_delete);
        delete.performClick();
        delete.performClick(); // a second tap before the list is laid out again deletes nothing more
        assertEquals("[零食, 耳机]", historyWords(history).toString());
        again.findViewById(R.id.tv_clear_histroy).performClick();
        assertTrue(historyWords(history).isEmpty());
        assertTrue(historyWords(start(SearchClassesActivity.class).findViewById(R.id.rv_history)).isEmpty());
    }

    private static Intent searchIntent(String key, int type) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SearchGoodsActivity.class);
        intent.putExtra("search_key", key);
        intent.putExtra("search_type", type);
        return intent;
    }

    private static List<String> historyWords(RecyclerView rv) {
        List<String> out = new java.util.ArrayList<>();
        for (View row : rows(rv)) {
            out.add(((TextView) row.findViewById(R.id.history_info)).getText().toString());
        }
        return out;
    }
}
