package com.galverex.unicorn.goods;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galverex.unicorn.AppTest;
import com.galverex.unicorn.R;
import com.galverex.unicorn.api.Api;
import com.galverex.unicorn.api.ParameterFactory;
import com.galverex.unicorn.api.ResultJson;
import com.galverex.unicorn.global.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the goods tests (issue 7): login as the app does, screens, list rows, started screens. */
abstract class GoodsBase extends AppTest {

    static final String DEMO = "13800000000";      // 服务商
    static final String MEMBER = "13800000001";    // 普通会员

    /** Logs in through Login2 and reads the role through GetRoleRemark, setting User.* as LoginActivity / Mine do. */
    static void login(String account) throws Exception {
        ParameterFactory params = new ParameterFactory("Login2");
        params.putParam("account", account);
        params.putParam("password", "123456");
        params.putParam("type", 0);
        params.putParam("client", 5);
        Response<ResultJson> r = Api.getApiService().doPost(params.getParamMap()).execute();
        assertTrue("login " + account, r.body() != null && r.body().isSuccess());
        User.session = r.body().getData();
        User.account = account;
        User.isLogin = true;
        ResultJson role = Api.getApiService().doPost(new ParameterFactory(User.session, "GetRoleRemark").getParamMap())
                .execute().body();
        JSONObject first = new JSONArray(role.getDataJson()).getJSONObject(0);
        User.level = first.optString("remark");
        User.roleCode = first.optString("role", "");
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** The next screen the activity started, checked to be of the given class. */
    static Intent started(Activity from, Class<?> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + cls.getSimpleName(), next);
        assertTrue("started " + next.getComponent() + ", expected " + cls.getSimpleName(),
                next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName()));
        return next;
    }

    static Intent startedOrNull(Activity from) {
        return shadowOf(from).getNextStartedActivity();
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

    static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recyclerView);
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

    /** The popup window shown last. */
    static android.widget.PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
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
