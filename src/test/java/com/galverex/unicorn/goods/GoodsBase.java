package com.galverex.unicorn.goods;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galverex.unicorn.AppTest;
import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.coupon.SearchCoupon2Activity;
import com.galverex.unicorn.global.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Helpers of the goods tests (issue 7): login with the role, list rows and titles, toasts, the SDK stand-ins' logs. */
abstract class GoodsBase extends AppTest {

    static final String MEMBER = "13800000001";    // 普通会员

    /** Logs in (AppTest.login) and reads the role through GetRoleRemark, setting User.level / roleCode as Mine does. */
    static void loginWithRole(String account) throws Exception {
        login(account);
        JSONObject first = new JSONArray(call("GetRoleRemark").getDataJson()).getJSONObject(0);
        User.level = first.optString("remark");
        User.roleCode = first.optString("role", "");
    }

    static <T extends Activity> T start(Class<T> cls) {
        return start(new Intent(RuntimeEnvironment.getApplication(), cls), cls);
    }

    /** The channel list of the search type, as the home menu 淘宝 / 天猫 / 拼券 / 京券 opens it. */
    static Intent channel(int searchType) {
        return new Intent(RuntimeEnvironment.getApplication(), SearchCoupon2Activity.class)
                .putExtra("search_type", searchType);
    }

    /** The channel list of the search type, first goods tapped: the detail intent, checked to be for detail. */
    static Intent firstGoods(int searchType, Class<?> detail) {
        SearchCoupon2Activity sc = start(channel(searchType), SearchCoupon2Activity.class);
        RecyclerView rv = list(sc);
        waitRows(rv, 1);
        rows(rv).get(0).performClick();
        return started(sc, detail);
    }

    /** How many pictures the banner of a goods detail holds. */
    static int bannerImages(Activity detail) {
        ViewGroup banner = detail.findViewById(R.id.banner);
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i) instanceof ViewPager && ((ViewPager) banner.getChildAt(i)).getAdapter() != null) {
                return ((ViewPager) banner.getChildAt(i)).getAdapter().getCount();
            }
        }
        return 0;
    }

    /** Lays the list out (fixed size) and returns the views of its rows on screen. */
    static List<View> rows(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            rows.add(rv.getChildAt(i));
        }
        return rows;
    }

    /** The goods titles shown in a GoodsAdapter list, in order. */
    static List<String> titles(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (View row : rows(rv)) {
            out.add(((TextView) row.findViewById(R.id.title)).getText().toString().trim());
        }
        return out;
    }

    /** Waits until the list has at least n rows. */
    static void waitRows(RecyclerView rv, int n) {
        waitFor(n + " rows", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= n);
    }

    /** Shows the whole list (the layout reports onScrolled), then ends a drag: the list's scroll-to-end check runs. */
    static void scrollToEnd(RecyclerView rv) throws Exception {
        rows(rv);
        Method state = RecyclerView.class.getDeclaredMethod("setScrollState", int.class);
        state.setAccessible(true);
        state.invoke(rv, RecyclerView.SCROLL_STATE_DRAGGING);
        state.invoke(rv, RecyclerView.SCROLL_STATE_IDLE);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Whether a stand-in SDK (Kepler, Baichuan) logged a message containing the text under its tag. */
    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
